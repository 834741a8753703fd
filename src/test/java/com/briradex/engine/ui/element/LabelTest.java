package com.briradex.engine.ui.element;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.briradex.engine.EngineController;
import com.drarora.ChatTestSupport;
import org.junit.Test;

/** Label's fitting rules, with the app's own font. */
public class LabelTest {
    static final String TEXT = "The quick brown fox jumps over the lazy dog again";

    @Test
    public void singleLineShrinksInTenthStepsToTheMinimumThenLosesThreeCharsAtATime() throws Exception {
        ChatTestSupport app = ChatTestSupport.get();
        EngineController engine = app.engine;
        app.run(() -> {
            BitmapFont font = engine.game.assetProvider.fontMain;
            float oldScale = font.getData().scaleX;
            font.getData().setScale(1f);
            float full = new GlyphLayout(font, TEXT).width;

            // fits at 0.9^3 = 0.729 of its width, not at 0.81
            Label shrunk = singleLine(engine, font, full * 0.77f);
            assertEquals(0.729f, shrunk.fontScale, 1e-4f);
            assertEquals(TEXT, shrunk.contentToRender);

            // fits nowhere above the minimum, so it is cut there
            Label cut = singleLine(engine, font, full * 0.3f);
            assertEquals(0.5f, cut.fontScale, 0f);
            int lost = TEXT.length() - cut.contentToRender.length();
            assertTrue(cut.contentToRender, TEXT.startsWith(cut.contentToRender) && lost > 0 && lost % 3 == 0);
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
            oneLine.setContent("Hi", width);
            Label grown = new Label(engine, font, 0.8f);
            grown.setSingleLine(false);
            grown.setContent(TEXT + " " + TEXT, width);
            assertEquals(0.8f, grown.fontScale, 0f);
            assertEquals(TEXT + " " + TEXT, grown.contentToRender);
            assertTrue(grown.getHeight() + " vs " + oneLine.getHeight(), grown.getHeight() > 3 * oneLine.getHeight());
            assertEquals(grown.getHeight() + grown.topPadding + grown.bottomPadding, grown.getPaddedHeight(), 1e-3f);
            font.getData().setScale(oldScale);
        });
    }

    /** Laid out at once; the padded width is the given one. */
    static Label singleLine(EngineController engine, BitmapFont font, float paddedWidth) {
        Label label = new Label(engine, font, 1f);
        label.setMinFontScale(0.5f);
        label.setContent(TEXT, paddedWidth + label.sidePadding * 2f);
        return label;
    }
}
