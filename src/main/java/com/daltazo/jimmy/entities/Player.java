/*
 * The player runner. Each act() runs Runner's step, advances this player's own jump clock and,
 * while jumping is set, lets Runner.jump place it until the arc ends.
 */
package com.daltazo.jimmy.entities;

import com.badlogic.gdx.Gdx;
import com.daltazo.jimmy.assets.Assets;

/**
 * Jimmy. GameScreen starts a jump by setting jumping and a stateTime of 0.
 */
public class Player extends Runner {
    /**
     * Static, so this flag is shared by every Player, unlike the jump state below, which each
     * instance keeps.
     */
    public static boolean fallen;
    public boolean jumping;
    public float stateTime;
    public int playerjumpcount;

    public Player(float x, float y, float speed, float frameDuration) {
        super(x, y, speed, frameDuration, Assets.playerrun, Gdx.graphics.getWidth() / 16f, Gdx.graphics.getHeight() / 5f);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        stateTime += delta;
        if (jumping)
            jumping = jump(stateTime);
    }
}
