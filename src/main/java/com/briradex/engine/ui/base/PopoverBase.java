/*
 * Draws a feed event as a card: an avatar square on the left, a darker title band with the
 * creator's name and time ago, and two lines below for the message and what the event is about,
 * with an optional picture at the right. updateUi lays the card out from either a whole rectangle
 * or a pane row's top. render advances the tray, then draws through renderRow, which also runs a
 * popover's life (fade in, wobble, fade out, fold) or a pane row's collapse. Input goes to the
 * close button first, then to the row's own tap.
 */
package com.briradex.engine.ui.base;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.FeatureImage;
import com.briradex.engine.ui.element.Pane;

/**
 * A feed event. It lives either as a row of the feed's Pane, or (inited without a pane and handed
 * to PopoverManager) as a short-lived popover at the top of the screen that fades in, wobbles,
 * and folds away after maxAge. Subclasses name the creator, what the event is about and its
 * picture; PopoverPM names no creator and draws itself.
 */
public class PopoverBase extends SlideBase {
    protected float age;
    protected float alpha;
    protected Rectangle bgBounds = new Rectangle();
    protected Color bgColor = new Color(Color.WHITE);
    protected Button close;
    protected float enlargeRatio = 0.9f;
    protected float extraButtonTargetHeight;
    protected float extraButtonTargetWidth;
    /**
     * Alpha below which a fading popover is drawn as a folding sprite instead of the card.
     */
    protected float foldThreshold = 0.5f;
    protected float maxAge = 6f;
    protected Rectangle messageBounds = new Rectangle();
    protected float messageFontSize;
    protected float paddingTop;
    protected Rectangle picBounds = new Rectangle();
    protected Button settings;
    protected Rectangle titleBounds = new Rectangle();
    protected float titleFontSize;
    protected float tweenTime = 0.4f;
    /**
     * Must stay 1 / tweenTime so alpha runs from 0 to 1 over one tween; change the two together.
     */
    protected float tweenTimeRatio = 1f / 0.4f;
    protected boolean visible;
    protected float wobbleTweenAge;
    /**
     * Scales the wobble after fade-in; starts at 1 and falls by 2.7 per second, so it dies out
     * after about 0.37 s.
     */
    protected float wobbleTweenIntensity;
    protected float xTweener;
    protected float yTweener;

    public String message = "";
    String timeAgo = "";
    long createMillis;
    int feedEventTypeID;
    int feedUserIDOther;
    /**
     * 0 for a full row, 1 once collapsed; the row height is scaled by 1 - collapseAmount.
     */
    float collapseAmount;
    boolean collapsing;

    public PopoverBase(EngineController engine) {
        super(engine);
        titleFontSize = engine.game.assetProvider.fontScaleSmall;
        messageFontSize = engine.game.assetProvider.fontScaleXSmall;
        extraTargetHeight = engine.mindim * 0.16f;

        close = new Button(engine, 0, 0, 1, 1, true);
        close.setTexture(engine.game.assetProvider.xmark);
        close.setColor(new Color(1, 1, 1, 1));
        close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        close.setSound(engine.game.assetProvider.buttonSound);

        settings = new Button(engine, 0, 0, engine.mindim * 0.05f, engine.mindim * 0.05f, true);
        settings.setTexture(engine.game.assetProvider.settings);
        settings.setColor(new Color(1, 1, 1, 1));
        settings.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        settings.setWobbleReact(true);
        settings.setSound(engine.game.assetProvider.buttonSound);
    }

    /**
     * obj is what the event is about (subclasses keep it typed); x, y (top) and width are where a
     * pane row starts, the anchor pane is null for a top-of-screen popover. The tray starts
     * closed whatever isOpen says.
     */
    public void init(Object obj, boolean isOpen, float x, float y, float width, Pane anchor, Color anchorColor, String message) {
        setParentPane(anchor);
        // The given Color object itself is kept, not copied, so it is shared with the caller.
        if (anchorColor != null) bgColor = anchorColor;
        this.message = message == null ? "" : message;
        this.isOpen = false;
        opening = false;
        closing = false;
        openAge = 0;
        collapsing = false;
        collapseAmount = 0;
        alpha = 1;
        xTweener = 0;
        yTweener = 0;
    }

