/*
 * Runs the main menu screen. The constructor sets up a stage with a stretched background and makes
 * it the input processor. show() builds atlas-based styles, creates the play, share, sound and
 * info buttons with their listeners, and prepares two full-screen tables, one for sound options
 * and one for help text. These tables are added to and removed from the stage on demand rather
 * than rebuilt. Play opens the level screen; share opens a web page on desktop or calls a share
 * hook elsewhere; the checkboxes write preferences that Levels also reads. The static skin field
 * is shared state: getSkin() repoints it at the uiskin, and info() depends on that.
 */
package com.daltazo.jimmy.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;
import com.daltazo.jimmy.MyJimmyGame;
import com.daltazo.jimmy.assets.Assets;
import com.daltazo.jimmy.utils.PrefsManager;

public class MainMenu implements Screen{

    Game game;
    Stage stage;
    Button play,share,sound,info,ok;
    Label infolabel;
    TextButton.TextButtonStyle playstyle,sharestyle,soundstyle,infostyle,okstyle;
    CheckBox soundeffectsbox,musicbox;
    /**
     * Static, so every MainMenu instance shares these. skin first holds the atlas skin built in
     * show(), then getSkin() points it at uiskin; skin1 holds whatever getSkinPlain() last
     * created.
     */
    static Skin skin,skin1;
    /** The uiskin file's skin, loaded once per menu by getSkin() and released in dispose(). */
    Skin uiskin;
    private Table tableSound,infotable;


    public MainMenu(Game game) {
        this.game = game; // gets the game context
        stage = new Stage();

        Drawable tBg = new TextureRegionDrawable(Assets.menubg);
        Image imgbg = new Image(tBg, Scaling.stretch);
        imgbg.setFillParent(true);
        stage.addActor(imgbg);
        Gdx.input.setInputProcessor(stage);
    }

    @Override
    public void render(float delta) {
        stage.act();
        stage.draw();

        // While any touch is held, the info table is taken off the stage each frame; removing it
        // when it is not there just returns false. Pressing info removes it, and releasing adds it
        // back, so it stays until the next touch anywhere.
        if (Gdx.input.isTouched()){
            stage.getRoot().removeActor(infotable);
        }

    }

    @Override
    public void resize(int width, int height) {
        stage.getViewport().update(width,height,true);
        // With an 800x480 stage: play goes to (200, 296); share, sound and info share y
        // 320-120=200 at x 133.3, 240 and 346.7.
        play.setPosition(stage.getWidth()/4,stage.getHeight()/3*2-stage.getHeight()/20);
        share.setPosition(stage.getWidth()/6,stage.getHeight()/3*2-stage.getHeight()/4);
        sound.setPosition(stage.getWidth()/4+stage.getWidth()/20,stage.getHeight()/3*2-stage.getHeight()/4);
        info.setPosition(stage.getWidth()/3+stage.getWidth()/10,stage.getHeight()/3*2-stage.getHeight()/4);

        play.setSize(stage.getWidth()/5,stage.getHeight()/8);
        // Both sides use the stage width, so these three buttons stay square: 66.7x66.7 for an
        // 800-wide stage, while play is 160x60.
        share.setSize(stage.getWidth()/12,stage.getWidth()/12);
        sound.setSize(stage.getWidth()/12,stage.getWidth()/12);
        info.setSize(stage.getWidth()/12,stage.getWidth()/12);
    }

