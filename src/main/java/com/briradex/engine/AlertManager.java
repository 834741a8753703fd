/*
 * Queues text messages and shows them one at a time as a toast near the bottom of the screen. Each
 * render call takes the next message when none is showing, ages it by the frame delta, fades it in
 * and out, and drops it after SHOW_TIME seconds. The render call begins and ends the shared batch
 * itself, so it must run outside any begun batch.
 */
package com.briradex.engine;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows queued alerts one after another as toasts near the bottom of the screen.
 */
public class AlertManager {
    static final float SHOW_TIME = 3f;
    static final float FADE_TIME = 0.3f;

    EngineController engine;
    List<String> queue;
    String current;
    /**
     * The most recently queued message, kept after it has been shown.
     */
    String lastAlert;
    float age;
    GlyphLayout layout;

    public AlertManager(EngineController engine) {
        this.engine = engine;
        queue = new ArrayList<String>();
        layout = new GlyphLayout();
    }

    public void alert(String message) {
        SmartLog.log("AlertManager alert: " + message);
        queue.add(message);
        lastAlert = message;
    }

    public String getLastAlert() {
        return lastAlert;
    }

    /**
     * Called with the batch not begun.
     */
    public void render(SpriteBatch batch, float delta) {
        if (current == null) {
            if (queue.isEmpty()) return;
            current = queue.remove(0);
            age = 0;
        }
        age += delta;
        // A frame that expires a message draws nothing, and the next message is taken on the
        // following call.
        if (age > SHOW_TIME) {
            current = null;
            return;
        }
        // Fades in over the first FADE_TIME seconds and out over the last: age 0.15 gives 0.15 /
        // 0.3 = 0.5, age 1.5 clamps to 1, and age 2.85 gives 0.5 again.
        float alpha = Math.min(1f, Math.min(age, SHOW_TIME - age) / FADE_TIME);
        BitmapFont font = engine.game.assetProvider.fontMain;
        font.getData().setScale(engine.game.assetProvider.fontScaleSmall);
        float pad = engine.mindim * 0.03f;
        float textWidth = engine.width * 0.8f - pad * 2;
        layout.setText(font, current, 0, current.length(), font.getColor(), textWidth, Align.center, true, null);
        float w = Math.min(layout.width, textWidth) + pad * 2;
        float h = layout.height + pad * 2;
        float x = (engine.width - w) * 0.5f;
        float y = engine.height * 0.14f;

        batch.begin();
        batch.setColor(0.1f, 0.1f, 0.12f, 0.85f * alpha);
        batch.draw(engine.game.assetProvider.toast, x, y, w, h);
        font.setColor(1, 1, 1, alpha);
        font.draw(batch, current, (engine.width - textWidth) * 0.5f, y + h - pad, textWidth, Align.center, true);
        // Both colours are reset because the font and the batch are shared with every other
        // drawer.
        batch.setColor(1, 1, 1, 1);
        font.setColor(1, 1, 1, 1);
        batch.end();
    }
}
