package com.briradex.engine.ui.element;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;

/**
 * A pressable texture with an optional icon, label, underline and glitter. bounds is where it is
 * placed and hit; drawBounds is where it is drawn, which differs while it wobbles.
 */
public class Button {
    static final float WOBBLE_TIME = 0.5f;

    EngineController engine;
    public Rectangle bounds = new Rectangle();
    public Rectangle drawBounds = new Rectangle();
    public boolean depressed;
    public String label = "";

    // A square button centres its icon unless given an extra icon spacer; any other puts the icon
    // at the left, before the label.
    boolean square;
    TextureRegion texture;
    TextureRegion icon;
    TextureRegion underline;
    Color color = new Color(Color.WHITE);
    Color colorDepressed;
    Color iconColor = new Color(Color.WHITE);
    Color fontColor = new Color(Color.WHITE);
    Color underlineColor = new Color(Color.WHITE);
    float underlineAlpha;
    Rectangle iconBounds = new Rectangle();
    float iconShrinker;
    float extraIconSpacer;
    float textIconPadding;
    boolean ignoreIconForText;
    int textAlignment = Align.center;
    BitmapFont labelFont;
    float labelScale = 1f;
    boolean autoPlacement;
    boolean togglable;
    boolean toggledBefore;
    Sound sound;
    Glitterer glitterer;
    GlyphLayout glyphs = new GlyphLayout();

    boolean screenWasTouched;
    /**
     * The value -2 makes the very first poll look like a gap, which matters only if
     * screenWasTouched was set beforehand.
     */
    long lastPollFrame = -2;
    boolean wobbleReact;
    /**
     * Starting at WOBBLE_TIME means a new button is still until something starts a wobble.
     */
    float wobbleAge = WOBBLE_TIME;
    float wobbleIntensityX = 0.12f;
    float wobbleIntensityY = 0.12f;

    public Button(EngineController engine, float x, float y, float width, float height, boolean square) {
        this.engine = engine;
        this.square = square;
        set(x, y, width, height);
    }

    public void set(float x, float y) {
        bounds.setPosition(x, y);
        layout();
    }

    public void set(float x, float y, float width, float height) {
        bounds.set(x, y, width, height);
        layout();
    }

    public void set(float x, float y, float width, float height, boolean square) {
        this.square = square;
        set(x, y, width, height);
    }

    /** Eases the button toward (x, y); called every frame by buttons that float to a spot. */
    public void setHovering(float x, float y, float delta) {
        // k is capped at 1 so a long frame (0.1 s or more) lands on the target instead of
        // overshooting. At 60 fps k is about 0.17, closing a sixth of the gap each frame.
        float k = Math.min(1f, delta * 10f);
        set(bounds.x + (x - bounds.x) * k, bounds.y + (y - bounds.y) * k);
    }

    /** drawBounds wobbles around bounds in a decaying squash and stretch; the icon follows it. */
    void layout() {
        float w = bounds.width;
        float h = bounds.height;
        if (wobbleAge < WOBBLE_TIME) {
            // s = sin(3πt)(1 - t) gives one and a half swings that die out by t = 1. Width and
            // height move in opposite directions. At t = 1/6, s is about 0.83, so with intensity
            // 0.12 the width grows about 10% and the height shrinks as much.
            float t = wobbleAge / WOBBLE_TIME;
            float s = (float) Math.sin(t * Math.PI * 3) * (1f - t);
            w *= 1f + s * wobbleIntensityX;
            h *= 1f - s * wobbleIntensityY;
        }
        // drawBounds stays centred on bounds while it wobbles.
        drawBounds.set(bounds.x + (bounds.width - w) * 0.5f, bounds.y + (bounds.height - h) * 0.5f, w, h);
        // The icon is a square sized from the height and inset by iconShrinker on each side. A
        // height of 100 with shrinker 0.2 gives a 60-unit icon, 20 up from the bottom.
        float size = h * (1f - 2f * iconShrinker);
        float iconX = drawBounds.x + h * iconShrinker;
        // An extra spacer takes precedence over square centring.
        if (extraIconSpacer != 0f) {
            iconX = drawBounds.x + extraIconSpacer;
        } else if (square) {
            iconX = drawBounds.x + (w - size) * 0.5f;
        }
        iconBounds.set(iconX, drawBounds.y + h * iconShrinker, size, size);
    }

    /** A click: a touch that began on the button is released on it. Plays the sound and binds input. */
    public boolean checkInput() {
        return checkInputWide(1f, 1f);
    }