    @Override
    public void show() {
        //start playing the music
        if (PrefsManager.getPref("music")) {
            Assets.gamemusic.play();
            Assets.gamemusic.setLooping(true);
        }

        // This skin holds only atlas regions, so the drawable names below must exist in the atlas.
        skin=new Skin();
        skin.addRegions(Assets.atlas);

        playstyle=new TextButton.TextButtonStyle();
        playstyle.down=skin.getDrawable("play_btn");
        playstyle.up=skin.getDrawable("play_btn");

        sharestyle=new TextButton.TextButtonStyle();
        sharestyle.down=skin.getDrawable("btn_share");
        sharestyle.up=skin.getDrawable("btn_share");

        soundstyle=new TextButton.TextButtonStyle();
        soundstyle.down=skin.getDrawable("btn_sound");
        soundstyle.up=skin.getDrawable("btn_sound");

        infostyle=new TextButton.TextButtonStyle();
        infostyle.down=skin.getDrawable("btn_info");
        infostyle.up=skin.getDrawable("btn_info");

        okstyle=new TextButton.TextButtonStyle();
        okstyle.down=skin.getDrawable("ok");
        okstyle.up=skin.getDrawable("ok");

        play=new Button(playstyle);
        share=new Button(sharestyle);
        sound=new Button(soundstyle);
        info=new Button(infostyle);

        // Listeners are attached before the buttons join the stage; the positions and sizes come
        // later from resize().
        Addlisteners();
        stage.addActor(play);
        stage.addActor(share);
        stage.addActor(sound);
        stage.addActor(info);

        // Order matters. SoundOptions() looks up its background in the atlas skin before its
        // getSkin() calls repoint skin at uiskin. info() then adds the atlas regions to that
        // uiskin, so its own lookup finds them.
        SoundOptions();
        info();
    }

    @Override
    public void hide() {
        Assets.gamemusic.stop();
    }

    @Override
    public void pause() {
        Assets.gamemusic.stop();
    }

    @Override
    public void resume() {
        //start playing the music
        if (PrefsManager.getPref("music")) {
            Assets.gamemusic.play();
            Assets.gamemusic.setLooping(true);
        }

    }

    @Override
    public void dispose() {
        Assets.gamemusic.stop();
        stage.dispose();
        // Only the cached uiskin is released here; the atlas skin created in show() is not
        // disposed by this method.
        uiskin.dispose();

    }

