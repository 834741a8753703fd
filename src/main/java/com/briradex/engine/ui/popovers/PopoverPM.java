/*
 * Shows one private message as a timed popover: the sender's username as the title, the message
 * body clipped to its own box, the sender's avatar in a square on the left, and two extra buttons
 * labelled "Report" and "Settings", each with an icon. init casts the incoming object to the
 * message, picks colours, then builds the buttons in initExtra. updateUi lays out every box from
 * drawBounds and places the buttons and icons that initExtra created, so initExtra must run first.
 * render drives an age-based fade in, hold and fade out, and switches to a folding sprite near the
 * end; updateInput toggles the open state and handles the two buttons.
 */
package com.briradex.engine.ui.popovers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.drarora.ui.fragments.ReportFragment;
import com.briradex.engine.EngineController;
import com.briradex.engine.network.PrivateMessage;
import com.briradex.engine.ui.base.PopoverBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Pane;

public class PopoverPM extends PopoverBase {
    /**
     * Set only in init; render, onOpenClicked and updateInput all call getFromUser() on it, so
     * init must run before any of them.
     */
    PrivateMessage message;
    Sprite reportSprite;
    Sprite settingsSprite;
    /**
     * Colours the button labels at openAlpha and the title and body at alpha.
     */
    Color fontColor;

    public PopoverPM(EngineController controller) {
        super(controller);
    }

    @Override
    public void init(Object obj, boolean isOpen, float circleX, float circleY, float circleWH, Pane anchor, Color anchorColor, String anchorId) {
        super.init(obj, isOpen, circleX, circleY, circleWH, anchor, anchorColor, anchorId);
        // Throws ClassCastException if obj is not a PrivateMessage.
        message = (PrivateMessage)obj;
        bgColor = engine.specializer.popoverPrivateMessageColor;
        fontColor = engine.specializer.darkGreyFontColor;

        initExtra();
    }

    @Override
    public void initExtra() {
        // Gap between a button's label and its icon, 2.8% of engine.mindim; for example, a mindim
        // of 1000 gives 28.
        float padding = engine.mindim * 0.028f;

        // Both buttons start with the same rectangle, because updateUi later stacks the Settings
        // button half of extraDrawBounds' height above the Report button.
        extraButtonBR = new Button(engine, extraDrawBounds.x + extraDrawBounds.width * 0.02f, extraDrawBounds.y + extraDrawBounds.height * 0.52f,
                extraDrawBounds.width * 0.47f, extraDrawBounds.height * 0.3f, false);
        extraButtonBR.setTexture(engine.game.assetProvider.buttonRightBubble);
        extraButtonBR.setColor(new Color(1, 1, 1, 1));
        extraButtonBR.setColorDepressed(new Color(0.8f, 0.8f, 0.8f, 0.8f));
        extraButtonBR.setWobbleReact(true);
        extraButtonBR.setLabel("Report");
        extraButtonBR.setTextIconPadding(padding);
        extraButtonBR.setTextAlignment(Align.left | Align.top);
        extraButtonBR.setSound(engine.game.assetProvider.buttonSound);

        extraButtonTR = new Button(engine, extraDrawBounds.x + extraDrawBounds.width * 0.02f, extraDrawBounds.y + extraDrawBounds.height * 0.52f,
                extraDrawBounds.width * 0.47f, extraDrawBounds.height * 0.3f, false);
        extraButtonTR.setTexture(engine.game.assetProvider.buttonRightBubble);
        extraButtonTR.setColor(new Color(1, 1, 1, 1));
        extraButtonTR.setColorDepressed(new Color(0.8f, 0.8f, 0.8f, 0.8f));
        extraButtonTR.setWobbleReact(true);
        extraButtonTR.setLabel("Settings");
        extraButtonTR.setTextIconPadding(padding);
        extraButtonTR.setTextAlignment(Align.left | Align.top);
        extraButtonTR.setSound(engine.game.assetProvider.buttonSound);

        // The icons are plain sprites, not part of the buttons; render draws them after the
        // buttons so they sit on top.
        settingsSprite = new Sprite(engine.game.assetProvider.settings);
        reportSprite = new Sprite(engine.game.assetProvider.report);
        // render and PopoverBase walk this list, so a button left out of it is neither drawn nor
        // given its text.
        buttons.add(extraButtonBR);
        buttons.add(extraButtonTR);
    }

