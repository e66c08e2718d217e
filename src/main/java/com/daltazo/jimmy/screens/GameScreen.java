/*
 * Runs one round of a side-scroller: the player moves right with the camera, obstacles and coins
 * spawn ahead of it, and a dog chases from behind. The constructor stores level and lives and
 * creates the two stages. show() builds the actors, HUD buttons and level tuning, and has to run
 * before render or resize can work. Each render frame advances the stages, spawns things on
 * millisecond timers and checks collisions. An obstacle hit or a dog catch ends the round after a
 * two-second delay, going either to a fresh GameScreen with one life fewer or to Levels; reaching
 * the target score unlocks the next level. The paused flag, score and save state are shared
 * between render and the button listeners.
 */
package com.daltazo.jimmy.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.daltazo.jimmy.MyJimmyGame;
import com.daltazo.jimmy.assets.Assets;
import com.daltazo.jimmy.entities.Background;
import com.daltazo.jimmy.entities.Coin;
import com.daltazo.jimmy.entities.Dog;
import com.daltazo.jimmy.entities.Obstacle;
import com.daltazo.jimmy.entities.Player;
import com.daltazo.jimmy.utils.PrefsManager;

import java.util.Iterator;
import java.util.Random;

public class GameScreen implements Screen, InputProcessor {
    public enum State {
        PAUSE, RUN
    }

    Player player1;
    Dog dog;
    private OrthographicCamera guiCam;
    Button jump, pause, save, resume;
    int Width, Height;
    Label win;
    String cointype;
    Label.LabelStyle winstyle;
    Animation gameover;
    Label.LabelStyle scorestyle;
    Label scores;
    /**
     * stage1 holds the background and HUD and is drawn first, behind everything. stage holds the
     * player, dog, coins and obstacles. Each round has its own two, released in dispose().
     */
    public Stage stage, stage1;
    TextButton.TextButtonStyle jumpstyle, savestyle, pausestyle, resumestyle;
    Skin skin;
    /**
     * True from a tap on save until savetime passes 1.5 seconds; render reads it and clears it.
     */
    Boolean saveactive = false;
    Background back;
    Boolean paused = false;
    /**
     * Static and set by show(); render, the jump listener and keyDown all read it, and each show()
     * replaces it.
     */
    public static Player player;
    Vector2 position;
    Array<Obstacle> obstacles;
    Array<Coin> coinsSilver, coinsGold;
    Obstacle obstacle;
    Coin coinsilver, coingold;
    /**
     * playerspeed, bgspeed and both frame durations come from the level table in show(), and
     * dogspeed is derived from playerspeed. coinspeed and obspeed are the minimum number of
     * milliseconds between spawn attempts.
     */
    float playerspeed, dogspeed, bgspeed, coinspeed, obspeed, playerframeduration, dogframeduration;
    /**
     * Wall-clock milliseconds of the last spawn attempt, compared with TimeUtils.millis() in
     * render.
     */
    long lastcoin, lastobstacle;
    /**
     * Each round starts at 100, which pays for exactly one save (cost 100) straight away; silver
     * coins add 20 and gold coins 60.
     */
    int score = 100;
    int targetscore;
    /**
     * savetime counts seconds since the save was used; startover counts seconds of a losing
     * collision, and the screen switches once it passes 2.
     */
    float savetime, startover;
    float statetime, wintime;
    /**
     * Counts loss sounds played this round: drawOver plays the lose sound only while it is 0, and
     * a dog catch plays the bite while it is below 3.
     */
    int bytesound = 0;
    Random random = new Random();
    InputMultiplexer im;
    int level;
    Game game;
    /**
     * Remaining retries. A loss with lives above 0 starts a new GameScreen with one fewer;
     * otherwise it goes to Levels.
     */
    int lives;

