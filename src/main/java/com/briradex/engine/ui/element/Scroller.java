package com.briradex.engine.ui.element;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.briradex.engine.EngineController;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertically scrolling, clipped view of panes. Dragged by touch (with fling and a rubber band at
 * the ends) or by the mouse wheel. Draws inside an already begun batch.
 */
public class Scroller {
    EngineController engine;
    public Rectangle drawBounds = new Rectangle();
    List<Pane> panes = new ArrayList<>();
    ScrollerListener listener;
    final Rectangle clip = new Rectangle();

    float scrollY; // how far the content is moved up; 0 shows its top
    /**
     * Units per second; a positive value moves the content up.
     */
    float velocity;
    float contentHeight;
    boolean touching;
    boolean scrollBound;
    boolean overlayGrabbed;
    float touchStartY;
    float lastTouchY;
    float menuAlpha = 1f;
    float menuTarget = 1f;
    float contentAlpha;
    boolean uiUpdateScheduled;
    // What the last layout was made from; render lays out again only when one of them changes.
    float laidScrollY;
    float laidContentAlpha;
    final Rectangle laidBounds = new Rectangle();

    public Scroller(EngineController engine) {
        this.engine = engine;
    }

    /**
     * contentAlpha restarts at 0 so the content fades in again, while the menus show at once.
     */
    public void init(float x, float y, float width, float height) {
        drawBounds.set(x, y, width, height);
        scrollY = 0f;
        velocity = 0f;
        contentAlpha = 0f;
        menuAlpha = menuTarget = 1f;
        scheduleUiUpdate();
    }

    public void clear() {
        panes.clear();
        scrollY = 0f;
        velocity = 0f;
        scheduleUiUpdate();
    }

    /** Empties the pane and ties it to this scroller; the title and extra are not shown. */
    public void initBlankPane(Pane pane, String title, Object extra) {
        pane.clearSlides();
        pane.parentScroller = this;
        // The pane is not added to panes, so this scroller neither lays it out nor renders it.
        pane.drawBounds.set(drawBounds);
    }

    public void addPane(Pane pane) {
        // A pane that was already added is not listed twice, but it is still re-parented and given
        // the current bounds.
        if (!panes.contains(pane)) panes.add(pane);
        pane.parentScroller = this;
        pane.drawBounds.set(drawBounds);
        scheduleUiUpdate();
    }

    public List<Pane> getPanes() {
        return panes;
    }

    public void setRenderListener(ScrollerListener listener) {
        this.listener = listener;
    }

    public void scheduleUiUpdate() {
        uiUpdateScheduled = true;
    }

    /** Lays the panes out top-down from the scrolled top edge; content fades while over-scrolled. */
    public void updateUi() {
        uiUpdateScheduled = false;
        laidScrollY = scrollY;
        laidContentAlpha = contentAlpha;
        laidBounds.set(drawBounds);
        // How far past either end the content sits; this is negative while inside.
        float over = Math.max(-scrollY, scrollY - getMaxScroll());
        float alpha = contentAlpha;
        // Fades by the over-scrolled share of the view, at most 60%. For example, 30% over gives
        // alpha × 0.7.
        if (over > 0f && drawBounds.height > 0f) alpha *= 1f - Math.min(0.6f, over / drawBounds.height);
        float top = drawBounds.y + drawBounds.height + scrollY;
        float y = top;
        for (int i = 0; i < panes.size(); i++) {
            y = panes.get(i).updateUi(drawBounds.x, y, drawBounds.width, alpha);
        }
        // Taken from the last layout, so getMaxScroll reflects the panes only after updateUi runs.
        contentHeight = top - y;
    }

    float getMaxScroll() {
        return Math.max(0f, contentHeight - drawBounds.height);
    }

    /** True while the current touch is a drag of this scroller (slides must not treat it as a tap). */
    public boolean getScrollBound() {
        return scrollBound;
    }

    /** 1 while the menus around the list should show; goes to 0 while reading down the list. */
    public float getScrollingMenuAlpha() {
        return menuAlpha;
    }

    /** Something drawn over the scroller took this touch: the next updateInput leaves it alone. */
    public void grabOverlayInput() {
        overlayGrabbed = true;
    }

    private void moveBy(float dy) {
        scrollY += dy;
        // Menus hide only once scrolled down more than 10% of mindim; any upward move shows them
        // again.
        if (dy > 0f && scrollY > engine.mindim * 0.1f) {
            menuTarget = 0f;
        } else if (dy < 0f) {
            menuTarget = 1f;
        }
    }