    /** PopoverManager shows it from the start of its life. */
    public void startPopover() {
        visible = true;
        age = 0;
        alpha = 0;
        wobbleTweenAge = 0;
        wobbleTweenIntensity = 1;
    }

    /** PopoverManager drops it once its life is over. */
    public boolean isFinished() {
        return !visible;
    }

    /** Skips to the fade-out, which ends in the fold. */
    protected void closePopover() {
        // Jumps to the start of the fade-out (5.6 s with the defaults); a popover already fading
        // keeps its age, so repeated calls do not restart it.
        if (age < maxAge - tweenTime) age = maxAge - tweenTime;
    }

    /** Shrinks the feed row away, then takes it out of its pane. */
    public void collapse() {
        collapsing = true;
    }

    public void setTimeAgoMessage(String timeAgo) {
        this.timeAgo = timeAgo;
    }

    public String getTimeAgoMessage() {
        return timeAgo;
    }

    public void setCreateMillis(long createMillis) {
        this.createMillis = createMillis;
    }

    public void setFeedEventTypeID(int feedEventTypeID) {
        this.feedEventTypeID = feedEventTypeID;
    }

    public void setFeedUserIDOther(int feedUserIDOther) {
        this.feedUserIDOther = feedUserIDOther;
    }

    protected UserCG getCreator() {
        return null;
    }

    /** The thread name, post or response text the event is about. */
    protected String getAbout() {
        return "";
    }

    protected FeatureImage getAboutImage() {
        return null;
    }

    /**
     * At the top of the screen (PopoverManager) the rectangle is given whole, y being its bottom;
     * in a pane y is the row's top and the last value the scroller's overscroll alpha.
     */
    @Override
    public void updateUi(float x, float y, float width, float heightOrAlpha) {
        if (parentPane == null) {
            drawBounds.set(x, y, width, heightOrAlpha);
            marginBounds.set(drawBounds);
        } else {
            updateOverscrollSafe(heightOrAlpha);
            // Row height shrinks as the row collapses: with mindim 1000 it is 220 at rest and 110
            // halfway.
            float height = engine.mindim * 0.22f * (1f - collapseAmount);
            marginX = width * 0.02f;
            marginY = height * 0.06f;
            marginBounds.set(x, y - height, width, height);
            // drawBounds is the row inset by 2% of width and 6% of height on each side; y is the
            // row's top, so the row extends downward.
            drawBounds.set(x + marginX, y - height + marginY, width - marginX * 2f, height - marginY * 2f);
        }
        bounds.set(drawBounds);

        // The top 30% of the card is the title band; the avatar takes a square of the full height
        // at the left and the background the rest.
        paddingTop = drawBounds.height * 0.3f;
        float pad = drawBounds.width * 0.02f;
        picBounds.set(drawBounds.x, drawBounds.y, drawBounds.height, drawBounds.height);
        bgBounds.set(drawBounds.x + picBounds.width, drawBounds.y, drawBounds.width - picBounds.width, drawBounds.height);
        titleBounds.set(bgBounds.x + pad, bgBounds.y + bgBounds.height - paddingTop, bgBounds.width - pad * 2f, paddingTop);
        messageBounds.set(bgBounds.x + pad, bgBounds.y + pad, bgBounds.width - pad * 2f, bgBounds.height - paddingTop - pad * 2f);

        float closeSize = paddingTop * enlargeRatio * 0.85f;
        // Keeps the button's position and only resizes it; renderRow places it at the top right
        // when there is no pane.
        close.set(close.bounds.x, close.bounds.y, closeSize, closeSize);

        extraButtonTargetWidth = bgBounds.width * 0.5f;
        extraButtonTargetHeight = extraTargetHeight * 0.45f;
        extraTargetBounds.set(bgBounds.x, drawBounds.y - extraTargetHeight, bgBounds.width, extraTargetHeight);
        extraDrawBounds.x = extraTargetBounds.x;
        extraDrawBounds.width = extraTargetBounds.width;
        // While the tray animates, SlideBase sets its height and y; here only a resting tray is
        // snapped fully open or shut.
        if (!opening && !closing) {
            extraDrawBounds.height = isOpen ? extraTargetHeight : 0;
            extraDrawBounds.y = drawBounds.y - extraDrawBounds.height;
        }
        fullBounds.set(marginBounds.x, extraDrawBounds.y, marginBounds.width, marginBounds.height + extraDrawBounds.height);
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        if (opening) updateOpen(delta, true);
        else if (closing) updateClose(delta, true);
        // At the top nobody else lays it out while the tray moves.
        if (parentPane == null) updateUi(drawBounds.x, drawBounds.y, drawBounds.width, drawBounds.height);
        // The base returns no creator, so only subclasses that name one get the card drawn.
        if (getCreator() != null) renderRow(batch, delta);
    }