    @Override
    public void updateUi(float x, float y, float width, float height) {
        super.updateUi(x, y, width, height);
        // The top quarter of the height holds the title band and the darker header strip.
        paddingTop = drawBounds.height * 0.25f;
        float inputBuff = drawBounds.width * 0.02f;

        /* calculate needed text dimensions */
        float botBuffer = drawBounds.width * 0.00f;
        float topBuffer = drawBounds.width * 0.00f;
        // Both buffers are zero, so the picture is a square whose side is the full height: at
        // 400x100 it is 100x100 on the left and the background is 300 wide.
        float imgBoxDim = drawBounds.height - botBuffer - topBuffer;
        picBounds.set(drawBounds.x + botBuffer, drawBounds.y + topBuffer, imgBoxDim, imgBoxDim);
        bgBounds.set(drawBounds.x + picBounds.width, drawBounds.y, drawBounds.width - picBounds.width, drawBounds.height);
        float titleHeight = paddingTop;
        float msgHeight = drawBounds.height * 0.92f - paddingTop;
        // The width takes off the picture and four inputBuff, and the box starts three inputBuff
        // into the background, leaving one on the right; at width 400, inputBuff is 8 and msgWidth
        // is 268.
        float msgWidth = drawBounds.width - imgBoxDim - 4f*inputBuff;
        float messageY = drawBounds.y + drawBounds.height * 0.02f;
        messageBounds.set(bgBounds.x + inputBuff + 2f*inputBuff, messageY, msgWidth, msgHeight);

        float titleY = drawBounds.y + drawBounds.height * 0.95f - titleHeight;
        titleBounds.set(bgBounds.x + inputBuff + 2 * inputBuff, titleY, msgWidth, titleHeight);

        // Heights are scaled by openAlpha, so the buttons grow from zero height as the popover
        // opens.
        extraButtonBR.set(extraDrawBounds.x, extraDrawBounds.y, extraButtonTargetWidth, extraButtonTargetHeight * openAlpha);
        extraButtonTR.set(extraDrawBounds.x, extraDrawBounds.y + extraDrawBounds.height * 0.5f, extraButtonTargetWidth, extraButtonTargetHeight * openAlpha);

        // Each icon is a square half the button's height, placed at 76% of the button's width; the
        // 25% offset centres it vertically.
        settingsSprite.setSize(extraButtonTR.drawBounds.height * 0.5f, extraButtonTR.drawBounds.height * 0.5f);
        settingsSprite.setPosition(extraButtonTR.drawBounds.x + extraButtonTR.drawBounds.width * 0.76f, extraButtonTR.drawBounds.y + extraButtonTR.drawBounds.height * 0.25f);

        reportSprite.setSize(extraButtonBR.drawBounds.height * 0.5f, extraButtonBR.drawBounds.height * 0.5f);
        reportSprite.setPosition(extraButtonBR.drawBounds.x + extraButtonBR.drawBounds.width * 0.76f, extraButtonBR.drawBounds.y + extraButtonBR.drawBounds.height * 0.25f);

    }


