/*
 * Popover for a like on a post. init receives the liking user, not the post, so setPost must be
 * called before the about text, the image or the open action is used, because all three read post.
 */
package com.briradex.engine.ui.popovers;

import com.badlogic.gdx.graphics.Color;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.WallPost;
import com.briradex.engine.ui.base.PopoverBase;
import com.briradex.engine.ui.element.FeatureImage;
import com.briradex.engine.ui.element.Pane;

/**
 * Someone liked a post; a tap opens its thread.
 */
public class PopoverPostLiked extends PopoverBase {
    public UserCG otherUser;
    WallPost post;

    public PopoverPostLiked(EngineController engine) {
        super(engine);
    }

    @Override
    public void init(Object obj, boolean isOpen, float x, float y, float width, Pane anchor, Color anchorColor, String message) {
        super.init(obj, isOpen, x, y, width, anchor, anchorColor, message);
        // Here obj is the liker, a UserCG, so getCreator shows the liker rather than the post's
        // author.
        otherUser = (UserCG) obj;
    }

    public void setPost(WallPost post) {
        this.post = post;
    }

    @Override
    protected UserCG getCreator() {
        return otherUser;
    }

    @Override
    protected String getAbout() {
        return post.getContent();
    }

    @Override
    protected FeatureImage getAboutImage() {
        return post.getImage();
    }

    @Override
    protected void onOpenClicked() {
        super.onOpenClicked();
        engine.game.onWallPostClicked(post);
    }
}
