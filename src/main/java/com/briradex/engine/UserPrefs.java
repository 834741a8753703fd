package com.briradex.engine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.briradex.engine.network.PrefType;

/**
 * The user's settings, stored in the app's Preferences under each PrefType's name.
 */
public class UserPrefs {
    EngineController engine;
    Preferences prefs;

    public UserPrefs(EngineController engine) {
        this.engine = engine;
        // This needs Gdx.app, so the constructor must run after the application has started.
        prefs = Gdx.app.getPreferences(engine.specializer.packageName + ".userPrefs");
    }

    /**
     * Stores without writing to disk; flushSettings() writes a batch of these at once.
     */
    public void setPrefLocallyBatched(PrefType type, boolean value) {
        // The value can be read back at once through getTogglableSetting(), but it is on disk only
        // after the next flush.
        prefs.putBoolean(type.name(), value);
    }

    public void flushSettings() {
        prefs.flush();
    }

    public boolean getTogglableSetting(PrefType type) {
        // An unset key reads as false, so every toggle starts off.
        return prefs.getBoolean(type.name(), false);
    }

    public void toggleSetting(PrefType type) {
        // Reads the current value and writes its opposite under the same key, then flushes at
        // once.
        prefs.putBoolean(type.name(), !getTogglableSetting(type));
        prefs.flush();
    }

    /**
     * Store reviewers must not be sent to another app to upload a picture.
     */
    public boolean shouldShowUpgradeRequest() {
        return !engine.reviewerMode;
    }

    public void onFacebookLinked() {
        prefs.putBoolean("facebookLinked", true);
        prefs.flush();
    }

    public void setFacebookInviteString(String value) {
        prefs.putString("facebookInviteString", value);
        prefs.flush();
    }
}