    /** As checkInput, with a hit area 1.6 times the button's size. */
    public boolean checkInputWide() {
        return checkInputWide(1.6f, 1.6f);
    }

    /** As checkInput, with the hit area scaled about the centre by the given factors. */
    public boolean checkInputWide(float scaleX, float scaleY) {
        // A touch begun before a gap in polling (the button was hidden) is stale.
        long frame = Gdx.graphics.getFrameId();
        if (frame - lastPollFrame > 1 && screenWasTouched) {
            screenWasTouched = false;
            // Falls back to the resting state, so a togglable button that was on before the touch
            // stays down.
            depressed = togglable && toggledBefore;
        }
        lastPollFrame = frame;

        float x = Gdx.input.getX();
        float y = engine.height - Gdx.input.getY();
        float w = bounds.width * scaleX;
        float h = bounds.height * scaleY;
        // The scaled hit area stays centred on bounds. A 50-wide button at 1.6 reaches 15 past
        // each side.
        boolean inside = x >= bounds.x + (bounds.width - w) * 0.5f && x <= bounds.x + (bounds.width + w) * 0.5f
                && y >= bounds.y + (bounds.height - h) * 0.5f && y <= bounds.y + (bounds.height + h) * 0.5f;

        if (Gdx.input.justTouched()) {
            // Only a touch that begins inside arms the button. toggledBefore keeps the state to
            // return to if the press is cancelled.
            screenWasTouched = inside;
            if (inside) {
                toggledBefore = depressed;
                depressed = true;
            }
        } else if (Gdx.input.isTouched()) {
            // Sliding off shows the button raised unless it was toggled on; sliding back shows it
            // pressed again.
            if (screenWasTouched) depressed = inside || (togglable && toggledBefore);
        } else if (screenWasTouched) {
            screenWasTouched = false;
            if (inside) {
                // A click leaves a togglable button down and a plain one up.
                depressed = togglable;
                if (sound != null) engine.game.assetProvider.playSound(sound, 1f);
                if (wobbleReact) wobbleAge = 0f;
                engine.bindInput();
                return true;
            }
            // A release outside the button cancels the press and restores the state from before
            // the touch.
            depressed = togglable && toggledBefore;
        }
        return false;
    }

    public void render(SpriteBatch batch, float delta) {
        renderWithAlpha(batch, delta, 1f);
    }

    /** Draws inside a begun batch and leaves the batch colour as it found it. */
    public void renderWithAlpha(SpriteBatch batch, float delta, float alpha) {
        wobbleAge += delta;
        layout();
        float oldColor = batch.getPackedColor();
        Color c = depressed && colorDepressed != null ? colorDepressed : color;
        // A colour looked up by name (Colors.get) is null when it was never registered.
        if (c == null) c = Color.WHITE;
        if (texture != null) {
            batch.setColor(c.r, c.g, c.b, c.a * alpha);
            batch.draw(texture, drawBounds.x, drawBounds.y, drawBounds.width, drawBounds.height);
        }
        if (icon != null) {
            batch.setColor(iconColor.r, iconColor.g, iconColor.b, iconColor.a * alpha);
            batch.draw(icon, iconBounds.x, iconBounds.y, iconBounds.width, iconBounds.height);
        }
        if (underline != null) {
            // A chosen (depressed) tab fades its underline in.
            float target = depressed ? 1f : 0f;
            // Moves the underline alpha toward its target at 5 per second without overshooting, so
            // a full fade takes 0.2 s.
            underlineAlpha += Math.signum(target - underlineAlpha) * Math.min(Math.abs(target - underlineAlpha), 5f * delta);
            batch.setColor(underlineColor.r, underlineColor.g, underlineColor.b, underlineAlpha * alpha);
            batch.draw(underline, drawBounds.x, drawBounds.y, drawBounds.width, drawBounds.height * 0.08f);
        }
        if (autoPlacement && labelFont != null) {
            labelFont.setColor(fontColor.r, fontColor.g, fontColor.b, fontColor.a * alpha);
            // The scale is set on the font's data and stays set for the font's later users.
            labelFont.getData().setScale(labelScale);
            // Puts the label's top at mid-height plus half the cap height, which centres capitals
            // vertically. With height 100 and cap height 20, textY is 0.6, so capitals span 40 to
            // 60. The max(1, ...) avoids dividing by a zero or tiny height.
            renderText(batch, labelFont, 0.5f + labelFont.getCapHeight() * 0.5f / Math.max(1f, drawBounds.height), labelScale);
        }
        if (glitterer != null) glitterer.render(batch, delta, alpha);
        batch.setPackedColor(oldColor);
    }

