package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The room's stage on the home screen. Its owner sets the bounds; the room manager draws the
 * avatars inside them, and touches on it leave a short effect.
 */
public class GameStage {
    EngineController engine;
    Rectangle bounds = new Rectangle();
    List<ParticleEffect> effects = new ArrayList<ParticleEffect>();

    public GameStage(EngineController engine) {
        this.engine = engine;
    }

    public Rectangle getBounds() {
        return bounds;
    }

    public void init() {
        // Registers with the room manager, which then draws the avatars inside these bounds.
        engine.roomManager.setStage(this);
    }

    /** Running effects sit at old screen positions, so they are dropped. */
    public void onResize() {
        effects.clear();
    }

    /** x and y are 0..1 inside the stage. */
    public void touchEffect(float x, float y) {
        // Each touch gets its own effect instance, so several can run at once.
        ParticleEffect effect = new ParticleEffect(engine.game.assetProvider.blastEffect);
        // For example, (0.5, 0.5) is the stage centre.
        effect.setPosition(bounds.x + x * bounds.width, bounds.y + y * bounds.height);
        effect.start();
        effects.add(effect);
    }

    public void renderEffects(SpriteBatch batch, float delta) {
        Iterator<ParticleEffect> iterator = effects.iterator();
        while (iterator.hasNext()) {
            ParticleEffect effect = iterator.next();
            effect.draw(batch, delta);
            // Finished effects are removed through the iterator, which allows removal in the
            // middle of the loop.
            if (effect.isComplete()) {
                iterator.remove();
            }
        }
    }
}
