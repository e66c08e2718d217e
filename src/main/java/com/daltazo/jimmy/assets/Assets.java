/*
 * Loads every image and sound into static fields that screens and entities read directly, so
 * load() must run before any of them is built; MyJimmyGame.create calls it first. Single images
 * are found by name in one texture atlas. Each animation takes every region that shares a name,
 * ordered by index. The music and sounds are decoded from internal files.
 */
package com.daltazo.jimmy.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

/**
 * Every image and sound of the game. The images are regions of one atlas.
 */
public class Assets {
    public static TextureAtlas atlas;
    public static TextureRegion menubg, levelbg, gameover, background, coingold, coinsilver;
    public static Array<TextureRegion> gameoveranim, playerrun, dogrun;
    public static Music gamemusic;
    public static Sound coin, dogbite, lose, jump;

    public static void load() {
        // The atlas must load first, because every region below is looked up in it.
        atlas = new TextureAtlas(Gdx.files.internal("images/jimmy.atlas"));
        menubg = atlas.findRegion("menubg");
        levelbg = atlas.findRegion("levelbg");
        background = atlas.findRegion("background");
        // These region names contain a space and must match the atlas exactly; findRegion returns
        // null for an unknown name.
        coingold = atlas.findRegion("coin gold");
        coinsilver = atlas.findRegion("coin silver");
        gameoveranim = new Array<TextureRegion>(atlas.findRegions("gameover"));
        // The still game-over image is the first frame of its animation, so both use one region.
        gameover = gameoveranim.first();
        playerrun = new Array<TextureRegion>(atlas.findRegions("player"));
        dogrun = new Array<TextureRegion>(atlas.findRegions("dog"));
        gamemusic = Gdx.audio.newMusic(Gdx.files.internal("sounds/music.wav"));
        coin = Gdx.audio.newSound(Gdx.files.internal("sounds/coin.wav"));
        dogbite = Gdx.audio.newSound(Gdx.files.internal("sounds/dogbite.wav"));
        lose = Gdx.audio.newSound(Gdx.files.internal("sounds/lose.wav"));
        jump = Gdx.audio.newSound(Gdx.files.internal("sounds/jump.wav"));
    }
}
