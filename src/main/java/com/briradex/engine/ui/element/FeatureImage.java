package com.briradex.engine.ui.element;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;

/**
 * A picture attached to a thread, post or response. AssetCacher downloads it and hands over the
 * texture; until then isLoaded is false and nothing is drawn. The bounds it was last drawn at are
 * its touch area.
 */
public class FeatureImage {
    protected EngineController engine;
    String imageName;
    Texture texture;
    Rectangle bounds = new Rectangle();

    public boolean isLoaded;
    public boolean depressed;
    public boolean screenWasTouched;

    public FeatureImage(EngineController engine) {
        this.engine = engine;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public void setTexture(Texture texture) {
        this.texture = texture;
        // isLoaded follows the texture; passing null unloads the image.
        isLoaded = texture != null;
    }

    public float getWidthOverHeight() {
        // Returns 1 before loading, so layouts reserve a square. An 800x400 texture gives 2.
        return isLoaded ? (float) texture.getWidth() / texture.getHeight() : 1f;
    }

    public void render(SpriteBatch batch, float delta, float x, float y, float width, float height) {
        render(batch, delta, x, y, width, height, 1f);
    }

    public void render(SpriteBatch batch, float delta, float x, float y, float width, float height, float alpha) {
        // Bounds are recorded even while unloaded, so the touch area is right as soon as the
        // texture arrives.
        bounds.set(x, y, width, height);
        if (!isLoaded) return;
        // A pressed image is darkened like a pressed button.
        float shade = depressed ? 0.6f : 1f;
        batch.setColor(shade, shade, shade, alpha);
        batch.draw(texture, x, y, width, height);
        // Resets to opaque white rather than the caller's previous colour.
        batch.setColor(1f, 1f, 1f, 1f);
    }

    public void updateBoundsIfNoDraw(float x, float y, float width, float height) {
        // For frames where the image is not drawn but its touch area must still follow its place.
        bounds.set(x, y, width, height);
    }

    /**
     * True once, when a touch that began on the image is released on it. The caller clears
     * depressed and screenWasTouched when the touch turns into a scroll.
     */
    public boolean checkInput() {
        if (!isLoaded) return false;
        float x = Gdx.input.getX();
        float y = engine.height - Gdx.input.getY();
        if (Gdx.input.justTouched()) {
            screenWasTouched = bounds.contains(x, y);
            depressed = screenWasTouched;
        } else if (Gdx.input.isTouched()) {
            // Sliding off un-presses the image and sliding back presses it again.
            depressed = screenWasTouched && bounds.contains(x, y);
        } else if (screenWasTouched) {
            // A click is decided by where the touch was on the last held frame, not by where it
            // was released.
            boolean clicked = depressed;
            depressed = false;
            screenWasTouched = false;
            if (clicked) engine.bindInput();
            return clicked;
        }
        return false;
    }
}