    @Override
    public void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);
        if(visible) {
            /* Main Controller Lifecycle */
            age += delta;

            // if age has exceeded absolute max age
            if(age > maxAge) {
                // Once past maxAge nothing more is drawn, and nothing in this class sets visible
                // back.
                visible = false;
            }
            else {

                // Fade out over the last tweenTime seconds and fade in over the first, with alpha
                // proportional to the time left or the time elapsed.
                if (age > maxAge - tweenTime) {
                    alpha = tweenTimeRatio * (maxAge - age);

                } else if (age < tweenTime) {
                    alpha = tweenTimeRatio * age;
                } else {
                    alpha = 1;
                }

                // Slide offset: 0.17 of mindim at alpha 0, down to zero at alpha 1.
                yTweener = (1f - alpha) * engine.mindim * 0.17f;

                // alpha is set to exactly 1 in the hold phase, so the wobble runs there: a 9 rad/s
                // sine whose amplitude decays at 2.7 per second, so an intensity of 1 dies out in
                // about 0.37 s.
                if (alpha == 1) {
                    float freq = 9f;
                    wobbleTweenAge += delta;
                    wobbleTweenIntensity -= 2.7f * delta;
                    if(wobbleTweenIntensity < 0){
                        wobbleTweenIntensity = 0;
                    }
                    yTweener = (float) Math.sin(wobbleTweenAge * freq) * engine.mindim * -0.05f * wobbleTweenIntensity;
                }

                // The horizontal offset only applies during fade out, so the popover slides
                // diagonally as it leaves and only vertically otherwise.
                xTweener = yTweener;
                if(age < maxAge - tweenTime) {
                    xTweener = 0;
                }

                // The full popover is drawn until fade out drops alpha to foldThreshold; after
                // that the folding sprite takes its place.
                if (age < maxAge - tweenTime || alpha > foldThreshold) {

                    // draw background shadow
                    batch.setColor(0, 0, 0, alpha * 0.5f);
                    batch.draw(engine.game.assetProvider.tabbedFragShadow, drawBounds.x + xTweener, drawBounds.y + yTweener - engine.mindim * 0.04f, drawBounds.width, engine.mindim * 0.04f);

                    // draw background, bottom half
                    batch.setColor(bgColor.r, bgColor.g, bgColor.b, alpha);
                    // The body fill stops paddingTop short of the top, and the header strip above
                    // it is drawn at 70% brightness.
                    batch.draw(engine.game.assetProvider.pane, bgBounds.x + xTweener, bgBounds.y + yTweener, bgBounds.width, bgBounds.height - paddingTop);

                    // draw background, top half a bit darker
                    batch.setColor(bgColor.r * 0.7f, bgColor.g * 0.7f, bgColor.b * 0.7f, alpha);
                    batch.draw(engine.game.assetProvider.pane, bgBounds.x + xTweener, bgBounds.y + bgBounds.height - paddingTop + yTweener, bgBounds.width, paddingTop);

                    // shading for top half
                    batch.setColor(1, 1, 1, 0.15f * alpha);
                    batch.draw(engine.game.assetProvider.crescent, bgBounds.x + xTweener, bgBounds.y + bgBounds.height - paddingTop * 0.5f + yTweener, bgBounds.width, paddingTop * 0.5f);

                    batch.setColor(1, 1, 1, alpha);

                    // The buttons and icons appear only while open or animating, and fade with
                    // openAlpha rather than alpha.
                    if (isOpen || opening || closing) {
                        engine.game.assetProvider.fontMain.setColor(fontColor.r, fontColor.g, fontColor.b, openAlpha);
                        for (Button button : buttons) {
                            button.render(batch, delta);

                            /* Display button text */
                            button.renderText(batch, engine.game.assetProvider.fontMain, 0.65f, engine.game.assetProvider.fontScaleXSmall);
                        }

                        settingsSprite.draw(batch, openAlpha);
                        reportSprite.draw(batch, openAlpha);

                    }

                    // render close button on right side
                    if (close != null) {
                        // The close and settings positions are recomputed every frame so they
                        // follow the tween offsets.
                        close.set(drawBounds.x + drawBounds.width - paddingTop * enlargeRatio + xTweener, drawBounds.y + drawBounds.height - paddingTop * enlargeRatio + yTweener);
                        close.render(batch, delta);
                    }

                    // render settings button on right side
                    if (settings != null) {
                        settings.set(drawBounds.x + drawBounds.width - settings.drawBounds.getWidth() * 2.8f + xTweener, drawBounds.y + drawBounds.height * 0.08f + yTweener);
                        settings.render(batch, delta);
                    }

                    batch.setColor(1, 1, 1, alpha);

                    /* Render text onto fragment */
                    engine.game.assetProvider.fontMain.setColor(fontColor.r, fontColor.g, fontColor.b, alpha);

                    // render the title
                    engine.game.assetProvider.fontMain.getData().setScale(titleFontSize);
                    // setScale changes the shared font data, so the title scale must be set before
                    // this draw and the message scale after it.
                    engine.game.assetProvider.fontMain.draw(batch, message.getFromUser().username, titleBounds.x + xTweener, titleBounds.y + titleBounds.height + yTweener, titleBounds.width, Align.left, true);

                    // cut off rest of frag by batch scissor
                    batch.flush();
                    // The flush before enabling the scissor keeps earlier queued draws from being
                    // clipped; the flush before disabling it makes the body text draw while
                    // clipping is still on.
                    Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
                    // glScissor takes whole window pixels, so the casts truncate the box's edges.
                    Gdx.gl.glScissor((int) (messageBounds.x + xTweener), (int) (messageBounds.y + yTweener), (int) messageBounds.width, (int) messageBounds.height);


                    // render the message
                    engine.game.assetProvider.fontMain.getData().setScale(messageFontSize);
                    engine.game.assetProvider.fontMain.draw(batch, message.getMessage(), messageBounds.x + xTweener, messageBounds.y + messageBounds.height * 0.98f + yTweener, messageBounds.width, Align.left, true);
                    batch.flush();

                    Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);

                    // The avatar is optional; without it the square stays empty.
                    if (message.getFromUser().avatar != null) {
                        message.getFromUser().avatar.render(batch, delta, picBounds.x + xTweener, picBounds.y + yTweener, picBounds.width);
                    }
                } else {
                    // Runs from 0 at alpha equal to foldThreshold up to 1 at alpha 0; with a
                    // threshold of 0.5 and alpha 0.25 it is 0.5, so the sprite is half size and
                    // pushed right by 0.8 or 1.6 widths times 0.5.
                    float thresholdedAlpha = 1f - alpha / foldThreshold;
                    if (engine.landscape) {
                        xTweener += drawBounds.width * thresholdedAlpha * 1.6f;
                    }
                    else {
                        xTweener += drawBounds.width * thresholdedAlpha * 0.8f;
                    }

                    engine.popoverManager.renderFoldingSprite(batch, delta, alpha, xTweener, drawBounds.x + xTweener, drawBounds.y + yTweener,
                            drawBounds.width * (1f-thresholdedAlpha), drawBounds.height * (1f-thresholdedAlpha), thresholdedAlpha);
                }
            }
        }
    }

    @Override
    public void onOpenClicked() {
        super.onOpenClicked();
        // Opens the sender's thread by user id, then dismisses this popover.
        engine.game.openPMThread(message.getFromUser().id);
        closePopover();
    }

    @Override
    public void updateInput() {

        /* Only check for user input if it's in the gesture window */
        if (age < maxAge - tweenTime || alpha > foldThreshold) {
            // Toggling the open state resets age to tweenTime, restarting the hold phase so the
            // popover stays fully shown.
            if (settings.checkInputWide(4.6f, 1.7f)) {
                if (isOpen) {
                    close();
                }
                else {
                    open();
                }

                age = tweenTime;

            }
            if (isOpen) {
                // Report focuses the sender, sets the report target to USER and opens the report
                // fragment; setting age to maxAge - tweenTime starts the fade out at once.
                if (extraButtonBR.checkInput()) {
                    engine.state.setFocusUser(message.getFromUser());
                    engine.transitionManager.setReportTarget(ReportFragment.ReportTarget.USER);
                    engine.game.openFragment(EngineController.FragmentStateType.REPORT, true);
                    age = maxAge - tweenTime;
                    close();
                }
                // Settings only closes the popover and starts the same fade out.
                if (extraButtonTR.checkInput()) {
                    age = maxAge - tweenTime;
                    close();
                }
            }
        }

        // Runs even outside the gesture window, after this class has handled its own buttons.
        super.updateInput();
    }
}
