package com.briradex.engine;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;

import java.util.EnumMap;
import java.util.Map;

/**
 * Counts what the user has not looked at yet, per goal, and draws those counts as badges.
 */
public class BubbleGuide {
    EngineController engine;
    Map<BubbleGoalType, Integer> counts;

    public enum BubbleGoalType {
        CHAT_GENERAL, GENERAL_FEED_VIEW
    }

    public BubbleGuide(EngineController engine) {
        this.engine = engine;
        counts = new EnumMap<BubbleGoalType, Integer>(BubbleGoalType.class);
    }

    public void feedThreadAdded(int threadId) {
        // The count grows by one per thread with no upper bound; only the drawn text is capped.
        counts.put(BubbleGoalType.GENERAL_FEED_VIEW, getCount(BubbleGoalType.GENERAL_FEED_VIEW) + 1);
    }

    /**
     * Seeing a goal clears its whole count; the id is not needed for that.
     */
    public void view(BubbleGoalType type, int id) {
        counts.remove(type);
    }

    public int getCount(BubbleGoalType type) {
        Integer count = counts.get(type);
        return count == null ? 0 : count;
    }

    /**
     * Draws the count in a bubble centred on x, y inside an already begun batch; nothing when the
     * count is 0.
     */
    public void renderBadge(SpriteBatch batch, BubbleGoalType type, float x, float y, float size) {
        int count = getCount(type);
        // A goal with no entry reads as 0, so a viewed goal draws no badge.
        if (count <= 0) return;
        batch.setColor(0.95f, 0.2f, 0.25f, 1);
        batch.draw(engine.game.assetProvider.numberBubble, x - size * 0.5f, y - size * 0.5f, size, size);
        batch.setColor(1, 1, 1, 1);
        BitmapFont font = engine.game.assetProvider.fontMain;
        font.getData().setScale(engine.game.assetProvider.fontScaleXSmall);
        font.setColor(1, 1, 1, 1);
        // Above 99 the text reads "99+" to fit the bubble; half the cap height is added so the
        // digits sit centred on y.
        font.draw(batch, count > 99 ? "99+" : String.valueOf(count), x - size * 0.5f, y + font.getCapHeight() * 0.5f, size, Align.center, false);
    }
}
