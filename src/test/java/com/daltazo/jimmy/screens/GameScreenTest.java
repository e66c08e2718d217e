/*
 * Desktop tests that play GameScreen rounds through DesktopRun, one step a frame, with a fresh
 * preferences folder for each test. Most tests start a round directly with start(). They then put
 * a coin or obstacle on the player to cause one collision, and assert on score, lives, sounds,
 * ads, preferences and the next screen. The fields hold values that one step measures and a later
 * step checks.
 */
package com.daltazo.jimmy.screens;

import static com.daltazo.jimmy.screens.DesktopRun.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.daltazo.jimmy.assets.Assets;
import com.daltazo.jimmy.entities.Coin;
import com.daltazo.jimmy.entities.Obstacle;
import com.daltazo.jimmy.entities.Player;
import com.daltazo.jimmy.utils.PrefsManager;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

public class GameScreenTest {
    GameScreen s;
    /**
     * x holds a player x; top and bottom hold the highest y and the ground y seen during a jump.
     */
    float x, top, bottom;
    /**
     * Counts of managed textures and shaders taken in a live round, to compare after it is left.
     */
    int textures, shaders;

    @Before
    public void start() throws Exception {
        // Each test starts from empty preferences, so sound is on and only level 1 is unlocked.
        newPlayer();
    }

    /** Starts a round as a level button does, with no random spawns. */
    boolean start(int level, int lives) {
        game.setScreen(s = new GameScreen(game, level, lives));
        s.obspeed = s.coinspeed = 1e9f;
        // Returning true makes this a step that finishes in one frame.
        return true;
    }

    boolean coin(String type) {
        // Placed exactly on the player so the next frame's collision check takes it; an empty type
        // is silver, matching Coin's choice of image.
        Coin coin = new Coin(GameScreen.player.position.x, GameScreen.player.position.y, type);
        (type.isEmpty() ? s.coinsSilver : s.coinsGold).add(coin);
        s.stage.addActor(coin);
        return true;
    }

    boolean obstacle() {
        // Type 3 picks the atlas region "obstacle" with index 3; standing on the player, it hits
        // on the next frame.
        s.obstacles.add(new Obstacle(GameScreen.player.position.x, GameScreen.player.position.y, 3));
        s.stage.addActor(s.obstacles.peek());
        return true;
    }

    float width() {
        return s.stage.getWidth();
    }

    @Test
    public void aTappedLevelStartsARound() {
        play(() -> {
            // Each tap switches the screen at once through setScreen, so the next cast already
            // sees the new screen and its input processor.
            tap(((MainMenu) game.getScreen()).play);
            tap(((Levels) game.getScreen()).level1);
            s = (GameScreen) game.getScreen();
            assertEquals(3, s.lives);
            // The dog starts half a stage width behind, e.g. 400 px on the 800 px window.
            assertEquals(width() / 2, GameScreen.player.position.x - s.dog.position.x, 0.01);
            return true;
        }, () -> {
            // Spawns are random, so they are called until at least one obstacle and one coin
            // exist.
            while (s.obstacles.size == 0)
                s.spawnObstacles();
            while (s.coinsSilver.size + s.coinsGold.size == 0)
                s.spawnCoins();
            x = GameScreen.player.position.x;
            assertTrue(s.obstacles.peek().getX() > x);
            assertTrue((s.coinsSilver.size > 0 ? s.coinsSilver : s.coinsGold).peek().getX() > x);
            assertEquals("100   20%", s.scores.getText().toString());
            // The step repeats each frame until the player has run past a third of the width,
            // which shows the round moves.
            return x > width() / 3;
        });
    }

    @Test
    public void jumpsOneAtATimeOverObstaclesUpToTheCoins() {
        play(() -> start(1, 3), () -> {
            bottom = GameScreen.player.position.y;
            // The second tap comes while the player is still in the air, so only one jump counts
            // and one jump sound plays.
            tap(s.jump);
            tap(s.jump);
            assertEquals(1, GameScreen.player.playerjumpcount);
            assertEquals(Arrays.asList("jump"), played);
            return true;
        }, () -> {
            Player player = GameScreen.player;
            top = Math.max(top, player.position.y);
            // Repeats each frame, keeping the highest y, until the jump has landed back on the
            // ground.
            return !player.jumping && player.position.y == bottom;
        }, () -> {
            float h = s.stage.getHeight();
            // The jump must lift the player's top past three quarters of the height and its feet
            // above an obstacle's height.
            assertTrue(top + GameScreen.player.getHeight() > h * 3 / 4);
            assertTrue(top > bottom + new Obstacle(0, 0, 3).getHeight());
            // With sound off, ENTER must start a second jump without another sound, so played
            // stays at one entry.
            PrefsManager.setPrefValue("sound", false);
            Gdx.input.getInputProcessor().keyDown(Input.Keys.ENTER);
            return GameScreen.player.jumping && GameScreen.player.playerjumpcount == 2 && played.size() == 1;
        });
    }

    @Test
    public void coinsScoreOrSendTheDogBack() {
        play(() -> start(1, 3), () -> coin(""), () -> {
            // A silver coin adds 20, e.g. 100 to 120.
            assertEquals(120, s.score);
            assertEquals(Arrays.asList("coin"), played);
            // With the dog a full width behind, a gold coin adds 60: 120 to 180.
            s.dog.position.x = GameScreen.player.position.x - width();
            return coin("gold");
        }, () -> {
            assertEquals(180, s.score);
            // With the dog only a quarter width behind, the gold coin instead sends it back to
            // half a width and leaves the score at 180.
            s.dog.position.x = GameScreen.player.position.x - width() / 4;
            return coin("gold");
        }, () -> {
            assertEquals(180, s.score);
            assertEquals(width() / 2, GameScreen.player.position.x - s.dog.position.x, 1);
            return true;
        });
    }

