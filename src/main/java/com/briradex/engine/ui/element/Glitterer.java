/*
 * Alternates between waiting and one spark: sparkAge below zero means waiting, and the first spark
 * comes after 1.5 seconds, each later one after a random 1.5 to 4 seconds. The spot is picked once
 * per spark as a fraction of drawBounds between 0.2 and 0.8, so the spark follows the button as it
 * wobbles.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;

/**
 * Now and then a sparkle (the `glitter` region) flares and spins at a random spot on its button.
 * Drawn by the button it is set on.
 */
public class Glitterer {
    static final float SPARK_TIME = 0.6f;

    EngineController engine;
    Button button;
    float wait = 1.5f;
    float sparkAge = -1f;
    float sparkX;
    float sparkY;

    public Glitterer(EngineController engine, Button button) {
        this.engine = engine;
        this.button = button;
    }

    void render(SpriteBatch batch, float delta, float alpha) {
        if (sparkAge < 0f) {
            wait -= delta;
            if (wait > 0f) return;
            sparkAge = 0f;
            sparkX = 0.2f + engine.generator.nextFloat() * 0.6f;
            sparkY = 0.2f + engine.generator.nextFloat() * 0.6f;
        }
        sparkAge += delta;
        float t = sparkAge / SPARK_TIME;
        if (t >= 1f) {
            sparkAge = -1f;
            wait = 1.5f + engine.generator.nextFloat() * 2.5f;
            return;
        }
        // flare rises from 0 to 1 and back over the spark's 0.6 seconds; at 0.3 seconds the
        // sparkle is 0.6 of the button's height and fully opaque, turned 90 degrees.
        float flare = (float) Math.sin(t * Math.PI);
        Rectangle b = button.drawBounds;
        float size = b.height * 0.6f * flare;
        batch.setColor(1f, 1f, 1f, alpha * flare);
        // The origin at half the size spins the sparkle about its own centre.
        batch.draw(engine.game.assetProvider.glitter, b.x + b.width * sparkX - size * 0.5f, b.y + b.height * sparkY - size * 0.5f,
                size * 0.5f, size * 0.5f, size, size, 1f, 1f, t * 180f);
    }
}