    /**
     * Creates only the stages and the win label. The actors, HUD and targetscore are set up in
     * show(), so render and resize depend on show() having run first.
     */
    public GameScreen(final Game gam, final int leve, final int liv) {
        level = leve;
        game = gam;
        lives = liv;
        saveactive = false;
        stage = new Stage(new ScreenViewport());
        stage1 = new Stage(new ScreenViewport());
        paused = false;
        winstyle = new Label.LabelStyle();
        winstyle.font = new BitmapFont();
        winstyle.fontColor = Color.WHITE;
        win = new Label("Congratulations!! You won/n You can now play the next level", winstyle);
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // Drawing happens before acting, so each frame shows the positions reached by the previous
        // act, and the stages keep drawing while paused.
        stage1.draw();
        stage.draw();
        // Keeps the camera centre one ninth of the screen width ahead of the player; at width 1080
        // that is 120 px, so more of the track shows in front than behind.
        stage.getCamera().position.x = player.getX() + Gdx.graphics.getWidth() / 9;
        if (!paused) {
            stage1.act(delta);
            stage.act(delta);
            statetime += delta;
            // Integer progress: score 250 with target 500 gives 250 * 100 / 500 = 50. show() sets
            // targetscore, which keeps the divisor non-zero.
            int perc = score * 100 / targetscore;
            scores.setText(score + "   " + perc + "%");
            scores.setScale(3);

            // Spawns follow wall-clock time, not delta. At level 1, obspeed 3000 allows at most
            // one attempt every 3 s, and only about half of the attempts add an obstacle.
            if (TimeUtils.millis() - lastobstacle > obspeed)
                spawnObstacles();
            if (TimeUtils.millis() - lastcoin > coinspeed)
                spawnCoins();

            for (Iterator<Obstacle> obs_iter = obstacles.iterator(); obs_iter.hasNext(); ) {
                obstacle = obs_iter.next();
                // A hit removes the round's actors from the stages, but they stay in the arrays.
                // While this overlap is still found on later frames, startover grows by delta each
                // time, so the screen changes once more than two seconds have been counted.
                if (player.getBounds().overlaps(obstacle.getBounds())) {
                    stage1.getRoot().removeActor(back);
                    stage.getActors().removeAll(coinsSilver, true);
                    stage.getActors().removeAll(coinsGold, true);
                    stage.getActors().removeAll(obstacles, true);
                    stage.getRoot().removeActor(player);
                    stage.getRoot().removeActor(dog);
                    drawOver(TimeUtils.millis());
                    startover += delta;
                    if (startover > 2) {
                        if (lives > 0) {
                            lives--;
                            // Starts a fresh round at the same level with the lives count already
                            // lowered; for example, 2 becomes 1.
                            game.setScreen(new GameScreen(game, level, lives));
                        } else {
                            MyJimmyGame.ads_Handler.showAds();
                            game.setScreen(new Levels(game, "Sorry, you failed. Try again."));
                        }
                        Gdx.app.log("lives", "" + lives);
                    }
                }

                // Makes the dog jump through keyDown's UP case when an obstacle is less than a
                // third of the screen width ahead of it. The check runs for each obstacle every
                // frame, so stateTime is reset again while the obstacle stays in range.
                if ((obstacle.getX() - dog.position.x) < Gdx.graphics.getWidth() / 3)
                    keyDown(Input.Keys.UP);
                // Drops an obstacle once its x passes the camera's left edge, which is the camera
                // centre minus half the stage width.
                if (obstacle.getX() < stage.getCamera().position.x - stage1.getWidth() / 2) {
                    obs_iter.remove();
                    stage.getRoot().removeActor(obstacle);
                }
            }

            for (Iterator<Coin> silver_iter = coinsSilver.iterator(); silver_iter.hasNext(); ) {
                coinsilver = silver_iter.next();
                // The coin leaves the array and the stage before scoring, so later frames do not
                // test it again.
                if (coinsilver.getBounds().overlaps(player.getBounds())) {
                    silver_iter.remove();
                    stage.getRoot().removeActor(coinsilver);
                    if (PrefsManager.getPref("sound"))
                        Assets.coin.play();
                    score += 20;
                    // Win check: a score at or above the level target stores preference "level" +
                    // (level + 1) as true, so level 2 writes level3. Then an ad is shown and the
                    // screen switches to Levels.
                    if (score >= targetscore) {
                        stage.getActors().removeAll(coinsGold, true);
                        stage.getActors().removeAll(coinsSilver, true);
                        stage.getActors().removeAll(obstacles, true);
                        stage.getRoot().removeActor(player);
                        stage.getRoot().removeActor(dog);
                        int newlevel = level + 1;
                        PrefsManager.setPrefValue("level" + newlevel, true);
                        wintime += delta;
                        MyJimmyGame.ads_Handler.showAds();
                        game.setScreen(new Levels(game, "Congratulations! Level " + level + " completed"));
                    }
                }
                if (coinsilver.getX() < stage.getCamera().position.x - stage1.getWidth() / 2) {
                    silver_iter.remove();
                    stage.getRoot().removeActor(coinsilver);
                }
            }

            for (Iterator<Coin> gold_iter = coinsGold.iterator(); gold_iter.hasNext(); ) {
                coingold = gold_iter.next();
                if (coingold.getBounds().overlaps(player.getBounds())) {
                    // Gold scores 60 only when the player is more than half the screen width ahead
                    // of the dog, for example over 540 px at width 1080. A closer dog gets
                    // dog.SetPosition() instead, and a gap of exactly half does neither.
                    if (player.position.x - dog.position.x > (Gdx.graphics.getWidth() / 2)) {
                        Gdx.app.log("goldcoin", "no dog");
                        score += 60;
                    } else if ((player.position.x - dog.position.x) < (Gdx.graphics.getWidth() / 2)) {
                        Gdx.app.log("coingold", "dog on stage");
                        dog.SetPosition();
                    }
                    Gdx.app.log("score", "" + score);
                    gold_iter.remove();
                    stage.getRoot().removeActor(coingold);
                    if (PrefsManager.getPref("sound"))
                        Assets.coin.play();
                    // Runs the same unlock-and-leave sequence as the silver win check, and also
                    // removes the background from stage1.
                    if (score >= targetscore) {
                        stage1.getRoot().removeActor(back);
                        stage.getActors().removeAll(coinsGold, true);
                        stage.getActors().removeAll(coinsSilver, true);
                        stage.getActors().removeAll(obstacles, true);
                        stage.getRoot().removeActor(player);
                        stage.getRoot().removeActor(dog);
                        int newlevel = level + 1;
                        PrefsManager.setPrefValue("level" + newlevel, true);
                        Gdx.app.log("level set", "level" + level + "1");
                        wintime += delta;
                        MyJimmyGame.ads_Handler.showAds();
                        game.setScreen(new Levels(game, "Congratulations! Level " + level + " completed"));
                    }
                }
                if (coingold.getX() < stage.getCamera().position.x - stage1.getWidth() / 2) {
                    gold_iter.remove();
                    stage.getRoot().removeActor(coingold);
                }
            }
            // The dog jumps whenever it trails the player by less than a fifth of the stage width,
            // for example 216 px at width 1080.
            if (player.position.x - dog.position.x < stage1.getWidth() / 5)
                dogJump();

            // Being caught ends the round the same way as an obstacle hit, with the two-second
            // startover delay.
            if (player.getBounds().overlaps(dog.getBounds())) {
                Gdx.app.log("collision", "with dog");
                stage1.getRoot().removeActor(back);
                stage.getActors().removeAll(coinsSilver, true);
                stage.getActors().removeAll(coinsGold, true);
                stage.getActors().removeAll(obstacles, true);
                stage.getRoot().removeActor(player);
                stage.getRoot().removeActor(dog);
                boolean pref = PrefsManager.getPref("sound");
                // The bite raises bytesound before drawOver checks it. So when sound is on, a dog
                // catch plays the bite up to three times and skips the lose sound.
                if (bytesound < 3 & pref) {
                    bytesound++;
                    Assets.dogbite.play();
                }
                drawOver(TimeUtils.millis());
                startover += delta;
                if (startover > 2) {
                    if (lives > 0) {
                        bytesound = 0;
                        lives--;
                        game.setScreen(new GameScreen(game, level, lives));
                    } else {
                        MyJimmyGame.ads_Handler.showAds();
                        game.setScreen(new Levels(game, "Sorry, you failed. Try again"));
                    }
                    Gdx.app.log("lives", "" + lives);
                }
            }
            Gdx.input.isTouched();

            // While the save is active the dog slows down, then returns to its chase speed
            if (saveactive)
                savetime += delta;
            // While the save is active, each frame subtracts stage width / 20000 from dog.speed.
            // At width 1000 that is 0.05 per frame, or about 4.5 over the 90 frames of 1.5 s at 60
            // fps.
            if (savetime < 1.5 & saveactive)
                dog.speed = (dog.speed - stage1.getWidth() / 20000f);
            if (savetime > 1.5 & saveactive) {
                Gdx.app.log("savetime", "over");
                // Restores the same value show() gives as dogspeed, and clears saveactive so the
                // save button works again.
                dog.speed = playerspeed + ((stage1.getWidth()) / 3000);
                saveactive = false;
            }

            // Back is polled here as well as in keyDown's BACK case; both return to Levels with an
            // empty message.
            if (Gdx.input.isKeyPressed(Input.Keys.BACK)) {
                game.setScreen(new Levels(game, ""));
            }
        }
    }

