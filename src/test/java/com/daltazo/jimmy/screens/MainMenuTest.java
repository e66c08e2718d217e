/*
 * Drives the game's main menu and level screens through DesktopRun's play and tap helpers and
 * checks what each action leaves behind: the music state, stored preferences, which stage holds
 * which actor, the current screen, and the counts of managed textures and shaders. Each lambda
 * passed to play ends by returning a boolean, true once the state it looks for has been reached.
 * The menu field is refreshed from the game's current screen by menu(), so every step that may
 * follow a screen change reads the menu through menu() first.
 */
package com.daltazo.jimmy.screens;

import static com.daltazo.jimmy.screens.DesktopRun.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.daltazo.jimmy.assets.Assets;
import com.daltazo.jimmy.utils.PrefsManager;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Proxy;

public class MainMenuTest {
    MainMenu menu;

    @Before
    public void start() throws Exception {
        newPlayer();
    }

    /**
     * Reads the screen the game is showing and caches it in menu, so later lines in the same step
     * can use the field directly.
     */
    MainMenu menu() {
        return menu = (MainMenu) game.getScreen();
    }

    @Test
    public void startsOnTheMenuWithMusic() {
        play(() -> {
            for (Actor button : new Actor[]{menu().play, menu.share, menu.sound, menu.info})
                assertSame(menu.stage, button.getStage());
            // The background image has to be the first actor added to the stage, or this cast and
            // region check fail.
            assertSame(Assets.menubg, ((TextureRegionDrawable) ((Image) menu.stage.getActors().first()).getDrawable()).getRegion());
            return Assets.gamemusic.isPlaying();
        });
    }

    @Test
    public void soundOptionsAreStoredAndHoldAfterARestart() {
        play(() -> {
            // Opening the sound options is its own step, so the checkboxes are read only after it
            // has returned.
            tap(menu().sound);
            return true;
        }, () -> {
            assertTrue(menu.soundeffectsbox.isChecked() && menu.musicbox.isChecked());
            tap(menu.musicbox);
            tap(menu.soundeffectsbox);
            // Unchecking both boxes must write both preferences at once and stop the music, before
            // OK is pressed.
            assertFalse(PrefsManager.getPref("music") || PrefsManager.getPref("sound"));
            assertFalse(Assets.gamemusic.isPlaying());
            tap(menu.ok);
            return menu.ok.getStage() == null;
        });
        // menu() is read again here, so the unchecked boxes must come back on the screen now shown
        // rather than on the one from the first run.
        play(() -> {
            tap(menu().sound);
            return true;
        }, () -> {
            assertFalse(menu.soundeffectsbox.isChecked() || menu.musicbox.isChecked() || Assets.gamemusic.isPlaying());
            tap(menu.musicbox);
            return Assets.gamemusic.isPlaying();
        });
    }

    @Test
    public void infoShowsUntilATouch() {
        play(() -> {
            tap(menu().info);
            return (menu.infolabel.getStage() != null);
        }, () -> touched = true, () -> {
            touched = false;
            return !(menu.infolabel.getStage() != null);
        });
    }

    @Test
    public void shareOpensTheWebPage() {
        final String[] opened = {null};
        play(() -> {
            // Replaces Gdx.net with a proxy that records the name and first argument of the call
            // it gets, and returns true for it.
            Gdx.net = (Net) Proxy.newProxyInstance(Net.class.getClassLoader(), new Class[]{Net.class}, (p, m, a) -> {
                opened[0] = m.getName() + " " + a[0];
                return true;
            });
            tap(menu().share);
            return true;
        });
        assertEquals("openURI https://twitter.com/examplestudio/", opened[0]);
    }

    @Test
    public void playOpensTheLevels() {
        final Levels[] levels = {null};
        final int[] counts = {0, 0};
        play(() -> {
            // The texture and shader counts are saved before the levels screen opens, so after
            // coming back they show whether both screens gave back what they created.
            counts[0] = Texture.getNumManagedTextures();
            counts[1] = ShaderProgram.getNumManagedShaderPrograms();
            tap(menu().play);
            levels[0] = (Levels) game.getScreen();
            assertEquals("1", ((TextButton) levels[0].level1).getText().toString());
            // An empty label marks a level that can't be played yet, so tapping it must leave the
            // same Levels screen showing.
            assertEquals("", ((TextButton) levels[0].level2).getText().toString());
            tap(levels[0].level2);
            assertSame(levels[0], game.getScreen());
            tap(levels[0].back);
            assertTrue(game.getScreen() instanceof MainMenu);
            // the menu and the levels left behind have given back their skins, fonts and stages
            assertEquals(counts[0], Texture.getNumManagedTextures());
            assertEquals(counts[1], ShaderProgram.getNumManagedShaderPrograms());
            // A Levels screen built with a message shows it as a label that must sit above 80% of
            // the stage height.
            game.setScreen(levels[0] = new Levels(game, "Hello"));
            return true;
        }, () -> {
            Label message = levels[0].message;
            assertEquals("Hello", message.getText().toString());
            assertTrue(message.getY() > levels[0].stage.getHeight() * 0.8f);
            tap(levels[0].level1);
            return ((GameScreen) game.getScreen()).level == 1;
        });
    }
}
