package com.briradex.engine.ui.base;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;

/**
 * A full screen kept by TransitionManager per state: init() once, then open()/preclose()/close()
 * around its time as the current screen; render gets the batch not begun.
 */
public class ScreenBase {
    /**
     * The engine argument is not kept here; subclasses that need it store it themselves.
     */
    protected ScreenBase(EngineController engine) {
    }

    public void init() {
    }

    protected void preload() {
    }

    public void open() {
    }

    public void preclose() {
    }

    public void close() {
    }

    public void render(SpriteBatch batch, float delta) {
    }

    public void updateInput(float delta) {
    }

    public void dispose() {
    }
}
