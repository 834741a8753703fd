package com.briradex.engine.ui.base;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;

/**
 * A modal panel drawn on the `popup` region. FragmentManager shades what lies below and stops
 * input at the first popup; this base also binds every touch so the screen below stays still.
 */
public class PopupFragmentBase extends FragmentBase {
    // Dark, because popup text is drawn white.
    static final Color PANEL_COLOR = Color.valueOf("2a3340");

    public PopupFragmentBase(EngineController engine, EngineController.FragmentStateType type) {
        super(engine, type);
        // Kept out of the main stack.
        isInMainStack = false;
    }

    /** Lays out the default centred panel; subclasses may set their own bounds after this. */
    @Override
    public void open(boolean resize) {
        // super.open runs first. A resize of an open popup returns early there but still
        // recomputes the bounds here from the new screen size.
        super.open(resize);
        if (engine.landscape) {
            currentBounds.set(engine.width * 0.25f, engine.height * 0.12f, engine.width * 0.5f, engine.height * 0.78f);
        } else {
            currentBounds.set(engine.width * 0.05f, engine.height * 0.22f, engine.width * 0.9f, engine.height * 0.58f);
        }
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);
        batch.begin();
        // The panel fades with the open alpha. The colour is reset to white afterwards so later
        // draws are not tinted.
        batch.setColor(PANEL_COLOR.r, PANEL_COLOR.g, PANEL_COLOR.b, getOpenAlpha());
        batch.draw(engine.game.assetProvider.popup, currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height);
        batch.setColor(Color.WHITE);
        batch.end();
    }

    @Override
    public void updateInput(float delta) {
        // Also while closing: a popup that closes on a press still keeps the rest of that touch.
        if (Gdx.input.isTouched() || Gdx.input.justTouched()) {
            engine.bindInput();
        }
    }
}