    public void updateInput(float delta) {
        if (uiUpdateScheduled) updateUi();
        float x = Gdx.input.getX();
        // Input y counts from the top; it is flipped to the y-up space of drawBounds.
        float y = engine.height - Gdx.input.getY();
        boolean inside = drawBounds.contains(x, y);

        // An overlay's touch cancels any drag and skips wheel and pane input for this frame. The
        // listener still runs.
        if (overlayGrabbed) {
            overlayGrabbed = false;
            touching = false;
            scrollBound = false;
        } else {
            if (inside) {
                float wheel = engine.inputProcessor.getLastScrolled();
                if (wheel != 0f) {
                    velocity = 0f;
                    // One wheel step moves 60% of mindim. The result is clamped, so the wheel
                    // never over-scrolls.
                    moveBy(wheel * engine.mindim * 0.6f);
                    scrollY = Math.max(0f, Math.min(getMaxScroll(), scrollY));
                }
            }
            if (Gdx.input.justTouched()) {
                // A touch that starts outside never drags, even if it later moves inside.
                touching = inside;
                scrollBound = false;
                touchStartY = lastTouchY = y;
                velocity = 0f;
            } else if (Gdx.input.isTouched() && touching) {
                float dy = y - lastTouchY;
                lastTouchY = y;
                // Dragging starts past 2.5% of mindim (13.5 for mindim 540). The first move then
                // covers the whole distance from the touch start.
                if (!scrollBound && Math.abs(y - touchStartY) > engine.mindim * 0.025f) {
                    scrollBound = true;
                    dy = y - touchStartY;
                }
                if (scrollBound) {
                    // Past either end the content follows the finger at half speed.
                    if (scrollY < 0f || scrollY > getMaxScroll()) dy *= 0.5f;
                    moveBy(dy);
                    // Delta is floored at 1 ms so a zero-length frame cannot divide by zero.
                    velocity = dy / Math.max(delta, 0.001f);
                    engine.bindInput();
                }
            } else if (!Gdx.input.isTouched()) {
                // The velocity is kept on release, so update carries it on as a fling.
                touching = false;
                scrollBound = false;
            }
            for (int i = 0; i < panes.size(); i++) {
                panes.get(i).updateInput(scrollBound, drawBounds);
            }
        }
        if (listener != null) listener.onScrollerUpdateInput(this, delta);
    }

    /** Fling, spring-back at the ends and fades, advanced every frame whether or not input runs. */
    private void update(float delta) {
        if (!scrollBound) {
            moveBy(velocity * delta);
            // Loses 3·delta of its value per frame, about 5% at 60 fps. The cap keeps a long frame
            // from reversing it.
            velocity -= velocity * Math.min(1f, 3f * delta);
            // A fling that has died down stops, so the content rests and is not laid out again.
            if (Math.abs(velocity) < 1f) velocity = 0f;
            float max = getMaxScroll();
            if (scrollY < 0f || scrollY > max) {
                float edge = scrollY < 0f ? 0f : max;
                // Past an end the fling stops, and the content eases back by 12·delta of the gap
                // per frame, snapping within 0.5.
                velocity = 0f;
                scrollY += (edge - scrollY) * Math.min(1f, 12f * delta);
                if (Math.abs(edge - scrollY) < 0.5f) scrollY = edge;
            }
        }
        if (scrollY < engine.mindim * 0.1f) menuTarget = 1f;
        // Moves toward the target at 4 per second, a full fade in 0.25 s, without overshooting.
        menuAlpha += Math.signum(menuTarget - menuAlpha) * Math.min(Math.abs(menuTarget - menuAlpha), 4f * delta);
        contentAlpha = Math.min(1f, contentAlpha + 3f * delta);
    }

    /** 0 at the top of the content, 1 at its end (also when it all fits). */
    float getPos() {
        float max = getMaxScroll();
        return max <= 0f ? 1f : Math.max(0f, Math.min(1f, scrollY / max));
    }

    /**
     * Lays out when a layout was scheduled (slides schedule one while their trays move) or the
     * scroll, fade or bounds changed, so widgets that slides ease between layouts keep their way.
     * The listener draws before and after the panes, inside the clip.
     */
    public void render(SpriteBatch batch, float delta) {
        update(delta);
        if (uiUpdateScheduled || scrollY != laidScrollY || contentAlpha != laidContentAlpha || !drawBounds.equals(laidBounds)) {
            updateUi();
        }
        // Flush before clipping so earlier draws are not cut, and flush again before popping so
        // the panes' draws are cut.
        batch.flush();
        clip.set(drawBounds);
        boolean clipped = ScissorStack.pushScissors(clip);
        if (listener != null) listener.onScrollerPreRenderCall(this, batch, delta, contentAlpha, getPos());
        for (int i = 0; i < panes.size(); i++) {
            panes.get(i).render(batch, delta, drawBounds, contentAlpha);
        }
        if (listener != null) listener.onScrollerRenderCall(this, batch, delta, contentAlpha, getPos());
        batch.flush();
        // Only a pushed scissor is popped; pushScissors returns false for an empty clip.
        if (clipped) ScissorStack.popScissors();
    }
}
