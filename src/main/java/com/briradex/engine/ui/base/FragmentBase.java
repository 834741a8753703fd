package com.briradex.engine.ui.base;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;

/**
 * A layer above the current screen, kept in FragmentManager's stack. open() fades it in, close()
 * fades it out and, once faded, takes it off the stack.
 */
public class FragmentBase {
    protected EngineController engine;
    protected EngineController.FragmentStateType type;
    protected Rectangle currentBounds;
    public boolean isInMainStack = true;
    protected boolean firstOpen = true;
    protected boolean opening;
    public boolean closing;
    public boolean fullyOpen;
    float openAlpha;

    public FragmentBase(EngineController engine, EngineController.FragmentStateType type) {
        this.engine = engine;
        this.type = type;
        currentBounds = new Rectangle();
    }

    public void init() {
    }

    protected void preload() {
    }

    /**
     * A resize call (true) on an open fragment only lets the subclass lay out again; any other
     * call (re)starts the opening from the current alpha, so a closing fragment turns back.
     */
    public void open(boolean resize) {
        // preload runs on every call, resize included, before the early return.
        preload();
        if (resize && fullyOpen) return;
        opening = true;
        closing = false;
        fullyOpen = false;
    }

    /** Does nothing for a fragment that is not shown, so callers may close it blindly. */
    public void close() {
        // A fragment that is already closing, or neither opening nor open, is left alone.
        if (closing || (!opening && !fullyOpen)) return;
        opening = false;
        fullyOpen = false;
        closing = true;
    }

    protected void updateOpen(float delta) {
        // Opening takes 0.2 s of delta (5 per second) and closing about 0.17 s (6 per second);
        // openAlpha stays within 0..1.
        openAlpha += delta * 5f;
        if (openAlpha >= 1f) {
            openAlpha = 1f;
            opening = false;
            fullyOpen = true;
        }
    }

    protected void updateClose(float delta) {
        openAlpha -= delta * 6f;
        if (openAlpha <= 0f) {
            openAlpha = 0f;
            closing = false;
            // Removal from the stack happens inside render, on the frame alpha reaches zero.
            engine.fragmentManager.removeFragment(this);
        }
    }

    /** Called with the batch not begun; the base only advances the animation. */
    public void render(SpriteBatch batch, float delta) {
        if (opening) {
            updateOpen(delta);
        } else if (closing) {
            updateClose(delta);
        }
    }

    /**
     * A touch inside the fragment is bound here, so layers below skip it. Widgets of the
     * fragment still see it: they do not check inputBound themselves.
     */
    public void updateInput(float delta) {
        // Input y counts from the top and bounds from the bottom, hence engine.height minus getY.
        if (!closing && (Gdx.input.isTouched() || Gdx.input.justTouched())
                && currentBounds.contains(Gdx.input.getX(), engine.height - Gdx.input.getY())) {
            engine.bindInput();
        }
    }

    public boolean onBackPressed() {
        // Consumes the back press only while the fragment is shown and not already closing; false
        // lets the caller handle it.
        if ((opening || fullyOpen) && !closing) {
            close();
            return true;
        }
        return false;
    }

    public void loadContents() {
    }

    public void setRequestFinished() {
    }

    protected float getOpenAlpha() {
        return openAlpha;
    }

    public Rectangle getCurrentBounds() {
        return currentBounds;
    }

    public EngineController.FragmentStateType getType() {
        return type;
    }
}
