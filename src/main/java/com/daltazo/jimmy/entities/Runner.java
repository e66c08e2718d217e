package com.daltazo.jimmy.entities;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;

/**
 * What the player and the dog share: they run right by speed pixels each frame, loop their run
 * frames, and jump from their start y.
 */
class Runner extends Image {
    /** A jump lasts this many seconds and rises this fraction of the screen height. */
    static final float JUMP_TIME = 1f, JUMP_HEIGHT = 0.45f;

    public Vector2 position;
    public float speed;
    final float groundY;
    final Animation<TextureRegion> run;
    final Rectangle bounds = new Rectangle();
    float runTime;

    Runner(float x, float y, float speed, float frameDuration, Array<TextureRegion> frames, float width, float height) {
        super(frames.first());
        run = new Animation<TextureRegion>(frameDuration, frames, Animation.PlayMode.LOOP);
        position = new Vector2(x, y);
        groundY = y;
        this.speed = speed;
        setBounds(x, y, width, height);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        runTime += delta;
        ((TextureRegionDrawable) getDrawable()).setRegion(run.getKeyFrame(runTime));
        position.x += speed;
        setPosition(position.x, position.y);
    }

    /**
     * Puts the runner where a jump is jumpTime seconds in, and tells whether it is still in the air.
     */
    boolean jump(float jumpTime) {
        float t = jumpTime / JUMP_TIME;
        position.y = t < 1 ? groundY + 4 * t * (1 - t) * JUMP_HEIGHT * Gdx.graphics.getHeight() : groundY;
        setPosition(position.x, position.y);
        return t < 1;
    }

    public Rectangle getBounds() {
        return bounds.set(position.x, position.y, getWidth(), getHeight());
    }
}
