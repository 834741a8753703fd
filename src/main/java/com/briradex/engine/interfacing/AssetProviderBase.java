package com.briradex.engine.interfacing;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The engine's half of an app's assets: the AssetManager, fonts and their scales, effects and
 * sounds. The app's AssetProvider queues and fetches the files.
 */
public class AssetProviderBase {
    protected EngineController engine;
    protected AssetManager assetManager;
    protected TextureAtlas atlas;

    public BitmapFont fontMain;
    protected BitmapFont fontInput;
    public float fontScaleXXSmall;
    public float fontScaleXSmall;
    public float fontScaleSmall;
    public float fontScaleMedium;
    public float fontScaleLarge;
    public float fontScaleXLarge;

    public ParticleEffect blastEffect;
    protected ParticleEffect behindWordEffect;
    public ParticleEffect behindNumberEffect;

    protected List<Music> musics = new ArrayList<Music>();

    public boolean INITIAL_ASSETS_LOADED;

    protected AssetProviderBase(EngineController engine, GameProviderBase game) {
        this.engine = engine;
        assetManager = new AssetManager();
    }

    protected void initLoading() {
        SmartLog.logMethod();
    }

    /**
     * Loads one step of the queued assets; true once everything is loaded.
     */
    public boolean update() {
        // Call this each frame until it returns true; each call loads one slice of the queue.
        return assetManager.update();
    }

    protected void finishLoading() {
        // Blocks until every queued asset is loaded.
        assetManager.finishLoading();
    }

    /**
     * Medium text is a line of 3.5% of the smaller screen side; the other sizes are fixed ratios
     * of it. The font's own line height is read at scale 1, so this can run again on resize.
     */
    public void sizeFonts() {
        // With no main font, the scales keep their previous values, which are 0 before the first
        // sizing.
        if (fontMain == null) return;
        BitmapFont.BitmapFontData data = fontMain.getData();
        float lineHeight = data.lineHeight / data.scaleY;
        // E.g. mindim 1000 and line height 40 give medium 0.875. Small is then about 0.74 and
        // XLarge about 1.49.
        fontScaleMedium = engine.mindim * 0.035f / lineHeight;
        fontScaleXXSmall = fontScaleMedium * 0.55f;
        fontScaleXSmall = fontScaleMedium * 0.7f;
        fontScaleSmall = fontScaleMedium * 0.85f;
        fontScaleLarge = fontScaleMedium * 1.3f;
        fontScaleXLarge = fontScaleMedium * 1.7f;
        // fontMain is left at the medium scale. InputField sets its own scale before it draws.
        data.setScale(fontScaleMedium);
    }

    /**
     * The app crops its background here; the base has nothing to crop.
     */
    protected void sizeCutBG() {
    }

    public void playSound(Sound sound, float volume) {
        // A null sound is skipped without any message.
        if (sound != null) sound.play(volume);
    }

    protected void scaleEffect(ParticleEffect effect, float scale) {
        effect.scaleEffect(scale);
    }

    protected void dispose() {
        // The effects are not loaded through the manager, so they are disposed separately, and
        // only those that were set.
        assetManager.dispose();
        if (blastEffect != null) blastEffect.dispose();
        if (behindWordEffect != null) behindWordEffect.dispose();
        if (behindNumberEffect != null) behindNumberEffect.dispose();
    }
}
