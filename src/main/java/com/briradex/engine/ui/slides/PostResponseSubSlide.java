/*
 * One reply row. updateUI measures the name and the wrapped text to size the row downward from a
 * given top edge, and it places the avatar and text boxes. renderShapes draws the rounded
 * background, and render draws the name, text and avatar, both faded by modAlpha times openAlpha.
 * init must run first, because the other methods read response, textScale and avatarButton.
 */
package com.briradex.engine.ui.slides;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.WallResponse;
import com.briradex.engine.ui.element.Button;

/**
 * One reply row inside an opened SlideWallPost: the replier's avatar, name and text. A tap on the
 * avatar opens the replier's profile.
 */
public class PostResponseSubSlide {
    EngineController engine;
    WallResponse response;
    Rectangle bounds = new Rectangle();
    Rectangle avatarBounds = new Rectangle();
    Rectangle textBounds = new Rectangle();
    Button avatarButton;
    GlyphLayout layout = new GlyphLayout();
    float textScale;
    float nameHeight;
    float height;

    PostResponseSubSlide(EngineController engine) {
        this.engine = engine;
    }

    void init(WallResponse response, SlideWallPost parent) {
        this.response = response;
        // Replies use 70% of the small font scale; updateUI and render both set it on the shared
        // main font before measuring or drawing.
        textScale = engine.game.assetProvider.fontScaleSmall * 0.7f;

        // only hit-tested: render draws the avatar itself
        avatarButton = new Button(engine, 0, 0, 1, 1, true);
        avatarButton.setSound(engine.game.assetProvider.buttonSound);
    }

    /**
     * y is the top edge; the row extends downward from it, as tall as its wrapped text or its
     * avatar, whichever is taller.
     */
    void updateUI(float x, float y, float width) {
        float pad = engine.mindim * 0.015f;
        float avSize = engine.mindim * 0.07f;
        BitmapFont font = engine.game.assetProvider.fontMain;
        font.getData().setScale(textScale);

        // Text column: 96% of the row width, less the avatar column (1.3 avatar sizes) and a pad
        // on each side.
        textBounds.width = width * 0.96f - avSize * 1.3f - pad * 2f;
        layout.setText(font, name(), Color.WHITE, textBounds.width, Align.left, false);
        // The name is laid out without wrapping, so nameHeight is one line's height plus a pad.
        nameHeight = layout.height + pad;
        layout.setText(font, response.getContent(), Color.WHITE, textBounds.width, Align.left, true);
        textBounds.height = layout.height;

        // Example with mindim 1000: pad is 15 and the avatar is 70. A name 20 high and text 100
        // high give nameHeight 35 and a height of max(70, 135) + 30 = 165.
        height = Math.max(avSize, nameHeight + textBounds.height) + pad * 2f;
        bounds.set(x + width * 0.04f, y - height, width * 0.96f, height);
        avatarBounds.set(bounds.x + pad, bounds.y + bounds.height - pad - avSize, avSize, avSize);
        textBounds.x = avatarBounds.x + avSize * 1.3f;
        textBounds.y = bounds.y + bounds.height - pad - nameHeight;
        avatarButton.set(avatarBounds.x, avatarBounds.y, avatarBounds.width, avatarBounds.height);
    }

    float getHeight() {
        return height;
    }

    String name() {
        // An empty string stands in when there is no creator or no username, so layout and drawing
        // never receive null.
        return response.getCreator() != null && response.getCreator().username != null ? response.getCreator().username : "";
    }

    void renderShapes(SpriteBatch batch, float delta, float modAlpha, float openAlpha, float index) {
        engine.shapeHelper.drawRoundedRect(batch, 0.96f, 0.97f, 0.98f, 1f, bounds.x, bounds.y + engine.mindim * 0.005f,
                bounds.width, bounds.height - engine.mindim * 0.01f, engine.mindim * 0.015f, modAlpha * openAlpha);
    }

    void render(SpriteBatch batch, float delta, float modAlpha, float openAlpha, float index) {
        float alpha = modAlpha * openAlpha;
        BitmapFont font = engine.game.assetProvider.fontMain;
        font.getData().setScale(textScale);

        font.setColor(0f, 0.6f, 1f, alpha);
        font.draw(batch, name(), textBounds.x, bounds.y + bounds.height - engine.mindim * 0.015f, textBounds.width, Align.topLeft, false);
        font.setColor(0.1f, 0.1f, 0.1f, alpha);
        font.draw(batch, response.getContent(), textBounds.x, textBounds.y, textBounds.width, Align.topLeft, true);

        if (response.getCreator() != null) {
            batch.setColor(1f, 1f, 1f, alpha);
            response.getCreator().avatar.render(batch, delta, avatarBounds.x, avatarBounds.y, avatarBounds.width);
        }
        // The batch colour is set back to opaque white so later draws are not faded by this row's
        // alpha.
        batch.setColor(1f, 1f, 1f, 1f);
    }

    void updateInput() {
        // With no creator, checkInput is not even called, so such a row never opens a profile.
        if (response.getCreator() != null && avatarButton.checkInput()) {
            engine.state.setFocusUser(response.getCreator());
            engine.game.openFragment(EngineController.FragmentStateType.PROFILE, true);
        }
    }
}
