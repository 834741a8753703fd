/*
 * Lays out Label instances with the app's main font on the render thread and checks how each mode
 * fits text. A single-line label first shrinks its font scale, then trims characters; a multi-line
 * label keeps its scale and grows in height. Each test saves the shared font's scale and puts it
 * back at the end. Rendering goes to a Mockito SpriteBatch, so only the label's computed glyph
 * runs and emoji draw list are checked.
 */
package com.briradex.engine.ui.element;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.drarora.ChatTestSupport;
import com.drarora.ui.fragments.ChatFragmentTest;
import org.junit.Test;

/** Label's fitting rules, with the app's own font. */
public class LabelTest {
    /**
     * The single-line widths below are fractions of this text's width at scale 1.
     */
    static final String TEXT = "The quick brown fox jumps over the lazy dog again";

    @Test
    public void singleLineShrinksInTenthStepsToTheMinimumThenLosesThreeCharsAtATime() throws Exception {
        ChatTestSupport app = ChatTestSupport.get();
        EngineController engine = app.engine;
        app.run(() -> {
            BitmapFont font = engine.game.assetProvider.fontMain;
            float oldScale = font.getData().scaleX;
            font.getData().setScale(1f);
            // The reference width: the whole text laid out at scale 1.
            float full = new GlyphLayout(font, TEXT).width;

            // fits at 0.9^3 = 0.729 of its width, not at 0.81
            Label shrunk = singleLine(engine, font, full * 0.77f);
            // Starting at 1, each step multiplies the scale by 0.9 and keeps the first that fits,
            // so the full text is still drawn.
            assertEquals(0.729f, shrunk.fontScale, 1e-4f);
            assertEquals(TEXT, shrunk.contentToRender);

            // fits nowhere above the minimum, so it is cut there
            Label cut = singleLine(engine, font, full * 0.3f);
            // 0.5 is the minimum set by singleLine, and even at 0.5 the text needs more than the
            // 0.3 of the width given, so characters go instead.
            assertEquals(0.5f, cut.fontScale, 0f);
            int lost = TEXT.length() - cut.contentToRender.length();
            // Characters come off the end three at a time until the text fits, so the loss is a
            // positive multiple of 3 and what remains is a prefix.
            assertTrue(cut.contentToRender, TEXT.startsWith(cut.contentToRender) && lost > 0 && lost % 3 == 0);
            // The cut text stays on one line.
            assertEquals(1, cut.renderGlyphs.runs.size);
            font.getData().setScale(oldScale);
        });
    }

    @Test
    public void ownHeightLabelGrowsWithItsTextInsteadOfShrinking() throws Exception {
        ChatTestSupport app = ChatTestSupport.get();
        EngineController engine = app.engine;
        app.run(() -> {
            BitmapFont font = engine.game.assetProvider.fontMain;
            float oldScale = font.getData().scaleX, width = engine.mindim * 0.5f;
            Label oneLine = new Label(engine, font, 0.8f);
            oneLine.setSingleLine(false);
            // The yardstick: one short line at the same scale and width.
            oneLine.setContent("Hi", width);
            Label grown = new Label(engine, font, 0.8f);
            grown.setSingleLine(false);
            grown.setContent(TEXT + " " + TEXT, width);
            // Growing keeps the starting scale of 0.8, unlike the single-line shrink.
            assertEquals(0.8f, grown.fontScale, 0f);
            assertEquals(TEXT + " " + TEXT, grown.contentToRender);
            // The doubled text at half of mindim needs more than three one-line heights.
            assertTrue(grown.getHeight() + " vs " + oneLine.getHeight(), grown.getHeight() > 3 * oneLine.getHeight());
            // The height is the padded text height plus the top and bottom padding.
            assertEquals(grown.getPaddedHeight() + grown.topPadding + grown.bottomPadding, grown.getHeight(), 1e-3f);
            // The top of the padded area is at or below the label's top edge.
            assertTrue("the text starts inside the label", grown.paddedBounds.y + grown.getPaddedHeight() <= grown.getY() + grown.getHeight());
            font.getData().setScale(oldScale);
        });
    }

    /** A new size or a cleared text reaches the next render; the heart shows as its image, the mask face as none. */
    @Test
    public void laterChangesReachTheNextRenderAndEmojiCodesFindTheirImages() throws Exception {
        ChatTestSupport app = ChatTestSupport.get();
        EngineController engine = app.engine;
        app.run(() -> {
            BitmapFont font = engine.game.assetProvider.fontMain;
            float oldScale = font.getData().scaleX;
            SpriteBatch batch = mock(SpriteBatch.class);
            Label label = new Label(engine, font, 0.8f);
            label.setSingleLine(false);
            // Ten times mindim is wide enough for the text and the heart on one line.
            label.setSize(engine.mindim * 10f, engine.mindim);
            label.setContent(TEXT + " \u2665");
            label.render(batch, 0f, 1f);
            assertEquals(1, label.renderGlyphs.runs.size);
            // ChatFragmentTest.get reads the draw entry's region field, which must be the asset
            // provider's heart image.
            assertEquals(engine.game.assetProvider.eHeart, ChatFragmentTest.get(label.emojiDrawList.get(0), "region"));

            // A width of 0.3 of mindim is too narrow for the text on one line.
            label.setSize(engine.mindim * 0.3f, engine.mindim);
            label.setContent(TEXT + " \u2665");
            label.render(batch, 0f, 1f);
            assertTrue("wrapped to the new width", label.renderGlyphs.runs.size > 1);

            label.setContent("\uD83D\uDE37");
            label.render(batch, 0f, 1f);
            assertEquals("no image for the mask face", 0, label.emojiDrawList.size());
            // An empty text renders no runs.
            label.setContent("");
            label.render(batch, 0f, 1f);
            assertEquals(0, label.renderGlyphs.runs.size);

            label.setContent(TEXT + " \u2665");
            label.render(batch, 0f, 1f);
            // reset clears both the glyph runs and the emoji list before the next render.
            label.reset();
            label.render(batch, 0f, 1f);
            assertEquals(0, label.renderGlyphs.runs.size + label.emojiDrawList.size());
            font.getData().setScale(oldScale);
        });
    }

    /** Laid out at once; the padded width is the given one. */
    static Label singleLine(EngineController engine, BitmapFont font, float paddedWidth) {
        Label label = new Label(engine, font, 1f);
        label.setMinFontScale(0.5f);
        // Passing a width lays the label out at once; the two side paddings are added so that the
        // text area is exactly paddedWidth.
        label.setContent(TEXT, paddedWidth + label.sidePadding * 2f);
        return label;
    }
}