    /**
     * Draws the label in the font's current colour, its top at textY (a fraction of the height),
     * beside the icon unless told to ignore it; the scale shrinks if the label would not fit.
     */
    public void renderText(SpriteBatch batch, BitmapFont font, float textY, float scale) {
        if (label == null || label.length() == 0) return;
        float pad = textIconPadding > 0f ? textIconPadding : drawBounds.width * 0.04f;
        float x = drawBounds.x + pad;
        // The label starts after the icon only when the icon sits at the left: on a non-square
        // button, or on a square one with a spacer.
        if (icon != null && !ignoreIconForText && (!square || extraIconSpacer != 0f)) x = iconBounds.x + iconBounds.width + pad;
        float width = drawBounds.x + drawBounds.width - pad - x;
        font.getData().setScale(scale);
        glyphs.setText(font, label);
        // Shrinks the label to fit: a 200-wide label in 150 of width draws at 0.75 of the scale.
        // It never shrinks when no width is left.
        if (glyphs.width > width && width > 0f) font.getData().setScale(scale * width / glyphs.width);
        font.draw(batch, label, x, drawBounds.y + drawBounds.height * textY, width, textAlignment, false);
    }

    public void setLabel(String label) {
        // A null label is stored as empty, so render and renderText never see null.
        this.label = label == null ? "" : label;
    }

    /** The label drawn by render itself when auto placement is on, centred in this font and scale. */
    public void setLabel(String label, BitmapFont font, float scale) {
        setLabel(label);
        labelFont = font;
        labelScale = scale;
    }

    public void setAutoPlacement(boolean autoPlacement) {
        this.autoPlacement = autoPlacement;
    }

    /** Turning the reaction on also wobbles the button once now; clicks wobble it again. */
    public void setWobbleReact(boolean wobbleReact) {
        this.wobbleReact = wobbleReact;
        if (wobbleReact) wobbleAge = 0f;
    }

    public void setWobbleReactIntensityX(float intensity) {
        wobbleIntensityX = intensity;
    }

    public void setWobbleReactIntensityY(float intensity) {
        wobbleIntensityY = intensity;
    }

    /** A togglable button stays depressed after a click, as the chosen tab does. */
    public void setTogglable(boolean togglable) {
        this.togglable = togglable;
    }

    public void setScreenWasTouched(boolean touched) {
        screenWasTouched = touched;
    }

    public void setTexture(TextureRegion texture) {
        this.texture = texture;
    }

    public TextureRegion getTexture() {
        return texture;
    }

    public void setIcon(TextureRegion icon) {
        this.icon = icon;
    }

    public TextureRegion getIconTextureRegion() {
        return icon;
    }

    public Rectangle getIconBounds() {
        return iconBounds;
    }

    public void setIconShrinker(float iconShrinker) {
        // Lays out again at once so getIconBounds is current before the next render.
        this.iconShrinker = iconShrinker;
        layout();
    }

    public float getIconShrinker() {
        return iconShrinker;
    }

    public void setExtraIconSpacer(float extraIconSpacer) {
        this.extraIconSpacer = extraIconSpacer;
        layout();
    }

    public float getExtraIconSpacer() {
        return extraIconSpacer;
    }

    public void setIconColor(Color iconColor) {
        this.iconColor = iconColor;
    }

    public Color getIconColor() {
        return iconColor;
    }

    public void setColor(Color color) {
        // Kept by reference; null is allowed and draws white.
        this.color = color;
    }

    public Color getColor() {
        return color;
    }

    public void setColorDepressed(Color colorDepressed) {
        this.colorDepressed = colorDepressed;
    }

    public void setFontColor(Color fontColor) {
        this.fontColor = fontColor;
    }

    public void setIgnoreIconForText(boolean ignoreIconForText) {
        this.ignoreIconForText = ignoreIconForText;
    }

    public void setTextAlignment(int textAlignment) {
        this.textAlignment = textAlignment;
    }

    public void setTextIconPadding(float textIconPadding) {
        this.textIconPadding = textIconPadding;
    }

    public void setUnderline(TextureRegion underline) {
        this.underline = underline;
    }

    public void setUnderlineColor(Color underlineColor) {
        this.underlineColor = underlineColor;
    }

    public void setSound(Sound sound) {
        this.sound = sound;
    }

    public void setGlitterer(Glitterer glitterer) {
        this.glitterer = glitterer;
    }
}