    /**
     * Rolls 1 to 10 and adds an obstacle only on 6 to 10, about half the attempts, but resets the
     * timer either way. New obstacles start a full stage width ahead of the player, slightly below
     * one fifth of the stage height.
     */
    public void spawnObstacles() {
        int obstacletype = random.nextInt(10) + 1;
        if (obstacletype > 5) {
            Obstacle obstacle = new Obstacle(player.getX() + stage1.getWidth(), (stage1.getHeight() / 5f - stage1.getHeight() / 60f), 3);
            obstacles.add(obstacle);
            stage.addActor(obstacle);
        }
        lastobstacle = TimeUtils.millis();
    }

    /**
     * Rolls 1 to 10: 9 or 10 gives gold (20%), 6 to 8 silver (30%), and 1 to 5 nothing (50%). Each
     * coin goes into the array render checks for its type and appears a stage width ahead, at
     * three quarters of the stage height.
     */
    public void spawnCoins() {
        int cointpe = new Random().nextInt(10) + 1;
        Coin thecoin;
        if (cointpe > 5) {
            if (cointpe > 8) {
                cointype = "gold";
                thecoin = new Coin(player.getX() + stage1.getWidth(), (stage1.getHeight() / 4 * 3), cointype);
                coinsGold.add(thecoin);
            } else {
                cointype = "";
                thecoin = new Coin(player.getX() + stage1.getWidth(), (stage1.getHeight() / 4 * 3), cointype);
                coinsSilver.add(thecoin);
            }
            stage.addActor(thecoin);
        }
        lastcoin = TimeUtils.millis();
    }

