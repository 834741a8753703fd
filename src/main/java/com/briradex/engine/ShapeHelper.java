package com.briradex.engine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public class ShapeHelper {
    EngineController engine;
    ShapeRenderer shapeRenderer;
    // top-left, top-right, bottom-left, bottom-right quarters of the circle region
    TextureRegion[] corners;

    public ShapeHelper(EngineController engine) {
        this.engine = engine;
    }

    /**
     * Fills a rectangle with the ShapeRenderer. The colour's alpha already carries the caller's
     * fade, so the last argument only decides whether there is anything to draw. When the engine's
     * batch is drawing it is paused around the shape, because both cannot draw at once.
     */
    public void drawRect(float r, float g, float b, float a, float x, float y, float width, float height, float alpha) {
        if (alpha <= 0 || a <= 0) return;
        // Created lazily on first use and then reused.
        if (shapeRenderer == null) shapeRenderer = new ShapeRenderer();
        SpriteBatch batch = engine.batch;
        boolean batchWasDrawing = batch != null && batch.isDrawing();
        if (batchWasDrawing) batch.end();
        // Uses the batch's projection so the rectangle lands in the same coordinates as sprites.
        if (batch != null) shapeRenderer.setProjectionMatrix(batch.getProjectionMatrix());

        // Blending is enabled so the colour's alpha takes effect.
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(r, g, b, a);
        shapeRenderer.rect(x, y, width, height);
        shapeRenderer.end();

        // The batch is restarted only if it was drawing before, so the caller gets it back in the
        // same state.
        if (batchWasDrawing) batch.begin();
    }

    /**
     * Draws a rounded rectangle inside a begun batch: quarters of the circle region at the corners
     * and pane strips between them, without overlaps so a translucent colour stays even.
     */
    public void drawRoundedRect(SpriteBatch batch, float r, float g, float b, float a, float x, float y, float width, float height, float radius, float alpha) {
        if (corners == null) {
            TextureRegion circle = engine.game.assetProvider.circle;
            // Integer halves: an odd-sized region loses its middle pixel row and column.
            int hw = circle.getRegionWidth() / 2;
            int hh = circle.getRegionHeight() / 2;
            // Built once. Region y runs downward, so row 0 is the top half, matching the draw
            // order below.
            corners = new TextureRegion[] {
                    new TextureRegion(circle, 0, 0, hw, hh), new TextureRegion(circle, hw, 0, hw, hh),
                    new TextureRegion(circle, 0, hh, hw, hh), new TextureRegion(circle, hw, hh, hw, hh)};
        }
        // The radius is clamped to half the shorter side: a 100x40 rect with radius 30 gets 20,
        // and the side strips then have zero height.
        radius = Math.max(0, Math.min(radius, Math.min(width, height) * 0.5f));
        TextureRegion pane = engine.game.assetProvider.pane;

        // The fade multiplies the colour's own alpha.
        batch.setColor(r, g, b, a * alpha);
        batch.draw(corners[0], x, y + height - radius, radius, radius);
        batch.draw(corners[1], x + width - radius, y + height - radius, radius, radius);
        batch.draw(corners[2], x, y, radius, radius);
        batch.draw(corners[3], x + width - radius, y, radius, radius);
        // The middle strip spans the full height, while the side strips fill only between the
        // corners, so no area is drawn twice.
        batch.draw(pane, x + radius, y, width - radius * 2, height);
        batch.draw(pane, x, y + radius, radius, height - radius * 2);
        batch.draw(pane, x + width - radius, y + radius, radius, height - radius * 2);
        batch.setColor(1, 1, 1, 1);
    }
}
