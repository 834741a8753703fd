package com.briradex.engine.ui.element;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.HdpiUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.SlideBase;

import java.util.ArrayList;
import java.util.List;

/**
 * A column of slides inside a Scroller, laid out top-down: each slide starts where the one above
 * it (with its open tray) ends.
 */
public class Pane {
    EngineController engine;
    public Rectangle drawBounds = new Rectangle();
    public Scroller parentScroller;
    public List<SlideBase> slideBases = new ArrayList<>();
    boolean backgroundVisible = true;
    float paddingYTop;

    public Pane(EngineController engine) {
        this.engine = engine;
    }

    public void addSlide(int index, SlideBase slide) {
        slideBases.add(index, slide);
        scheduleUiUpdate();
    }

    public void addSlide(SlideBase slide) {
        slideBases.add(slide);
        scheduleUiUpdate();
    }

    public void removeSlide(SlideBase slide) {
        slideBases.remove(slide);
        scheduleUiUpdate();
    }

    public void clearSlides() {
        slideBases.clear();
        scheduleUiUpdate();
    }

    private void scheduleUiUpdate() {
        if (parentScroller != null) parentScroller.scheduleUiUpdate();
    }

    public void setBackgroundVisibility(boolean visible) {
        backgroundVisible = visible;
    }

    public void setPaddingYTop(float paddingYTop) {
        this.paddingYTop = paddingYTop;
    }

    /** Returns the bottom of the pane, where the next pane starts. */
    float updateUi(float x, float top, float width, float alpha) {
        // y walks downward: each slide's layout gets the top it starts at and returns its own
        // bottom.
        float y = top - paddingYTop;
        // Index loop: a slide's layout may ask for another pass but never changes the list.
        for (int i = 0; i < slideBases.size(); i++) {
            y = slideBases.get(i).layout(x, y, width, alpha);
        }
        // A bottom margin of 2% of mindim closes the pane.
        y -= engine.mindim * 0.02f;
        // The height is top - y. With top 900, slides ending at 700 and mindim 1000, y is 680 and
        // the height is 220.
        drawBounds.set(x, y, width, top - y);
        return y;
    }

    /** Slides may scissor or unscissor for themselves, so the scroller's clip is set again after each. */
    void render(SpriteBatch batch, float delta, Rectangle clip, float alpha) {
        if (backgroundVisible) {
            batch.setColor(0f, 0f, 0f, 0.3f * alpha);
            batch.draw(engine.game.assetProvider.pane, drawBounds.x, drawBounds.y, drawBounds.width, drawBounds.height);
            batch.setColor(1f, 1f, 1f, 1f);
        }
        for (int i = 0; i < slideBases.size(); i++) {
            SlideBase slide = slideBases.get(i);
            // Slides outside the clip are neither drawn nor given input.
            if (!slide.isVisibleIn(clip)) continue;
            slide.renderShapes(batch, delta);
            slide.render(batch, delta);
            Rectangle scissor = ScissorStack.peekScissors();
            if (scissor != null) {
                // Flushes first so sprites already queued are drawn under the previous clip.
                batch.flush();
                Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
                // HdpiUtils converts logical coordinates to back-buffer pixels on high-density
                // screens.
                HdpiUtils.glScissor((int) scissor.x, (int) scissor.y, (int) scissor.width, (int) scissor.height);
            }
        }
    }

    /** Input may close or rebuild slides, hence the index loop. */
    void updateInput(boolean scrolling, Rectangle clip) {
        for (int i = 0; i < slideBases.size(); i++) {
            SlideBase slide = slideBases.get(i);
            // Every slide is told whether a scroll is in progress, including slides outside the
            // clip.
            slide.setProbablyScrolling(scrolling);
            if (slide.isVisibleIn(clip)) slide.updateInput();
        }
    }
}