    /**
     * Called on each frame of a losing collision. Each call adds a full-screen game-over image to
     * stage1 and sets the static Player.fallen flag, and the lose sound plays only while bytesound
     * is 0.
     */
    public void drawOver(Long startovertime) {
        Drawable tBg = new TextureRegionDrawable(Assets.gameover);
        Image imgbg = new Image(tBg, Scaling.stretch);
        imgbg.setFillParent(true);
        stage1.addActor(imgbg);
        boolean pref = PrefsManager.getPref("sound");
        if (bytesound < 1 & pref) {
            bytesound++;
            Assets.lose.play();
        }
        Player.fallen = true;
        gameover = new Animation(0.2F, Assets.gameoveranim, Animation.PlayMode.LOOP);
    }

    /**
     * Stores the given value in wintime and stops the game music.
     */
    public void drawWin(long winstart) {
        wintime = winstart;
        Assets.gamemusic.stop();
    }

    /**
     * Loads the skin from the internal uiskin.json and keeps it in the skin field, replacing what
     * it held.
     */
    protected Skin getSkin() {
        skin = new Skin(Gdx.files.internal("skin/uiskin.json"));
        return skin;
    }

    /**
     * Sets the static Dog.jumping flag directly rather than going through keyDown, so the dog's
     * stateTime is left as it is.
     */
    public void dogJump() {
        Dog.jumping = true;
    }

    @Override
    public void resize(int width, int height) {
        stage.getViewport().update(width, height, true);
        stage1.getViewport().update(width, height, true);
        scores.setPosition((0 + width / 50), (height / 11) * 10 + height / 20);
        save.setPosition((0 + width / 50), height / 70);
        jump.setPosition(width - width / 10, height / 70);
        jump.setSize(width / 10, width / 10);
        save.setSize(width / 10, width / 10);
        resume.setSize(width / 10, width / 10);
        pause.setSize(width / 10, width / 10);
        resume.setPosition(width - width / 10, (height / 11) * 9 + height / 28);
        pause.setPosition(width - width / 10, (height / 11) * 9 + height / 28);
        Gdx.app.log("height", "" + Gdx.graphics.getHeight());
    }

