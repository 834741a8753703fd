package com.briradex.engine.ui;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;

import java.util.ArrayList;
import java.util.List;

/**
 * Paints emoji images over text. The font has blank glyphs reserved for every code unit of every
 * emoji code (AssetProvider.reserveGlyph), so a layout leaves room for them; findEmojis finds
 * those glyph sequences in a layout and says where to draw each image.
 */
public class EmojiPainter {
    public Emoji defaultEmoji;
    List<Emoji> emojiList = new ArrayList<>();

    public static class Emoji {
        String code;
        TextureRegion region;
        List<String> acceptedCodes = new ArrayList<>();

        public String getCode() {
            return code;
        }

        public TextureRegion getRegion() {
            return region;
        }
    }

    /** One emoji image at an absolute place on screen. */
    public static class EmojiDraw {
        TextureRegion region;
        Rectangle bounds = new Rectangle();

        /** Draws in a begun batch, leaving the batch colour as it was. */
        public void render(SpriteBatch batch, float delta, float alpha) {
            // With no region nothing is drawn and the batch colour is untouched.
            if (region == null) return;
            float oldColor = batch.getPackedColor();
            // The alpha tint would otherwise carry into every later draw in the batch, hence the
            // restore below.
            batch.setColor(1f, 1f, 1f, alpha);
            batch.draw(region, bounds.x, bounds.y, bounds.width, bounds.height);
            batch.setPackedColor(oldColor);
        }

        public void translate(float dx, float dy) {
            bounds.x += dx;
            bounds.y += dy;
        }
    }

    /**
     * The code becomes its own first accepted code. match tries emojis in submission order, so an
     * earlier emoji wins when codes overlap.
     */
    public Emoji submitAsset(TextureRegion region, String code) {
        Emoji emoji = new Emoji();
        emoji.code = code;
        emoji.region = region;
        emoji.acceptedCodes.add(code);
        emojiList.add(emoji);
        return emoji;
    }

    /** Text containing the alternative code shows the same image. */
    public void registerEmojiExtraAcceptor(Emoji emoji, String code) {
        emoji.acceptedCodes.add(code);
    }

    public List<Emoji> getEmojiList() {
        return emojiList;
    }

    /**
     * Fills out with one draw per emoji in the layout. The layout must have been made with the
     * font at its current scale, and be drawn with its top-left at (area.x, area.y + area.height),
     * as BitmapFont.draw takes it. Unless append is set, out is emptied first.
     */
    public void findEmojis(GlyphLayout layout, Rectangle area, BitmapFont font, String text, List<EmojiDraw> out, boolean append) {
        if (!append) out.clear();
        if (text == null || text.length() == 0) return;
        BitmapFont.BitmapFontData data = font.getData();
        // The image side scales with the font, e.g. scaleX 0.5 gives a 49-unit square.
        float size = 98f * data.scaleX;
        float top = area.y + area.height;
        for (GlyphLayout.GlyphRun run : layout.runs) {
            float x = area.x + run.x;
            // BitmapFont.draw puts the first baseline one cap height below the top.
            float baseline = top + run.y - data.capHeight;
            for (int i = 0; i < run.glyphs.size; i++) {
                // The first xAdvances entry is the run's start offset, so after adding entry i, x
                // is the left edge of glyph i.
                x += run.xAdvances.get(i);
                Emoji emoji = match(run, i);
                if (emoji == null) continue;
                EmojiDraw draw = new EmojiDraw();
                draw.region = emoji.region;
                // The square is centred vertically on the middle of the cap height above the
                // baseline.
                draw.bounds.set(x, baseline + data.capHeight * 0.5f - size * 0.5f, size, size);
                out.add(draw);
            }
        }
    }

    private Emoji match(GlyphLayout.GlyphRun run, int start) {
        for (Emoji emoji : emojiList) {
            for (String code : emoji.acceptedCodes) {
                // A code longer than what is left of the run cannot match here; a code never spans
                // two runs.
                if (start + code.length() > run.glyphs.size) continue;
                int k = 0;
                while (k < code.length() && run.glyphs.get(start + k).id == code.charAt(k)) k++;
                if (k == code.length()) return emoji;
            }
        }
        return null;
    }
}
