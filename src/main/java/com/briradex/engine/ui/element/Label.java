/*
 * A text box that lays its string out inside a padded rectangle with a libGDX BitmapFont and fits
 * it by shrinking the font scale. Setters for size, padding, scale limits and content only mark a
 * rescale, which then runs on the next render. The two-argument setContent instead lays out at
 * once and lets the text set the label's height. Render fades the text in from zero alpha after
 * each content change and draws the glyphs and any emoji overlays the engine's emoji painter
 * found. The scale is stored on the font itself, so it is set again before each layout and draw.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.ui.EmojiPainter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Label {

    EngineController engine;
    private BitmapFont font;

    /**
     * bounds is the outer box. paddedBounds is that box inset by sidePadding on both sides,
     * bottomPadding below and topPadding above, and the text is laid out and drawn inside it.
     */
    Rectangle bounds;
    Rectangle paddedBounds;
    String content;
    /**
     * After fitting at the minimum scale this may be a shortened copy of content. content keeps
     * the full text for change checks and emoji lookup.
     */
    String contentToRender;

    GlyphLayout renderGlyphs;
    float fontScale;
    float minFontScale;
    float maxFontScale;
    float renderWidth;
    float renderHeight;
    /**
     * Set only by the two-argument setContent and never cleared here. From then on the height
     * follows the text, and the font is not shrunk to fit a height.
     */
    boolean setsOwnHeight;
    boolean showEmoticons;

    /**
     * Set by any change that affects layout. Only rescaleFont clears it, and only when there is
     * text.
     */
    boolean rescaleScheduled;

    int align;
    Color color;

    float topPadding;
    float sidePadding;
    float bottomPadding;
    float contentSetAlphaFadein; // set to 0 when content is set and goes to 1 over time

    List<EmojiPainter.EmojiDraw> emojiDrawList;

    boolean singleLine;

    /**
     * The last move delta from setPosition, used to shift the existing emoji draws.
     */
    float translateX;
    float translateY;

    public Label(EngineController engine, BitmapFont font, float maxScale) {
        this.engine = engine;

        singleLine = true;

        setColor(Color.WHITE);

        this.font = font;
        content = "";
        contentToRender = "";
        renderGlyphs = new GlyphLayout();
        bounds = new Rectangle(0,0,1,1);
        paddedBounds = new Rectangle(0,0,1,1);

        align = Align.topLeft;

        // Padding scales with engine.mindim. For example, mindim 1000 gives 10 top and side and 5
        // bottom.
        topPadding = 0.01f * engine.mindim;
        sidePadding = 0.01f * engine.mindim;
        bottomPadding = 0.005f * engine.mindim;

        contentSetAlphaFadein = 0f;

        emojiDrawList = new ArrayList<EmojiPainter.EmojiDraw>();

        setShowEmoticons(true);

        // This replaces the white set earlier with transparent white. minFontScale stays 0 until
        // setMinFontScale is called.
        setColor(new Color(1f,1f,1f,0f));

        setMaxFontScale(maxScale);



        reset();
    }

    public void reset() {
        content = "";
        contentToRender = "";
        fontScale = maxFontScale;
        rescaleScheduled = true;
    }

    public void setSize(float w, float h) {
        bounds.width = w;
        bounds.height = h;
        // The padded position is left unchanged. For example, w = 200 with sidePadding 10 gives a
        // padded width of 180.
        paddedBounds.width = w - (sidePadding*2);
        paddedBounds.height = h - topPadding - bottomPadding;
        rescaleScheduled =  true;



    }

    public void setPosition(float x, float y) {
        // The delta must be taken before bounds is overwritten. Moving from x = 50 to x = 80
        // shifts each emoji draw by 30 instead of recomputing it.
        translateX = x - bounds.x;
        translateY = y - bounds.y;
        bounds.x = x;
        bounds.y = y;
        paddedBounds.x = sidePadding + x;
        paddedBounds.y = bottomPadding + y;

        for (EmojiPainter.EmojiDraw drawContent : emojiDrawList) {
            drawContent.translate(translateX, translateY);
        }


    }

    public void setContent(String c) {
        // A changed text schedules a rescale, and one already scheduled stays; the fade-in always
        // restarts.
        if (!content.equals(c)) {
            rescaleScheduled = true;
        }
        content = c;
        contentToRender = c;
        contentSetAlphaFadein = 0f;
    }

    /**
     * The layout runs immediately so that getHeight is valid as soon as this returns. The width is
     * fixed here and the height comes from the wrapped text.
     */
    public synchronized void setContent(String c, float maxWidth) {
        rescaleScheduled = true;
        setsOwnHeight = true;
        content = c;
        contentToRender = c;
        bounds.width = maxWidth;
        paddedBounds.width = maxWidth - (sidePadding*2);
        paddedBounds.x = bounds.x + sidePadding;
        paddedBounds.y = bounds.y + bottomPadding;
        contentSetAlphaFadein = 0f;

        rescaleFont();

    }

    /**
     * Fits the text by shrinking the font in steps of 0.9 from maxFontScale, e.g. 1.0, 0.9, 0.81
     * and so on. Empty content only clears the layout and emoji draws, and leaves rescaleScheduled
     * set, so the check runs again on the next render.
     */
    private void rescaleFont() {
        if (contentToRender.length() >= 1) {
            rescaleScheduled = false;
            fontScale = maxFontScale;
            font.getData().setScale(fontScale);
            // Wrapping is on at paddedBounds.width, so more than one run means the text did not
            // stay on one line.
            renderGlyphs.setText(font, contentToRender, color, paddedBounds.width, align, true );
            float overflowHeight = renderGlyphs.height - paddedBounds.height;
            // scale down the font if we should
            boolean tooManyRuns;
            boolean tooBig;

            if (singleLine) {
                tooManyRuns = renderGlyphs.runs.size > 1;
                int loops = 0;
                while (tooManyRuns) {
                    // Each pass multiplies the scale by 0.9. With max 1 and min 0.5 the scale goes
                    // 1, 0.9, 0.81 and so on to 0.478, which is clamped to 0.5. After that, each
                    // pass cuts three characters while the text is longer than four.
                    fontScale *= 0.9f;
                    if (fontScale < minFontScale) {
                        fontScale = minFontScale;
                        tooBig = true;
                    } else {
                        tooBig = false;
                    }
                    if (tooBig && contentToRender.length() > 4) {
                        // at minimum scale, shorten the string instead
                        contentToRender = contentToRender.substring(0, contentToRender.length() - 3);
                    }
                    font.getData().setScale(fontScale);
                    renderGlyphs.setText(font, contentToRender, color, paddedBounds.width, align, true );
                    tooManyRuns = renderGlyphs.runs.size > 1;
                    loops++;
                    // The cap of 50 passes ends the loop when even shortened text cannot fit.
                    if (loops > 50) {
                        tooManyRuns = false;
                    }
                }
            } else {
                tooBig = overflowHeight > 0;
                int loops = 0;
                // Self-sizing labels skip this loop and grow their height instead.
                while (tooBig && !setsOwnHeight) {
                    fontScale *= 0.9f;
                    if (fontScale < minFontScale) {
                        fontScale = minFontScale;
                        tooBig = true;
                    } else {
                        tooBig = false;
                    }
                    if (tooBig && contentToRender.length() > 4) {
                        // at minimum scale, shorten the string instead
                        contentToRender = contentToRender.substring(0, contentToRender.length() - 3);
                    }
                    font.getData().setScale(fontScale);
                    renderGlyphs.setText(font, contentToRender, color, paddedBounds.width, align, true );
                    overflowHeight = renderGlyphs.height - paddedBounds.height;
                    tooBig = overflowHeight > 0;

                    loops++;
                    if (loops > 50) {
                        tooBig = false;
                    }
                }
            }

            renderWidth =  renderGlyphs.width;
            renderHeight =  renderGlyphs.height;

            // Grows bounds to fit the text and its padding, so callers must read getHeight only after
            // a rescale.
            if (setsOwnHeight) {
                paddedBounds.height = renderHeight;
                bounds.height = renderHeight + topPadding + bottomPadding;
            }
            // The emoji draws are placed from the current glyph layout and padded box, and the
            // painter is given the full content.
            engine.emojiPainter.findEmojis(renderGlyphs, paddedBounds, font, content, emojiDrawList, false);
        } else {
            renderGlyphs.reset();
            emojiDrawList.clear();
        }
    }

    public float getRenderWidth() {
        return renderWidth;
    }

    /**
     * This is synchronized with the two-argument setContent, so a layout is not rebuilt while it
     * is being drawn.
     */
    public synchronized void render(SpriteBatch batch, float delta, float a) {
        if (rescaleScheduled) {
            rescaleFont();
        }
        // At 3.6 per second the fade reaches full alpha after about 0.28 s.
        contentSetAlphaFadein += delta * 3.6f;
        if (contentSetAlphaFadein > 1f) {
            contentSetAlphaFadein = 1f;
        }
        font.getData().setScale(fontScale);
        Iterator<GlyphLayout.GlyphRun> runIterator = renderGlyphs.runs.iterator();
        while (runIterator.hasNext()) {
            GlyphLayout.GlyphRun r = runIterator.next();
            // Each run's alpha is rewritten every frame as the fade multiplied by the caller's
            // alpha a.
            r.color.a = contentSetAlphaFadein * a;
        }
        // The y passed is the top of the padded box, because the layout is drawn downward from
        // there.
        font.draw(batch, renderGlyphs, paddedBounds.x, paddedBounds.y + paddedBounds.height);
        if (showEmoticons) {
            for (EmojiPainter.EmojiDraw drawContent : emojiDrawList) {
                // A failing emoji draw is logged and skipped, and the remaining ones still draw.
                try {
                    drawContent.render(batch, delta, contentSetAlphaFadein * a);
                } catch (Exception e) {
                    SmartLog.log("label error 14123");
                }
            }
        }
    }

    public void renderBg(SpriteBatch batch, float delta, float a) {
        // A black pane at half of a's opacity covers the full bounds, not just the padded area.
        batch.setColor(0f,0f,0f, 0.5f * a);
        batch.draw(engine.game.assetProvider.pane, bounds.x, bounds.y, bounds.width, bounds.height);
    }

    public void renderBgRing(SpriteBatch batch, float delta, Color color, float a) {
        batch.setColor(color.r, color.g, color.b, (0.5f * a) + 0.5f);
        // This draws a square ring with side equal to bounds.width, centred vertically on the box.
        // Its alpha rises from 0.5 to 1 as a goes from 0 to 1.
        batch.draw(engine.game.assetProvider.ring, bounds.x, bounds.y + (bounds.height * 0.5f) - bounds.width * 0.5f, bounds.width, bounds.width);
    }

    public boolean isShowEmoticons() {
        return showEmoticons;
    }

    public void setShowEmoticons(boolean showEmoticons) {
        this.showEmoticons = showEmoticons;
    }

    public void setMinFontScale(float minFontScale) {
        this.minFontScale = minFontScale;
        this.rescaleScheduled = true;
    }

    public void setMaxFontScale(float maxFontScale) {
        this.maxFontScale = maxFontScale;
        this.rescaleScheduled = true;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public void setSingleLine(boolean singleLine) {
        // No rescale is scheduled here, so the change only takes effect at the next rescale.
        this.singleLine = singleLine;
    }

    public int getAlign() {
        return align;
    }

    public void setAlign(int align) {
        // This does not schedule a rescale either. The new alignment is used at the next layout.
        this.align = align;
    }

    public float getHeight() {
        // For self-sizing labels this reflects the most recent rescale.
        return bounds.height;
    }

    public float getWidth() {
        return bounds.width;
    }

    public float getX() {
        return bounds.x;
    }

    public float getY() {
        return bounds.y;
    }

    public void setSidePadding(float sidePadding) {
        // paddedBounds is not recomputed here. It picks up the new padding on the next setSize,
        // setPosition or two-argument setContent.
        this.sidePadding = sidePadding;
        rescaleScheduled = true;
    }

    public float getRenderHeight() {
        return renderHeight;
    }

    public float getTopPadding() {
        return topPadding;
    }

    public float getPaddedHeight() {
        return paddedBounds.height;
    }

}
