package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * Lets the owner of a Scroller draw and take input with it. alpha is the scroller's content fade,
 * position runs 0 at the top of the content to 1 at its end.
 */
public interface ScrollerListener {
    /**
     * Both calls run inside the clip: this one before the panes, onScrollerRenderCall after them.
     */
    void onScrollerPreRenderCall(Scroller scroller, SpriteBatch batch, float delta, float alpha, float position);

    void onScrollerRenderCall(Scroller scroller, SpriteBatch batch, float delta, float alpha, float position);

    void onScrollerUpdateInput(Scroller scroller, float delta);
}
