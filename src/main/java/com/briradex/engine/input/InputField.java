package com.briradex.engine.input;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.EmojiPainter;

import java.util.ArrayList;
import java.util.List;

/**
 * A text field fed by MyInputProcessor's buffer while it has focus. Its InputMenu (submit, emoji
 * panel, trash) floats above it while focused. Text wraps; an expandable field grows upward.
 */
public class InputField {
    EngineController engine;
    InputMenu menu;
    public Rectangle bounds = new Rectangle();
    public boolean hasFocus;
    String content = "";
    String placeholder = "";
    int maxChars = 500;
    float baseHeight;
    float maxHeight;
    float fontScale;
    float topPadding;
    Color normalFontColor = new Color(Color.WHITE);
    Color placeholderFontColor = new Color(1f, 1f, 1f, 0.5f);
    TextureRegion background;
    boolean useShapeBackground;
    boolean submitFired;
    float cursorAge;
    GlyphLayout glyphs = new GlyphLayout();
    Rectangle textArea = new Rectangle();
    List<EmojiPainter.EmojiDraw> emojiDraws = new ArrayList<>();

    public InputField(EngineController engine) {
        this.engine = engine;
        // The default top padding is 2% of the smaller screen side. setTopPadding() overrides it.
        topPadding = engine.mindim * 0.02f;
        menu = new InputMenu(engine, this);
    }

    public void set(float x, float y, float width, float height) {
        bounds.set(x, y, width, height);
        baseHeight = height;
        menu.updateBounds(x, y, width, height);
    }

    public void setY(float y) {
        bounds.y = y;
    }

    /**
     * A tap on the field focuses it; a tap elsewhere (not on the menu) drops the focus unless
     * stayFocused. Returns true when the text or the focus changed.
     */
    public boolean updateInput(float delta, boolean stayFocused) {
        boolean changed = false;
        float x = Gdx.input.getX();
        // Input y runs downward from the top, so it is flipped to match bounds. E.g. height 800
        // and touch y 100 give 700.
        float y = engine.height - Gdx.input.getY();
        // isTouched() also covers a held finger, so a press that stays on the emoji panel keeps
        // counting.
        boolean touched = Gdx.input.justTouched() || Gdx.input.isTouched();
        // The menu and the emoji panel lie outside the field, so touches on them are bound here.
        if (hasFocus && (menu.updateInput(delta) || (touched && menu.emojiMenuOpen && menu.emojiBounds.contains(x, y)))) {
            engine.bindInput();
        } else if (Gdx.input.justTouched()) {
            if (bounds.contains(x, y)) {
                if (!hasFocus) {
                    giveFocus();
                    changed = true;
                }
                engine.bindInput();
            } else if (hasFocus && !stayFocused) {
                removeFocus(false);
                changed = true;
            }
        }
        if (hasFocus) {
            MyInputProcessor input = engine.inputProcessor;
            // The LWJGL3 backend types no char for Ctrl+V, so the processor's own paste never runs.
            if ((Gdx.input.isKeyPressed(Input.Keys.CONTROL_LEFT) || Gdx.input.isKeyPressed(Input.Keys.CONTROL_RIGHT))
                    && Gdx.input.isKeyJustPressed(Input.Keys.V) && Gdx.app.getClipboard().getContents() != null) {
                input.addToBuffer(Gdx.app.getClipboard().getContents());
            }
            String typed = input.getBuffer();
            // A Backspace read in the same frame as typed text is taken as typed after it.
            if (typed.length() > 0) {
                // setContent() cuts at maxChars, so anything typed past the limit is lost. E.g.
                // 498 chars plus 5 typed keeps 500.
                setContent(content + typed);
                changed = true;
            }
            // At most one character or emoji is deleted per frame, because the deletion flag is a
            // single boolean.
            if (input.getDeletion() && content.length() > 0) {
                deleteLast();
                changed = true;
            }
            // Enter only raises the flag; the caller collects it with wasSubmitFired().
            if (Gdx.input.isKeyJustPressed(Input.Keys.ENTER)) submitFired = true;
        }
        return changed;
    }

    /** An emoji code at the end goes as a whole, else one character (both halves of a pair). */
    private void deleteLast() {
        // The first matching code in list order wins, so a code that ends with a shorter code must
        // come before it in the list.
        for (EmojiPainter.Emoji emoji : engine.emojiPainter.getEmojiList()) {
            if (content.endsWith(emoji.getCode())) {
                content = content.substring(0, content.length() - emoji.getCode().length());
                return;
            }
        }
        // Callers make sure content is non-empty, since offsetByCodePoints throws on "". Stepping
        // back one code point drops a pair whole, e.g. length 5 ending in a pair becomes 3.
        content = content.substring(0, content.offsetByCodePoints(content.length(), -1));
    }

    /** True once after Enter or the menu's submit. */
    public boolean wasSubmitFired() {
        boolean fired = submitFired;
        submitFired = false;
        return fired;
    }

    void onMenuSubmitPressed() {
        submitFired = true;
    }