    @Test
    public void reachingTheTargetUnlocksTheNextLevel() {
        play(() -> start(1, 3), () -> {
            // 480 plus a silver coin's 20 reaches level 1's target of 500, so the round is won.
            s.score = 480;
            return coin("");
        }, () -> {
            assertTrue(PrefsManager.getPref("level2"));
            // Winning the level showed exactly one ad.
            assertEquals(1, ads);
            Levels levels = (Levels) game.getScreen();
            assertEquals("Congratulations! Level 1 completed", levels.message.getText().toString());
            tap(levels.level2);
            return ((GameScreen) game.getScreen()).level == 2;
        });
    }

    @Test
    public void anObstacleCostsALifeAndTheLastEndsTheGame() {
        play(() -> start(1, 3), this::obstacle, () -> {
            // After a hit, the last actor on stage1 is the game-over image.
            Image over = (Image) s.stage1.getActors().peek();
            assertSame(Assets.gameover, ((TextureRegionDrawable) over.getDrawable()).getRegion());
            assertEquals(Arrays.asList("lose"), played);
            return true;
        }, () -> game.getScreen() != s, () -> {
            assertEquals(2, ((GameScreen) game.getScreen()).lives);
            // A round begun with 0 lives ends in Levels on its next obstacle; one ad shows over
            // the whole run.
            return start(1, 0);
        }, this::obstacle, () -> game.getScreen() instanceof Levels, () -> {
            assertEquals(1, ads);
            assertEquals("Sorry, you failed. Try again.", ((Levels) game.getScreen()).message.getText().toString());
            return true;
        });
    }

    @Test
    public void theDogBitesAndTheLevelRestarts() {
        play(() -> start(1, 3), () -> {
            // Taken while the round is live; after the switch the counts must be the same again.
            textures = Texture.getNumManagedTextures();
            shaders = ShaderProgram.getNumManagedShaderPrograms();
            // The dog on the player bites; three dogbite sounds play before the level restarts
            // with one life fewer.
            s.dog.position.x = GameScreen.player.position.x;
            return true;
        }, () -> game.getScreen() != s, () -> {
            assertEquals(2, ((GameScreen) game.getScreen()).lives);
            assertEquals(Arrays.asList("dogbite", "dogbite", "dogbite"), played);
            // the round left behind has given back its stages and fonts
            assertEquals(textures, Texture.getNumManagedTextures());
            assertEquals(shaders, ShaderProgram.getNumManagedShaderPrograms());
            return true;
        });
    }

    @Test
    public void aSaveCostsAHundredAndSlowsTheDogForAWhile() {
        play(() -> start(1, 3), () -> {
            // At 100 the first tap buys a save for 100; the second tap, while the save is active,
            // costs nothing, so 200 stays.
            tap(s.save);
            s.score = 200;
            tap(s.save);
            assertEquals(200, s.score);
            return true;
        }, () -> s.dog.speed < s.dogspeed, () -> !s.saveactive, () -> {
            assertEquals(s.dogspeed, s.dog.speed, 0.001);
            s.score = 99;
            // 99 is below the cost of 100, so this tap starts no save.
            tap(s.save);
            return !s.saveactive && s.score == 99;
        });
    }

    @Test
    public void pauseFreezesResumeGoesOnBackLeaves() {
        play(() -> start(1, 3), () -> {
            tap(s.pause);
            assertTrue(s.resume.getStage() != null && s.pause.getStage() == null);
            x = GameScreen.player.position.x;
            return true;
        }, () -> {
            // A paused frame leaves the player exactly where it was.
            assertEquals(x, GameScreen.player.position.x, 0);
            tap(s.resume);
            return s.pause.getStage() != null;
        }, () -> GameScreen.player.position.x > x, () -> {
            // BACK in a round leads to Levels; MyJimmyGame.create makes the app catch this key.
            Gdx.input.getInputProcessor().keyDown(Input.Keys.BACK);
            return game.getScreen() instanceof Levels;
        });
    }

    @Test
    public void aResizedWindowKeepsTheButtonsOnTheStage() {
        play(() -> start(1, 3), () -> {
            // The new size applies on a later frame, so the next step waits for the width to
            // change.
            Gdx.graphics.setWindowedMode(960, 576);
            return true;
        }, () -> Gdx.graphics.getWidth() == 960, () -> {
            // Each button's centre must stay inside its stage after the resize.
            for (Actor button : new Actor[]{s.jump, s.pause}) {
                assertTrue(button.getX() + button.getWidth() / 2 < button.getStage().getWidth());
                assertTrue(button.getY() + button.getHeight() / 2 < button.getStage().getHeight());
            }
            return true;
        });
    }

    @Test
    public void theTargetGrowsWithTheLevel() {
        play(() -> {
            // Each start disposes the round before it; the target is 500 times the level, e.g.
            // 3500 at level 7.
            for (int level = 1; level <= 7; level++) {
                start(level, 3);
                assertEquals(500 * level, s.targetscore);
            }
            return true;
        });
    }
}
