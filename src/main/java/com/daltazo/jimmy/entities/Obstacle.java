package com.daltazo.jimmy.entities;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.daltazo.jimmy.assets.Assets;

/**
 * An obstacle standing on the ground line. The type picks its image, the atlas region "obstacle"
 * with that index.
 */
public class Obstacle extends Image {
    final Rectangle bounds = new Rectangle();

    public Obstacle(float x, float y, int type) {
        super(Assets.atlas.findRegion("obstacle", type));
        setBounds(x, y, Gdx.graphics.getWidth() / 20f, Gdx.graphics.getHeight() / 8f);
    }

    public Rectangle getBounds() {
        return bounds.set(getX(), getY(), getWidth(), getHeight());
    }
}