    /** Text typed while the field had no focus is dropped, not inserted now. */
    public void giveFocus() {
        // An already focused field returns here and keeps its pending input.
        if (hasFocus) return;
        // Both calls are made only for their effect of clearing input; their results are ignored.
        engine.inputProcessor.getBuffer();
        engine.inputProcessor.getDeletion();
        hasFocus = true;
        cursorAge = 0f;
        Gdx.input.setOnscreenKeyboardVisible(true);
    }

    public void removeFocus(boolean clearContent) {
        hasFocus = false;
        menu.closeEmojiMenu();
        // Without clearContent the text stays for the next focus.
        if (clearContent) content = "";
        Gdx.input.setOnscreenKeyboardVisible(false);
    }

    public boolean isHasFocus() {
        return hasFocus;
    }

    /** Draws inside a begun batch: background, wrapped text (its end if it does not fit), emojis, cursor, menu. */
    public void render(SpriteBatch batch, BitmapFont font, float delta) {
        cursorAge += delta;
        float pad = engine.mindim * 0.02f;
        float width = bounds.width - pad * 2f;
        boolean empty = content.length() == 0;
        String text = empty ? placeholder : content;
        Color color = empty ? placeholderFontColor : normalFontColor;
        // A fontScale left at 0 falls back to the small scale.
        font.getData().setScale(fontScale > 0f ? fontScale : engine.game.assetProvider.fontScaleSmall);
        glyphs.setText(font, text, color, width, Align.left, true);
        if (maxHeight > 0f) {
            // The height grows with the text but stays between the set height and maxHeight. E.g.
            // base 60, max 200, text 150, topPadding 10 and pad 10 give 180.
            bounds.height = Math.max(baseHeight, Math.min(maxHeight, glyphs.height + topPadding + pad * 2f));
        }
        float available = bounds.height - topPadding - pad;
        // Each pass drops about an eighth of the text from the front, at least one char, so the
        // end stays visible. E.g. 80 chars lose 10. A single char is kept even if it still does
        // not fit.
        while (glyphs.height > available && text.length() > 1) {
            text = text.substring(Math.max(1, text.length() / 8));
            // A cut between the halves of a surrogate pair would leave a lone low half, so that
            // half is dropped.
            if (Character.isLowSurrogate(text.charAt(0))) text = text.substring(1);
            glyphs.setText(font, text, color, width, Align.left, true);
        }

        if (useShapeBackground) {
            engine.shapeHelper.drawRoundedRect(batch, 0.1f, 0.12f, 0.15f, 0.85f, bounds.x, bounds.y, bounds.width, bounds.height, engine.mindim * 0.02f, 1f);
        } else if (background != null) {
            batch.setColor(0.12f, 0.14f, 0.17f, 0.9f);
            batch.draw(background, bounds.x, bounds.y, bounds.width, bounds.height);
        }
        float top = bounds.y + bounds.height - topPadding;
        font.draw(batch, glyphs, bounds.x + pad, top);
        textArea.set(bounds.x + pad, bounds.y, width, top - bounds.y);
        // The possibly trimmed text is passed so that emoji positions match the glyphs drawn.
        engine.emojiPainter.findEmojis(glyphs, textArea, font, text, emojiDraws, false);
        for (EmojiPainter.EmojiDraw draw : emojiDraws) {
            draw.render(batch, delta, color.a);
        }

        // The cursor blinks on a one-second cycle: it shows for the first half of each second
        // after focus.
        if (hasFocus && cursorAge % 1f < 0.5f) {
            float capHeight = font.getCapHeight();
            float cursorX = bounds.x + pad;
            float baseline = top - capHeight;
            // The cursor follows the last glyph run, which is the end of the last line. Empty text
            // puts it at the start.
            if (!empty && glyphs.runs.size > 0) {
                GlyphLayout.GlyphRun run = glyphs.runs.peek();
                cursorX += run.x + run.width;
                baseline += run.y;
            }
            batch.setColor(normalFontColor);
            batch.draw(engine.game.assetProvider.cursor, cursorX, baseline - capHeight * 0.2f, engine.mindim * 0.006f, capHeight * 1.4f);
        }
        // The batch colour is reset so the menu and later draws are not tinted.
        batch.setColor(Color.WHITE);
        menu.render(batch, delta);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        if (content == null) content = "";
        if (content.length() > maxChars) content = content.substring(0, maxChars);
        this.content = content;
    }

    public void setPlaceholderContent(String placeholder) {
        this.placeholder = placeholder;
    }

    public void setMaxChars(int maxChars) {
        this.maxChars = maxChars;
    }

    /** The field then grows upward with its text, up to this height. */
    public void setExpandable(float maxHeight) {
        this.maxHeight = maxHeight;
    }

    public void setFontScale(float fontScale) {
        this.fontScale = fontScale;
    }

    public void setTopPadding(float topPadding) {
        this.topPadding = topPadding;
    }

    public void setNormalFontColor(Color color) {
        normalFontColor = color;
    }

    public void setPlaceholderFontColor(Color color) {
        placeholderFontColor = color;
    }

    public void setBackgroundTextureRegion(TextureRegion background) {
        this.background = background;
    }

    public void setUseShapeBackground(boolean useShapeBackground) {
        this.useShapeBackground = useShapeBackground;
    }

    public float getX() {
        return bounds.x;
    }

    public float getY() {
        return bounds.y;
    }

    public float getHeight() {
        return bounds.height;
    }
}
