/*
 * Shows the focus post's picture enlarged in a framed popup and closes on any new touch. open
 * picks the image and sizes the panel once; render only draws into that panel, so the panel keeps
 * the size it had when opened.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.assets.AssetCacher;
import com.briradex.engine.orm.WallPost;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.PostFeatureImage;

/**
 * The focus photo (the focus post's picture for POST_FEATURE), as large as the screen allows; a tap anywhere closes it.
 */
public class ImageFocusFragment extends PopupFragmentBase
{
    PostFeatureImage image;

    public ImageFocusFragment(EngineController controller, EngineController.FragmentStateType t )
    {
        super(controller, t );
    }

    public void open(boolean resize)
    {
        super.open(resize);

        WallPost post = engine.wallManager.getFocusWallPost();
        // The image is null when there is no focus post or the focus photo is not POST_FEATURE;
        // render then draws nothing but a touch still closes.
        image = post == null || engine.game.getFocusPhotoType() != AssetCacher.PhotoType.POST_FEATURE ? null : post.getImage();

        // The panel frames the picture at its own aspect ratio within 94% x 80% of the screen.
        float ratio = image != null && image.isLoaded ? image.getWidthOverHeight() : 1f;
        float width = engine.width * 0.94f;
        float height = width / ratio;
        // On a 1000 by 2000 screen a picture of ratio 0.4 gives width 940 and height 2350, which
        // is over 1600, so height becomes 1600 and width 640; the 20 frame makes the bounds 160,
        // 180, 680, 1640.
        if( height > engine.height * 0.8f )
        {
            height = engine.height * 0.8f;
            width = height * ratio;
        }
        float frame = engine.mindim * 0.02f;
        currentBounds.set((engine.width - width) * 0.5f - frame, (engine.height - height) * 0.5f - frame, width + frame * 2f, height + frame * 2f);
    }

    public void render(SpriteBatch batch, float delta)
    {
        super.render(batch,delta);

        if( image == null ) return;
        // The frame must match the one in open so the picture fills the panel inside its border.
        float frame = engine.mindim * 0.02f;
        batch.begin();
        image.render(batch, delta, currentBounds.x + frame, currentBounds.y + frame, currentBounds.width - frame * 2f, currentBounds.height - frame * 2f, getOpenAlpha());
        batch.end();
    }

    public void updateInput(float delta)
    {
        super.updateInput(delta);

        // Any new touch closes, on the picture or outside it.
        if( Gdx.input.justTouched() )
        {
            close();
        }
    }
}
