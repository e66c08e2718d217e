package com.daltazo.jimmy.entities;

import com.badlogic.gdx.Gdx;
import com.daltazo.jimmy.assets.Assets;
import com.daltazo.jimmy.screens.GameScreen;

/**
 * The dog that chases the player. Its jump switches are static, as GameScreen sets them.
 */
public class Dog extends Runner {
    public static boolean jumping;
    public static float stateTime;

    public Dog(float x, float y, float speed, float frameDuration) {
        super(x, y, speed, frameDuration, Assets.dogrun, Gdx.graphics.getWidth() / 10f, Gdx.graphics.getHeight() / 8f);
        jumping = false;
        stateTime = 0;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        stateTime += delta;
        if (jumping)
            jumping = jump(stateTime);
    }

    /** Sends the dog back half a screen width behind the player, as at the start. */
    public void SetPosition() {
        position.x = GameScreen.player.position.x - Gdx.graphics.getWidth() / 2f;
        setPosition(position.x, position.y);
    }
}
