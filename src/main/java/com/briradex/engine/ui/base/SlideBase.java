package com.briradex.engine.ui.base;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Pane;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a Pane. A row lays itself out downward from the top y it is given, and may open a
 * tray (extraDrawBounds) below it that grows from zero to extraTargetHeight.
 */
public class SlideBase {
    protected EngineController engine;
    protected Pane parentPane;

    protected Rectangle bounds;
    protected Rectangle drawBounds;
    protected Rectangle marginBounds;
    protected Rectangle fullBounds;
    protected Rectangle shadowBounds;
    protected Rectangle extraTargetBounds;
    protected Rectangle extraDrawBounds;
    protected float extraTargetHeight;
    protected float marginX;
    protected float marginY;

    protected List<Button> buttons;
    protected Button extraButtonTL;
    protected Button extraButtonTR;
    protected Button extraButtonBR;

    protected String title;
    protected Color color;
    protected Color depressedColor;
    protected Sound sound;

    protected boolean isOpen;
    protected boolean opening;
    protected boolean closing;
    protected boolean locked;
    protected float openAge;
    protected float openAlpha;
    protected float overOpenAlpha;
    protected float modAlpha = 1f;
    protected float wobbleIntensity;

    protected boolean depressed;
    protected boolean probablyScrolling;
    boolean touchStarted;
    long lastPollFrame = -2;
    boolean onScreen = true;
    float spacer;

    protected SlideBase(EngineController engine) {
        this.engine = engine;
        bounds = new Rectangle();
        drawBounds = new Rectangle();
        marginBounds = new Rectangle();
        fullBounds = new Rectangle();
        shadowBounds = new Rectangle();
        extraTargetBounds = new Rectangle();
        extraDrawBounds = new Rectangle();
        buttons = new ArrayList<>();
        color = new Color(Color.WHITE);
        depressedColor = new Color(0.7f, 0.7f, 0.7f, 1f);
    }

    public void initExtra() {
    }

    public void lockOpen() {
    }

    public void updateUi(float x, float y, float width, float overscrollAlpha) {
    }

    public void renderShapes(SpriteBatch batch, float delta) {
    }

    public void render(SpriteBatch batch, float delta) {
    }

    public void updateInput() {
    }

    protected void onOpenClicked() {
    }

    protected void open() {
        isOpen = true;
        opening = true;
        closing = false;
    }

    protected void close() {
        // Closing a closed row does nothing. open() always restarts the opening, even from
        // mid-close.
        if (!isOpen) return;
        opening = false;
        closing = true;
    }

    /** Grows the tray; openAge runs 0..1 and overOpenAlpha overshoots a little before settling. */
    protected void updateOpen(float delta, boolean relayout) {
        // Opening takes 0.25 s of delta and closing 0.2 s.
        openAge += delta * 4f;
        if (openAge >= 1f) {
            openAge = 1f;
            opening = false;
        }
        applyTray(relayout);
    }

    protected void updateClose(float delta, boolean relayout) {
        openAge -= delta * 5f;
        if (openAge <= 0f) {
            openAge = 0f;
            closing = false;
            isOpen = false;
        }
        applyTray(relayout);
    }

    private void applyTray(boolean relayout) {
        openAlpha = openAge;
        // While opening, swingOut overshoots past 1, so the tray briefly grows beyond
        // extraTargetHeight. Closing shrinks it linearly.
        overOpenAlpha = opening ? Interpolation.swingOut.apply(openAge) : openAge;
        extraDrawBounds.height = extraTargetHeight * overOpenAlpha;
        // The tray hangs below the row, its top fixed at drawBounds.y.
        extraDrawBounds.y = drawBounds.y - extraDrawBounds.height;
        // A relayout is asked for only when the row sits in a pane that has a scroller.
        if (relayout && parentPane != null && parentPane.parentScroller != null) {
            parentPane.parentScroller.scheduleUiUpdate();
        }
    }

    protected void updateOverscrollAlpha(float overscrollAlpha) {
        modAlpha = overscrollAlpha;
    }