    public void Addlisteners(){
        play.addListener(new InputListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // true is needed so touchUp reaches this listener; the same holds for every button
                // below.
                return true;
            }
             @Override
             public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                 // An empty message gives Levels an empty label.
                 game.setScreen(new Levels(game,""));

             }
         });

        info.addListener(new InputListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }
             @Override
             public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                 // Actors are visible by default and nothing here changes that flag, so the add
                 // branch runs on each release. Adding a table that is already on the stage moves
                 // it to the top of the draw order.
                 if (infotable.isVisible()==true){
                 Gdx.app.log("info table","visible");
                 stage.addActor(infotable);}

                 else{
                     stage.getRoot().removeActor(infotable);
                     Gdx.app.log("info table","invisible");}
             }
         });

        sound.addListener(new InputListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }
             @Override
             public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                 // Each tap puts the sound table on the stage; only its OK button takes it off
                 // again.
                 stage.addActor(tableSound);

             }
         });

        share.addListener(new InputListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                Gdx.app.log("fetching the","platform");
                // The platform type is compared by its enum name to pick the desktop branch.
                Application.ApplicationType types = Gdx.app.getType();
                Gdx.app.log("the type",""+types);

                 if(types.toString()=="Desktop") {
                    //for pc version only
                     Gdx.net.openURI("https://twitter.com/examplestudio/");
                }
                 else{
                     // share on social apps
                     Gdx.app.log("android","sharing");
                     // Elsewhere the share action is delegated to the static share object held by
                     // MyJimmyGame.
                     MyJimmyGame.share.ShareIt();

                 }
            }
        });
    }
    //info table
        public void info(){
            // Called after SoundOptions(), so skin is already uiskin here; adding the atlas
            // regions lets the "GoJimmyGo!" lookup below resolve from it.
            skin.addRegions(Assets.atlas);
            infotable=new Table();
            infotable.setBackground(skin.getDrawable("GoJimmyGo!"));
            infolabel = new Label("Collect Coins to earn points and avoid\n " +
                    "\n" +
                    " obstacles to unlock the next levels.\n" +
                    "\n" +
                    "Gold coins will save you from the dog.\n" +
                    "\n" +
                    "With enough points and no available gold coin,\n" +
                    "\n" +
                    "you can also save jimmy from the dog\n",getSkin());
            // The label is sized to half the stage width and its full height, and its text is
            // stretched 20% horizontally.
            infolabel.setSize(stage.getWidth()/2,stage.getHeight());
            infolabel.setFontScaleX(1.2f);
            infotable.add(infolabel);
            infotable.setFillParent(true);
        }

    //sound options dialog
    public void SoundOptions(){
        tableSound = new Table();
        // This lookup runs before the getSkin() calls below, so it still uses the atlas skin from
        // show().
        tableSound.setBackground(skin.getDrawable("GoJimmyGo!"));
        tableSound.defaults().spaceBottom(50);
        tableSound.columnDefaults(0).padRight(20);

        soundeffectsbox = new CheckBox("",getSkin());
        // sizeBy adds to the checkbox's current size rather than setting it: on an 800x480 stage
        // it grows by 80x48.
        soundeffectsbox.sizeBy(stage.getWidth()/10,stage.getHeight()/10);
        musicbox = new CheckBox("",getSkin());
        ok = new Button(okstyle);

        // Boxes start from the stored preferences. The listeners are attached afterwards, so this
        // initial state writes nothing back.
        soundeffectsbox.setChecked(PrefsManager.getPref("sound"));
        musicbox.setChecked(PrefsManager.getPref("music"));

        soundeffectsbox.addListener(new ChangeListener(){
             @Override
             public void changed(ChangeEvent event, Actor actor) {
                 Gdx.app.log("sound",""+soundeffectsbox.isChecked());

                 PrefsManager.setPrefValue("sound",soundeffectsbox.isChecked());
                 Gdx.app.log("spref",""+PrefsManager.getPref("sound"));
             }
         });

        musicbox.addListener(new ChangeListener(){
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Gdx.app.log("music",""+musicbox.isChecked());
                PrefsManager.setPrefValue("music",musicbox.isChecked());
                Gdx.app.log("mpref",""+PrefsManager.getPref("music"));
                 // The new preference is read back and applied at once: music starts looping when
                 // on and stops when off.
                 if(PrefsManager.getPref("music")) {
                     //start playing the music
                     Assets.gamemusic.play();
                     Assets.gamemusic.setLooping(true);
                 }
                 if (!PrefsManager.getPref("music")) {
                     Assets.gamemusic.stop();
                 }
            }
        });

        // The string cells need a table skin to build their labels; it is the cached uiskin.
        tableSound.setSkin(getSkin());
        tableSound.add("Sound Effects");
        tableSound.add(soundeffectsbox);
        tableSound.row();
        tableSound.add("Music Option");
        tableSound.add(musicbox);

        tableSound.row();

        tableSound.row();
        // OK's cell is a quarter of the stage width by a ninth of its height, for example 200x53.3
        // on 800x480.
        tableSound.add(ok).size(stage.getWidth()/4,stage.getHeight()/9);
        tableSound.setPosition(0,0);
        tableSound.setFillParent(true);

        ok.addListener(new InputListener(){
             @Override
             public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                 return true;
             }
             @Override
             public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                 stage.getRoot().removeActor(tableSound);
             }
         });

    }
    protected Skin getSkin(){
           // uiskin loads once per menu and is reused on later calls; each call also points the
           // static skin at it.
           if (uiskin==null)
               uiskin=new Skin(Gdx.files.internal("skin/uiskin.json"));
           skin=uiskin;
        return skin;
    }
    public Skin getSkinPlain(){
            // Each call creates a new empty Skin and overwrites the static skin1.
            skin1=new Skin();
        return skin1;
    }
}
