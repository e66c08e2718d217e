/*
 * Builds the level-select screen. The constructor sets up a stage with a stretched background and
 * makes it the input processor. show() then builds button styles from the atlas, creates six level
 * buttons whose look and tap action depend on stored unlock flags, adds a back button on desktop
 * only, and adds a label showing the text passed in. resize() places every actor in proportions of
 * the stage size, so it needs show() to have created them first; libGDX's Game.setScreen calls
 * show before resize. Music follows the music preference across show, pause and resume.
 */
package com.daltazo.jimmy.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;
import com.daltazo.jimmy.assets.Assets;
import com.daltazo.jimmy.utils.PrefsManager;

public class Levels implements Screen {

    Skin skin;
    Game game;
    Stage stage;
    Label.LabelStyle labelst;
    TextButton.TextButtonStyle locked;
    TextButton.TextButtonStyle backstyle;
    TextButton.TextButtonStyle unlocked;
    //buttons
    Button level1;
    Button level2;
    Button level3;
    Button level4;
    Button level5;
    Button level6;
    Button back;
    Label lev;
    Table tablebuttons;
    /**
     * Text kept from the constructor until show() builds the label from it; MainMenu passes an
     * empty string.
     */
    String msg;
    Label message;

    public Levels(Game game,String message) {
        this.game = game; // gets the game context
        stage = new Stage();

        Drawable tBg = new TextureRegionDrawable(Assets.levelbg);
        Image imgbg = new Image(tBg, Scaling.stretch);
        imgbg.setFillParent(true);
        stage.addActor(imgbg);
        // The stage takes input from here on, so listeners on the actors added later in show()
        // receive touches.
        Gdx.input.setInputProcessor(stage);

        msg=message;
    }

    @Override
    public void render(float delta) {
        stage.act();
        stage.draw();

        // This is polled every frame while BACK is held. The first frame it is seen already swaps
        // in a new MainMenu.
        if (Gdx.input.isKeyPressed(Input.Keys.BACK)) {
            game.setScreen(new MainMenu(game));

        }

    }

    @Override
    public void resize(int width, int height) {

        stage.getViewport().update(width,height,true);
        // Positions scale with the stage. With an 800x480 stage: level1 sits at (400, 320); level2
        // and level3 at x 333.3 and 466.7 with y 240-24=216; level4 to level6 at x 266.7, 400 and
        // 533.3 with y 160-53.3=106.7; the message at (266.7, 432).
        level1.setPosition(stage.getWidth()/2,stage.getHeight()/3*2);
        level2.setPosition(stage.getWidth()/3+stage.getWidth()/12,stage.getHeight()/2-stage.getHeight()/20);
        level3.setPosition(stage.getWidth()/2+stage.getWidth()/12,stage.getHeight()/2-stage.getHeight()/20);
        level4.setPosition(stage.getWidth()/3,stage.getHeight()/3-stage.getHeight()/9);
        level5.setPosition(stage.getWidth()/2,stage.getHeight()/3-stage.getHeight()/9);
        level6.setPosition(stage.getWidth()/3*2,stage.getHeight()/3-stage.getHeight()/9);
        message.setPosition(stage.getWidth()/3,stage.getHeight()/10*9);

        // back is created only under the same platform check in AddBackbutton(), so it is
        // positioned only inside this branch. For 800x480 it goes to (746.7, 12).
        if (Gdx.app.getType().toString() == "Desktop") {
         back.setPosition(stage.getWidth()-(stage.getWidth()/15),stage.getHeight()/40);

        }

    }

    @Override
    public void show() {
        // Music starts only when the stored preference is on; setLooping keeps it repeating until
        // hide, pause or dispose stops it.
        if (PrefsManager.getPref("music")) {
            Assets.gamemusic.play();
            Assets.gamemusic.setLooping(true);
        }

        // Skin wrapping the atlas regions. getDrawable looks drawables up by name and throws if a
        // name is not in the atlas.
        skin=new Skin();
        skin.addRegions(Assets.atlas);

        locked=new TextButton.TextButtonStyle();
        locked.down=skin.getDrawable("level locked");
        locked.up=skin.getDrawable("level locked");
        // Each text style gets its own BitmapFont, and dispose() releases both.
        locked.font=new BitmapFont();

        unlocked=new TextButton.TextButtonStyle();
        unlocked.down=skin.getDrawable("level unlocked");
        unlocked.up=skin.getDrawable("level unlocked");
        unlocked.font=new BitmapFont();

        // backstyle has no font because it is only used by a plain Button, which draws no text.
        backstyle=new TextButton.TextButtonStyle();
        backstyle.down=skin.getDrawable("back");
        backstyle.up=skin.getDrawable("back");

        // The styles above must exist before these two calls read them.
        setUpButtons();
        AddBackbutton();
        // getSkin() loads the uiskin file and stores it in skin, which from here on replaces the
        // atlas skin in that field.
        message= new Label(msg,getSkin());
        stage.addActor(message);
        Gdx.app.log("the message",msg);


    }

