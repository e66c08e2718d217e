package com.daltazo.jimmy;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.daltazo.jimmy.assets.Assets;
import com.daltazo.jimmy.interfaces.AdMobAdInterface;
import com.daltazo.jimmy.interfaces.Share;
import com.daltazo.jimmy.screens.MainMenu;

/**
 * The game. Each platform's launcher hands in its share action and its ads handler.
 */
public class MyJimmyGame extends Game {
    public static Share share;
    public static AdMobAdInterface ads_Handler;

    public MyJimmyGame(Share share, AdMobAdInterface ads_Handler) {
        MyJimmyGame.share = share;
        MyJimmyGame.ads_Handler = ads_Handler;
    }

    @Override
    public void create() {
        Assets.load();
        // Levels and GameScreen poll Android's BACK key themselves.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        setScreen(new MainMenu(this));
    }

    /**
     * Every switch hands in a new screen, so the one left is released first; its hide() then
     * only stops the music before the next show() starts it again.
     */
    @Override
    public void setScreen(Screen screen) {
        if (getScreen() != null)
            getScreen().dispose();
        super.setScreen(screen);
    }
}