    @Override
    public void show() {
        if (PrefsManager.getPref("music")) {
            Gdx.app.log("music", "" + PrefsManager.getPref("music"));
            Assets.gamemusic.play();
            Assets.gamemusic.setLooping(Boolean.TRUE);
        }
        // The screen comes first in the multiplexer. Its handlers return false, so events still
        // reach stage1, which holds the buttons, and then stage.
        im = new InputMultiplexer(this);
        im.addProcessor(stage1);
        im.addProcessor(stage);
        Gdx.input.setInputProcessor(im);
        position = new Vector2(0, 0);
        // In the level table, higher levels shorten frame durations and spawn intervals and raise
        // playerspeed and the target. Levels 1 to 6 scale with stage width; for example, level 1
        // at width 1200 gives playerspeed 7.5 and bgspeed about 3.87.
        if (level == 1) {
            playerframeduration = 0.055F;
            dogframeduration = 0.05F;
            playerspeed = (stage1.getWidth()) / 160F;
            targetscore = 500;
            bgspeed = (stage1.getWidth()) / 310F;
            coinspeed = 3000f;
            obspeed = 3000f;
        } else if (level == 2) {
            playerframeduration = 0.05F;
            playerspeed = ((stage1.getWidth()) / 150F);
            targetscore = 1000;
            bgspeed = (stage1.getWidth()) / 340F;
            coinspeed = 2500f;
            obspeed = 2700f;
            dogframeduration = 0.045F;
        } else if (level == 3) {
            playerframeduration = 0.045F;
            dogframeduration = 0.04F;
            playerspeed = ((stage1.getWidth()) / 130F);
            targetscore = 1500;
            bgspeed = (stage1.getWidth()) / 390F;
            coinspeed = 2000f;
            obspeed = 2300f;
        } else if (level == 4) {
            playerframeduration = 0.04F;
            dogframeduration = 0.035F;
            playerspeed = (stage1.getWidth()) / 120F;
            targetscore = 2000;
            bgspeed = (stage1.getWidth()) / 400F;
            coinspeed = 1700f;
            obspeed = 1900f;
        } else if (level == 5) {
            playerframeduration = 0.035F;
            dogframeduration = 0.03F;
            playerspeed = (stage1.getWidth()) / 110F;
            targetscore = 2500;
            bgspeed = (stage1.getWidth()) / 500F;
            coinspeed = 1400f;
            obspeed = 1500f;
        } else if (level == 6) {
            playerframeduration = 0.03F;
            dogframeduration = 0.025F;
            playerspeed = (stage1.getWidth()) / 100F;
            targetscore = 3000;
            bgspeed = (stage1.getWidth()) / 500F;
            coinspeed = 1000f;
            obspeed = 1000f;
        } else {
            playerframeduration = 0.025F;
            dogframeduration = 0.02F;
            playerspeed = 4;
            targetscore = 3500;
            bgspeed = 0.8F;
            coinspeed = 700f;
            obspeed = 900f;
        }
        // The dog gets more speed than the player, for example 7.5 + 1200 / 3000 = 7.9 at level 1
        // and width 1200.
        dogspeed = playerspeed + (stage1.getWidth()) / 3000;
        obstacles = new Array<Obstacle>();
        coinsSilver = new Array<Coin>();
        coinsGold = new Array<Coin>();
        player = new Player((stage.getWidth()) / 3, (stage.getHeight() / 5f - stage.getHeight() / 50f), playerspeed, playerframeduration);
        // The dog starts at width/3 - width/2, so it begins half a stage width behind the player,
        // for example 600 px at width 1200.
        dog = new Dog((stage.getWidth()) / 3 - stage.getWidth()/2, (stage.getHeight() / 5f - stage.getHeight() / 50f), dogspeed, dogframeduration);
        back = new Background(stage.getWidth(), stage.getHeight(), bgspeed);
        stage1.addActor(back);
        // The atlas regions go into a new Skin so the label and button styles can look up
        // drawables by name.
        skin = new Skin();
        skin.addRegions(Assets.atlas);
        scorestyle = new Label.LabelStyle();
        scorestyle.background = skin.getDrawable("ok");
        scorestyle.font = new BitmapFont();
        scorestyle.fontColor = Color.BLACK;
        scores = new Label("", scorestyle);
        stage1.addActor(scores);
        stage.addActor(player);
        stage.addActor(dog);
        skin = new Skin();
        skin.addRegions(Assets.atlas);
        savestyle = new TextButton.TextButtonStyle();
        savestyle.down = skin.getDrawable("save");
        savestyle.up = skin.getDrawable("save");
        jumpstyle = new TextButton.TextButtonStyle();
        jumpstyle.down = skin.getDrawable("jump");
        jumpstyle.up = skin.getDrawable("jump");
        pausestyle = new TextButton.TextButtonStyle();
        pausestyle.up = skin.getDrawable("pause");
        pausestyle.down = skin.getDrawable("pause");
        resumestyle = new TextButton.TextButtonStyle();
        resumestyle.up = skin.getDrawable("resume");
        resumestyle.down = skin.getDrawable("resume");
        resume = new Button(resumestyle);
        pause = new Button(pausestyle);
        save = new Button(savestyle);
        jump = new Button(jumpstyle);
        jump.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // A jump starts only when the player is not already jumping; it resets stateTime
                // and counts the jump in playerjumpcount.
                if (!player.jumping) {
                    boolean pref = PrefsManager.getPref("sound");
                    if (pref)
                        Assets.jump.play();
                    player.jumping = true;
                    player.stateTime = 0;
                    player.playerjumpcount++;
                    Gdx.app.log("jumping ", "now");
                }
            }
        });
        save.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                // A save costs 100 points and is refused while one is active or the score is below
                // 100. savetime restarts at 0, so render counts a fresh 1.5 seconds.
                if (score > 99 & (!saveactive)) {
                    savetime = 0;
                    saveactive = true;
                    score -= 100;
                }
            }
        });
        pause.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Only the flag stops play, since render still draws both stages. The pause button
                // is swapped for resume in the same place.
                paused = true;
                stage1.getRoot().removeActor(pause);
                stage1.addActor(resume);
                Assets.gamemusic.pause();
            }
        });
        resume.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                paused = false;
                stage1.getRoot().removeActor(resume);
                stage1.addActor(pause);
                if (PrefsManager.getPref("music")) {
                    Assets.gamemusic.play();
                    Assets.gamemusic.setLooping(Boolean.TRUE);
                }
            }
        });
        // paused is false from the constructor unless hide() or pause() ran first; in that case
        // the screen reopens showing the resume button.
        if (paused)
            stage1.addActor(resume);
        else
            stage1.addActor(pause);
        stage1.addActor(save);
        stage1.addActor(jump);
    }

    @Override
    public void hide() {
        // hide() and pause() stop the music rather than pausing it, so a later play starts the
        // track again.
        paused = true;
        Assets.gamemusic.stop();
    }

    @Override
    public void pause() {
        paused = true;
        Assets.gamemusic.stop();
    }

    @Override
    public void resume() {
        // A round the player paused with the button stays paused until resume is tapped.
        paused = resume.getStage() != null;
        boolean pref = PrefsManager.getPref("music");
        if (pref & !paused) {
            Assets.gamemusic.play();
            Assets.gamemusic.setLooping(Boolean.TRUE);
        }
    }

    @Override
    public void dispose() {
        // Releases both stages and the two fonts this screen created.
        stage.dispose();
        stage1.dispose();
        winstyle.font.dispose();
        scorestyle.font.dispose();
    }

    /**
     * ENTER repeats the jump button's logic, and UP is how render makes the dog jump. Returning
     * false lets the multiplexer pass every key on to the stages.
     */
    @Override
    public boolean keyDown(int keycode) {
        switch (keycode) {
            case Input.Keys.ENTER:
                if (!player.jumping) {
                    boolean pref = PrefsManager.getPref("sound");
                    if (pref)
                        Assets.jump.play();
                    player.jumping = true;
                    player.stateTime = 0;
                    player.playerjumpcount++;
                    Gdx.app.log("jumping ", "now");
                }
                break;

            case Input.Keys.BACK:
                game.setScreen(new Levels(game, ""));
                break;

            case Input.Keys.UP:
                dog.jumping = true;
                dog.stateTime = 0;
                break;
        }
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    /**
     * Touches are not handled here; returning false passes them on to the stages, where the
     * buttons receive them.
     */
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

}
