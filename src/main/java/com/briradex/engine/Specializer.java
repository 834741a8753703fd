package com.briradex.engine;

import com.badlogic.gdx.graphics.Color;

import java.util.Random;

/**
 * What makes this app differ from other apps on the engine: its package name (used for the
 * Preferences files) and its colours.
 */
public class Specializer {
    /**
     * Prefixes the Preferences file names, e.g. UserPrefs opens "<packageName>.userPrefs".
     * Changing the name opens a different file, so settings stored under the old one are no longer
     * read.
     */
    public String packageName = "com.drarora.chat";

    public Color darkGreyFontColor = Color.valueOf("3a3d40");
    public Color popoverLikedColor = Color.valueOf("ff7eb6");
    public Color popoverPostColor = Color.valueOf("5ec8f2");
    public Color popoverPrivateMessageColor = Color.valueOf("ffd36e");
    public Color popoverResponseColor = Color.valueOf("8ee08a");
    public Color popoverTileColor = Color.valueOf("b79cff");

    final Color[] randomColors = {
            Color.valueOf("0ce2e9"), Color.valueOf("38b6ba"), Color.valueOf("ff9f5a"),
            Color.valueOf("f36f9a"), Color.valueOf("9b8cff"), Color.valueOf("6fd36f")
    };
    final Random random = new Random();

    public Color getRandomColor() {
        // Returns the shared Color from the array, not a copy. A caller that changes it changes
        // that colour for every later pick.
        return randomColors[random.nextInt(randomColors.length)];
    }
}