    void renderRow(SpriteBatch batch, float delta) {
        if (parentPane == null) {
            if (!visible) return;
            age += delta;
            if (age > maxAge) {
                visible = false;
                return;
            }
            // Fade in, then out: with the default 0.4 s tween, age 0.2 gives 0.5 and age 5.8 also
            // gives 0.5.
            alpha = age > maxAge - tweenTime ? tweenTimeRatio * (maxAge - age) : Math.min(1f, tweenTimeRatio * age);
            // Slides the card up by up to 17% of mindim as alpha drops.
            yTweener = (1f - alpha) * engine.mindim * 0.17f;
            // Once the fade-in has clamped alpha to 1, the decaying wobble replaces the slide.
            if (alpha == 1) {
                wobbleTweenAge += delta;
                wobbleTweenIntensity = Math.max(0, wobbleTweenIntensity - 2.7f * delta);
                yTweener = (float) Math.sin(wobbleTweenAge * 9f) * engine.mindim * -0.05f * wobbleTweenIntensity;
            }
            // During the fade-out the card also moves sideways by the same amount, so it leaves
            // diagonally.
            xTweener = age < maxAge - tweenTime ? 0 : yTweener;
            // The last part of the fade-out (alpha 0.5 to 0, the final 0.2 s by default) draws a
            // shrinking fold instead of the card: at alpha 0.25 fold is 0.5, so half size and
            // shifted 40% of the width right.
            if (age >= maxAge - tweenTime && alpha <= foldThreshold) {
                float fold = 1f - alpha / foldThreshold;
                engine.popoverManager.renderFoldingSprite(batch, delta, alpha, xTweener, drawBounds.x + xTweener + drawBounds.width * fold * 0.8f,
                        drawBounds.y + yTweener, drawBounds.width * (1f - fold), drawBounds.height * (1f - fold), fold);
                return;
            }
        } else {
            if (collapsing) {
                // Collapses in a quarter second; each step asks the scroller to lay out again so
                // the rows below move up.
                collapseAmount = Math.min(1f, collapseAmount + delta * 4f);
                parentPane.parentScroller.scheduleUiUpdate();
                if (collapseAmount >= 1f) {
                    parentPane.removeSlide(this);
                    return;
                }
            }
            alpha = modAlpha * (1f - collapseAmount);
        }

        float x = xTweener;
        float y = yTweener;
        batch.setColor(bgColor.r, bgColor.g, bgColor.b, alpha);
        batch.draw(engine.game.assetProvider.pane, bgBounds.x + x, bgBounds.y + y, bgBounds.width, bgBounds.height - paddingTop);
        batch.setColor(bgColor.r * 0.7f, bgColor.g * 0.7f, bgColor.b * 0.7f, alpha);
        batch.draw(engine.game.assetProvider.pane, bgBounds.x + x, bgBounds.y + bgBounds.height - paddingTop + y, bgBounds.width, paddingTop);

        UserCG creator = getCreator();
        batch.setColor(1, 1, 1, alpha);
        // render checks getCreator before calling, so creator is present here; a missing avatar
        // just leaves the square empty.
        if (creator.avatar != null) creator.avatar.render(batch, delta, picBounds.x + x, picBounds.y + y, picBounds.width);

        float textWidth = messageBounds.width;
        FeatureImage image = getAboutImage();
        if (image != null && image.isLoaded) {
            float size = messageBounds.height;
            // The picture keeps its aspect but is capped at 40% of the message width, and the text
            // narrows by its width plus a 3% gap: a 600 by 100 area and a 1.5 aspect give a 150
            // wide picture and 432 for text.
            float imageWidth = Math.min(size * image.getWidthOverHeight(), messageBounds.width * 0.4f);
            image.render(batch, delta, messageBounds.x + messageBounds.width - imageWidth + x, messageBounds.y + y, imageWidth, size, alpha);
            textWidth -= imageWidth + messageBounds.width * 0.03f;
        }

        BitmapFont font = engine.game.assetProvider.fontMain;
        Color fontColor = engine.specializer.darkGreyFontColor;
        float titleY = titleBounds.y + titleBounds.height * 0.5f + y;
        font.getData().setScale(titleFontSize);
        font.setColor(1, 1, 1, alpha);
        String name = creator.username == null ? "" : creator.username;
        // The name is clipped with an ellipsis to 60% of the band, leaving the right side to the
        // time ago.
        font.draw(batch, name, titleBounds.x + x, titleY + font.getCapHeight() * 0.5f, 0, name.length(), titleBounds.width * 0.6f, Align.left, false, "...");
        font.getData().setScale(messageFontSize);
        // At the top the time stops paddingTop short of the right edge, leaving room for the close
        // button.
        font.draw(batch, timeAgo, titleBounds.x + x, titleY + font.getCapHeight() * 0.5f, titleBounds.width - (parentPane == null ? paddingTop : 0), Align.right, false);

        font.setColor(fontColor.r, fontColor.g, fontColor.b, alpha);
        // The message line sits around three quarters of the area's height, the about line around
        // one quarter.
        float line = messageBounds.height * 0.5f;
        font.draw(batch, message, messageBounds.x + x, messageBounds.y + line * 1.5f + font.getCapHeight() * 0.5f + y, 0, message.length(), textWidth, Align.left, false, "...");
        String about = getAbout();
        font.setColor(fontColor.r, fontColor.g, fontColor.b, alpha * 0.65f);
        font.draw(batch, about, messageBounds.x + x, messageBounds.y + line * 0.5f + font.getCapHeight() * 0.5f + y, 0, about.length(), textWidth, Align.left, false, "...");

        if (parentPane == null) {
            close.set(drawBounds.x + drawBounds.width - paddingTop * enlargeRatio + x, drawBounds.y + drawBounds.height - paddingTop * enlargeRatio + y);
            close.renderWithAlpha(batch, delta, alpha);
        }
        batch.setColor(1, 1, 1, 1);
    }

    /**
     * A tap on the popover opens what it is about; at the top the close button dismisses it and
     * touches on it do not reach the layers below.
     */
    @Override
    public void updateInput() {
        if (collapsing) return;
        // The close button is tested first and returns, so the same tap does not also open the
        // event.
        if (parentPane == null && close.checkInput()) {
            closePopover();
            return;
        }
        // Read before checkInput, which binds input itself on a click; read afterwards it would
        // always be bound.
        boolean taken = engine.inputBound;
        if (checkInput() && !taken) onOpenClicked();
        // Holding a touch anywhere on the popover, tray included, keeps it from the screen below.
        if (parentPane == null && Gdx.input.isTouched() && fullBounds.contains(Gdx.input.getX(), engine.height - Gdx.input.getY())) {
            engine.bindInput();
        }
    }

    /** Subclasses open what the event is about; a popover at the top then leaves. */
    @Override
    protected void onOpenClicked() {
        engine.game.assetProvider.playSound(engine.game.assetProvider.buttonSound, engine.game.assetProvider.getDefaultSlideVolume());
        // A pane row stays; a popover at the top goes into its fade-out after the tap.
        if (parentPane == null && getCreator() != null) closePopover();
    }
}
