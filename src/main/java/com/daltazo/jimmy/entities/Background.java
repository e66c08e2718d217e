package com.daltazo.jimmy.entities;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.daltazo.jimmy.assets.Assets;

/**
 * The scenery behind the round. It scrolls left by speed pixels each frame and repeats.
 */
public class Background extends Actor {
    float speed, offset;

    public Background(float width, float height, float speed) {
        setSize(width, height);
        this.speed = speed;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        offset = (offset + speed) % getWidth();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.draw(Assets.background, -offset, 0, getWidth(), getHeight());
        batch.draw(Assets.background, getWidth() - offset, 0, getWidth(), getHeight());
    }
}
