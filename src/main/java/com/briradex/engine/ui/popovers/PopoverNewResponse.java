/*
 * Popover for a new WallResponse. The creator and image come from the response, and the title is
 * the name of the thread holding the post it answers. Tapping open goes to that post, not to the
 * response itself.
 */
package com.briradex.engine.ui.popovers;

import com.badlogic.gdx.graphics.Color;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.WallResponse;
import com.briradex.engine.ui.base.PopoverBase;
import com.briradex.engine.ui.element.FeatureImage;
import com.briradex.engine.ui.element.Pane;

/**
 * A new reply to a post; a tap opens the post's thread.
 */
public class PopoverNewResponse extends PopoverBase {
    public WallResponse response;

    public PopoverNewResponse(EngineController engine) {
        super(engine);
    }

    @Override
    public void init(Object obj, boolean isOpen, float x, float y, float width, Pane anchor, Color anchorColor, String message) {
        super.init(obj, isOpen, x, y, width, anchor, anchorColor, message);
        // Throws ClassCastException unless obj is a WallResponse; it is set only after the base
        // init returns.
        response = (WallResponse) obj;
    }

    @Override
    protected UserCG getCreator() {
        return response.getCreator();
    }

    @Override
    protected String getAbout() {
        return response.getPost().getThread().getName();
    }

    @Override
    protected FeatureImage getAboutImage() {
        return response.getImage();
    }

    @Override
    protected void onOpenClicked() {
        super.onOpenClicked();
        engine.game.onWallPostClicked(response.getPost());
    }
}
