package com.daltazo.jimmy.screens;

import static org.junit.Assert.fail;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.daltazo.jimmy.MyJimmyGame;
import com.daltazo.jimmy.assets.Assets;
import com.daltazo.jimmy.desktop.DesktopAdsHandler;
import com.daltazo.jimmy.desktop.DesktopLauncher;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the desktop game as DesktopLauncher starts it, with its preferences in a folder of the
 * test's, and plays the steps one a frame on the render thread; a step that returns false is
 * tried again next frame, for ten seconds at most. It counts the sounds played and the ads shown.
 */
class DesktopRun {
    interface Step { boolean done(); }

    static String prefs;
    static MyJimmyGame game;
    static boolean touched;
    static final List<String> played = new ArrayList<String>();
    static int ads;

    static void newPlayer() throws Exception {
        prefs = java.nio.file.Files.createTempDirectory("prefs").toString() + "/";
    }

    static void play(final Step... steps) {
        Lwjgl3ApplicationConfiguration config = DesktopLauncher.config();
        config.setPreferencesConfig(prefs, com.badlogic.gdx.Files.FileType.Absolute);
        played.clear();
        ads = 0;
        game = new MyJimmyGame(null, new DesktopAdsHandler() {
            @Override
            public void showAds() {
                super.showAds();
                ads++;
            }
        }) {
            int step, frames;

            @Override
            public void create() {
                super.create();
                Assets.coin = counted(Assets.coin, "coin");
                Assets.jump = counted(Assets.jump, "jump");
                Assets.lose = counted(Assets.lose, "lose");
                Assets.dogbite = counted(Assets.dogbite, "dogbite");
            }

            @Override
            public void render() {
                final Input input = Gdx.input;
                Gdx.input = (Input) Proxy.newProxyInstance(Input.class.getClassLoader(), new Class[]{Input.class},
                        (p, m, a) -> m.getName().equals("isTouched") ? (Object) touched : m.invoke(input, a));
                super.render();
                Gdx.input = input;
                if (step == steps.length)
                    Gdx.app.exit();
                else if (steps[step].done()) {
                    step++;
                    frames = 0;
                } else if (++frames > 600)
                    fail("step " + step + " never came true");
            }
        };
        new Lwjgl3Application(game, config);
    }

    static Sound counted(final Sound sound, final String name) {
        return (Sound) Proxy.newProxyInstance(Sound.class.getClassLoader(), new Class[]{Sound.class}, (p, m, a) -> {
            if (m.getName().equals("play"))
                played.add(name);
            return m.invoke(sound, a);
        });
    }

    /** A press and release on the middle of the actor, through the screen's input processor. */
    static void tap(Actor actor) {
        Vector2 at = actor.localToScreenCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        InputProcessor input = Gdx.input.getInputProcessor();
        input.touchDown((int) at.x, (int) at.y, 0, 0);
        input.touchUp((int) at.x, (int) at.y, 0, 0);
    }
}
