package com.daltazo.jimmy.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

/**
 * The game's stored switches: "music", "sound" and "level1" to "level6". On a first start music,
 * sound effects and level1 are on, every other level is locked.
 */
public class PrefsManager {

    private static Preferences prefs() {
        return Gdx.app.getPreferences("jimmy");
    }

    public static boolean getPref(String key) {
        return prefs().getBoolean(key, key.equals("music") || key.equals("sound") || key.equals("level1"));
    }

    public static void setPrefValue(String key, boolean value) {
        Preferences prefs = prefs();
        prefs.putBoolean(key, value);
        prefs.flush();
    }
}
