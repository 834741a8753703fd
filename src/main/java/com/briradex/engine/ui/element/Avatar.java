package com.briradex.engine.ui.element;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;

/**
 * A user's picture: the mystery avatar tinted by the user's avatar info, a hex colour such as
 * "ff8800". Any other info (a picture name) still gets a colour of its own, from its hash.
 */
public class Avatar {
    EngineController engine;
    Color color = new Color(Color.WHITE);
    Color batchColor = new Color();
    // where the room drew the avatar; popovers and slides draw it elsewhere but take no taps on it
    public Rectangle bounds = new Rectangle();
    boolean pressed;

    public Avatar(EngineController engine) {
        this.engine = engine;
    }

    public void setInfo(String avatarInfo) {
        if (avatarInfo == null || avatarInfo.isEmpty()) {
            color.set(Color.WHITE);
        } else if (avatarInfo.matches("[0-9a-fA-F]{6}")) {
            color.set(Color.valueOf(avatarInfo));
        } else {
            // String.hashCode is fixed for a given string, so the same info always gets the same
            // hue.
            color.fromHsv(Math.abs(avatarInfo.hashCode()) % 360, 0.55f, 1f);
            // Alpha is forced to 1 so an earlier colour's alpha does not carry over.
            color.a = 1f;
        }
    }

    /** Draws inside a begun batch, keeping the batch's alpha so fades apply. */
    public void render(SpriteBatch batch, float delta, float x, float y, float size) {
        batchColor.set(batch.getColor());
        batch.setColor(color.r, color.g, color.b, color.a * batchColor.a);
        batch.draw(engine.game.assetProvider.mysteryAvatar, x, y, size, size);
        // Restores the caller's batch colour, including its alpha.
        batch.setColor(batchColor);
    }

    /**
     * True once, when a touch that began on the avatar is released on it. Firing on the release
     * lets HomeGroup drop the held press, so the same tap does not also move the player.
     */
    public boolean checkInput() {
        float x = Gdx.input.getX();
        // Touch y runs down from the top, so it is flipped to match bounds, which run up from the
        // bottom.
        float y = engine.height - Gdx.input.getY();
        if (Gdx.input.justTouched()) {
            // A new touch arms the avatar only if it starts inside; a touch starting elsewhere
            // disarms it.
            pressed = bounds.contains(x, y);
        } else if (pressed && !Gdx.input.isTouched()) {
            pressed = false;
            if (bounds.contains(x, y)) {
                engine.bindInput();
                return true;
            }
        }
        return false;
    }
}
