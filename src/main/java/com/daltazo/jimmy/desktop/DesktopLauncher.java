package com.daltazo.jimmy.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.daltazo.jimmy.MyJimmyGame;

/**
 * The desktop start. The menu opens the web page itself, so the desktop hands in no share action.
 */
public class DesktopLauncher {
    public static void main(String[] args) {
        new Lwjgl3Application(new MyJimmyGame(null, new DesktopAdsHandler()), config());
    }

    public static Lwjgl3ApplicationConfiguration config() {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Jimmy");
        config.setWindowedMode(800, 480);
        config.setForegroundFPS(60);
        return config;
    }
}
