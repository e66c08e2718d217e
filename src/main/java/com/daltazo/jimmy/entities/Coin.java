/*
 * A coin image placed at the given spot, whose getBounds gives GameScreen a rectangle to test for
 * collisions. Any type other than "gold" picks the silver image.
 */
package com.daltazo.jimmy.entities;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.daltazo.jimmy.assets.Assets;

/**
 * A coin waiting in the air: type "gold", or "" for silver.
 */
public class Coin extends Image {
    final Rectangle bounds = new Rectangle();

    public Coin(float x, float y, String type) {
        super(type.equals("gold") ? Assets.coingold : Assets.coinsilver);
        // Both sides are a twelfth of the screen height, so coins stay square, e.g. 40 px at a 480
        // px height.
        setBounds(x, y, Gdx.graphics.getHeight() / 12f, Gdx.graphics.getHeight() / 12f);
    }

    public Rectangle getBounds() {
        return bounds.set(getX(), getY(), getWidth(), getHeight());
    }
}