    protected void updateOverscrollSafe(float overscrollAlpha) {
        // Clamped to 0..1, whereas updateOverscrollAlpha keeps the value as given.
        modAlpha = Math.max(0f, Math.min(1f, overscrollAlpha));
    }

    /**
     * True once when a touch that began on the row is released on it. A touch that the scroller
     * has taken as a drag never counts, nor does one outside the scroller's visible area.
     */
    protected boolean checkInput() {
        float x = Gdx.input.getX();
        float y = engine.height - Gdx.input.getY();
        boolean inside = drawBounds.contains(x, y) && (parentPane == null || parentPane.parentScroller == null
                || parentPane.parentScroller.drawBounds.contains(x, y));
        // A touch begun before a gap in polling (a layer above took input) is stale.
        long frame = Gdx.graphics.getFrameId();
        if (frame - lastPollFrame > 1) touchStarted = false;
        lastPollFrame = frame;
        // While the scroller drags, every poll cancels the press, so no click can come from a
        // scroll.
        if (probablyScrolling) {
            cancelTouch();
            return false;
        }
        // A press starts only on the first touched frame inside the row. Dragging out lifts it and
        // dragging back in presses it again.
        if (Gdx.input.justTouched()) {
            touchStarted = inside;
            depressed = inside;
        } else if (Gdx.input.isTouched()) {
            depressed = touchStarted && inside;
        } else if (touchStarted) {
            // The release counts as a click only if the row was still pressed on the last touched
            // frame. The click binds input so lower layers skip this release.
            boolean clicked = depressed;
            touchStarted = false;
            depressed = false;
            if (clicked) engine.bindInput();
            return clicked;
        }
        return false;
    }

    protected void cancelTouch() {
        touchStarted = false;
        depressed = false;
        for (Button b : buttons) {
            b.depressed = false;
            b.setScreenWasTouched(false);
        }
    }

    /** y offset from drawBounds.y that centres one line of the font's current scale. */
    protected float getTextY(BitmapFont font) {
        return drawBounds.height * 0.5f + font.getCapHeight() * 0.5f;
    }

    protected void setParentPane(Pane pane) {
        parentPane = pane;
    }

    protected void setSpacer(float spacer) {
        this.spacer = spacer;
    }

    protected void setIsOnScreen(boolean onScreen) {
        this.onScreen = onScreen;
    }

    protected boolean isOnScreen() {
        return onScreen;
    }

    /**
     * Lays the slide out from the top y and returns where the next slide starts: a full row's
     * height (fullBounds, tray included) below, since a SlideWallPost draws above the top it is given.
     */
    public float layout(float x, float y, float width, float alpha) {
        // An open tray follows its target height, which changes when its content does.
        if (isOpen && !opening && !closing) extraDrawBounds.height = extraTargetHeight;
        updateUi(x, y, width, alpha);
        // Set again because updateUi may have changed the target height or the tray height.
        if (isOpen && !opening && !closing) extraDrawBounds.height = extraTargetHeight;
        // With y 800, a fullBounds height of 200 and spacer 10, the next slide starts at 590.
        return y - fullBounds.height - spacer;
    }

    public boolean isVisibleIn(Rectangle area) {
        Rectangle r = extent();
        // Visible when any vertical part of the row or its tray overlaps the area; horizontal
        // position is not checked.
        return r.y - extraDrawBounds.height < area.y + area.height && r.y + r.height > area.y;
    }

    /** The row without its tray: marginBounds, or drawBounds for a slide that sets no margins. */
    private Rectangle extent() {
        return marginBounds.height > 0f ? marginBounds : drawBounds;
    }

    /** A drag taken by the scroller cancels the press on the row and its buttons. */
    public void setProbablyScrolling(boolean scrolling) {
        // The press is cancelled only when scrolling starts, not on every call while it goes on.
        if (scrolling && !probablyScrolling) cancelTouch();
        probablyScrolling = scrolling;
    }
}