    public void setUpButtons() {
        // Each level's stored flag chooses between a numbered button that opens that level and a
        // blank locked button with no listener, which ignores taps. The five blocks below repeat
        // this for levels 2 to 6.
        if (PrefsManager.getPref("level1")) {
            level1 = new TextButton("1", unlocked);
            level1.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // Returning true claims the touch, so this listener then receives touchUp.
                    // Returning false would mean the release never triggers the screen change.
                    return true;
                }
                 @Override
                 public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                     // The level number and a fixed 3 are passed to GameScreen.
                     game.setScreen(new GameScreen(game,1,3));

                 }
             });
        } else {
            level1 = new TextButton("", locked);
        }

        if (PrefsManager.getPref("level2")) {
            level2 = new TextButton("2", unlocked);
            level2.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    return true;
                }
                 @Override
                 public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                     game.setScreen(new GameScreen(game,2,3));

                 }
             });
        } else {
            level2 = new TextButton("", locked);
        }

        if (PrefsManager.getPref("level3")) {
            level3 = new TextButton("3", unlocked);
            level3.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    return true;
                }
                 @Override
                 public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                     game.setScreen(new GameScreen(game,3,3));

                 }
             });
        } else {
            level3 = new TextButton("", locked);
        }

        if (PrefsManager.getPref("level4")) {
            level4 = new TextButton("4", unlocked);
            level4.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    return true;
                }
                 @Override
                 public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                     game.setScreen(new GameScreen(game,4,3));
                 }

             });
        } else {
            level4 = new TextButton("", locked);
        }

        if (PrefsManager.getPref("level5")) {
            level5 = new TextButton("5", unlocked);
            level5.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    return true;
                }
                 @Override
                 public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                     game.setScreen(new GameScreen(game,5,3));
                 }
             });
        } else {
            level5 = new TextButton("", locked);
        }

        if (PrefsManager.getPref("level6")) {
            level6 = new TextButton("6", unlocked);
            level6.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    return true;
                }
                 @Override
                 public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                     game.setScreen(new GameScreen(game,6,3));
                 }
             });
        } else {
            level6 = new TextButton("", locked);
        }

        // All six are added whether locked or not, so resize() can position every one of them.
        stage.addActor(level1);
        stage.addActor(level2);
        stage.addActor(level3);
        stage.addActor(level4);
        stage.addActor(level5);
        stage.addActor(level6);

    }
     public void AddBackbutton(){
         // Only desktop gets an on-screen back button; other platforms use the BACK key polled in
         // render().
         if (Gdx.app.getType().toString() == "Desktop") {
             back = new Button(backstyle);
             back.addListener(new InputListener() {
                 @Override
                 public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                     return true;
                 }
                 @Override
                 public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                     game.setScreen(new MainMenu(game));
                 }
             });
             stage.addActor(back);
         }
     }

    @Override
    public void hide() {
        // The next screen's show() restarts the music if the preference is on.
        Assets.gamemusic.stop();
    }

    @Override
    public void pause() {
        Assets.gamemusic.stop();
    }

    @Override
    public void resume() {
        if (PrefsManager.getPref("music")) {
            Assets.gamemusic.play();
            Assets.gamemusic.setLooping(true);
        }
    }

    @Override
    public void dispose() {
        Assets.gamemusic.stop();
        // The stage, the skin currently held in the field, and both text-style fonts are released.
        // After this the screen cannot be shown again.
        stage.dispose();
        skin.dispose();
        locked.font.dispose();
        unlocked.font.dispose();

    }
    protected Skin getSkin() {
        // A new Skin is read from the internal uiskin.json on each call and stored in the skin
        // field before it is returned.
        skin = new Skin(Gdx.files.internal("skin/uiskin.json"));
        return skin;
    }
}
