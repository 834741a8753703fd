package com.briradex.engine;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.ui.base.PopoverBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Short-lived popovers at the top of the screen (a new private message, a feed alert). Each one
 * ages by itself and leaves when its life is over.
 */
public class PopoverManager {
    EngineController engine;
    List<PopoverBase> popovers;

    public PopoverManager(EngineController engine) {
        this.engine = engine;
        popovers = new ArrayList<PopoverBase>();
    }

    public void newPopover(PopoverBase popover) {
        SmartLog.log("PopoverManager newPopover " + popover.getClass().getSimpleName());
        popover.startPopover();
        // Index 0 is the newest, and layout places it at the top.
        popovers.add(0, popover);
        layout();
    }

    public List<PopoverBase> getPopovers() {
        return popovers;
    }

    /**
     * Newest on top, each lower one a row further down.
     */
    void layout() {
        float height = engine.mindim * 0.26f;
        float margin = engine.mindim * 0.03f;
        // With a height of 1920 and mindim 1080: row height 280.8 and margin 32.4, so the first
        // row sits at y 1606.8 and the next one at 1293.6.
        float y = engine.height - margin - height;
        for (PopoverBase popover : popovers) {
            popover.updateUi(margin, y, engine.width - margin * 2, height);
            y -= height + margin;
        }
    }

    /**
     * Top-down like the fragments: a popover that takes the touch binds input for the layers
     * below.
     */
    public void updateInput(float delta) {
        for (PopoverBase popover : popovers) {
            // Checked before each popover, so once one binds input, the older popovers skip it
            // too.
            if (engine.inputBound) return;
            popover.updateInput();
        }
    }

    /**
     * Called with the batch not begun.
     */
    public void render(SpriteBatch batch, float delta) {
        if (popovers.isEmpty()) return;
        batch.begin();
        // Drawn oldest first, so the newest ends up on top where popovers overlap.
        for (int i = popovers.size() - 1; i >= 0; i--) {
            popovers.get(i).render(batch, delta);
        }
        batch.setColor(1, 1, 1, 1);
        batch.end();
        boolean removed = false;
        // Removed back to front so the indices still to visit stay valid. The rows are laid out
        // again only when something left.
        for (int i = popovers.size() - 1; i >= 0; i--) {
            if (popovers.get(i).isFinished()) {
                popovers.remove(i);
                removed = true;
            }
        }
        if (removed) layout();
    }

    /**
     * The last moments of a popover: a plain card that shrinks, fades and turns as the fold amount
     * (0..1) grows. The caller has already placed it, offset included.
     */
    public void renderFoldingSprite(SpriteBatch batch, float delta, float alpha, float xOffset, float x, float y, float width, float height, float fold) {
        if (width <= 0 || height <= 0) return;
        batch.setColor(1, 1, 1, alpha);
        // Rotates about its centre by up to 20 degrees clockwise as fold reaches 1.
        batch.draw(engine.game.assetProvider.pane, x, y, width * 0.5f, height * 0.5f, width, height, 1, 1, -fold * 20f);
        batch.setColor(1, 1, 1, 1);
    }

    /**
     * "12s ago", "5m ago", "3h ago", "2d ago"; both times in milliseconds.
     */
    public static String getTimeAgoString(long now, long then) {
        // A time in the future shows as "0s ago". Each unit rounds down: 119 seconds gives "1m
        // ago" and 47 hours gives "1d ago".
        long seconds = Math.max(0, (now - then) / 1000);
        if (seconds < 60) return seconds + "s ago";
        long minutes = seconds / 60;
        if (minutes < 60) return minutes + "m ago";
        long hours = minutes / 60;
        if (hours < 24) return hours + "h ago";
        return (hours / 24) + "d ago";
    }
}
