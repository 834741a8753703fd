/*
 * Popover for a like on a thread. init receives the liking user, and the thread arrives separately
 * through setThread. setThread must run before getAbout, getAboutImage or onOpenClicked, since
 * each of them reads thread.
 */
package com.briradex.engine.ui.popovers;

import com.badlogic.gdx.graphics.Color;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.WallThread;
import com.briradex.engine.ui.base.PopoverBase;
import com.briradex.engine.ui.element.FeatureImage;
import com.briradex.engine.ui.element.Pane;

/**
 * Someone liked a thread; a tap opens it.
 */
public class PopoverThreadLiked extends PopoverBase {
    public UserCG otherUser;
    /**
     * Unset until setThread is called; while it is null, the three thread-based methods throw
     * NullPointerException.
     */
    WallThread thread;

    public PopoverThreadLiked(EngineController engine) {
        super(engine);
    }

    @Override
    public void init(Object obj, boolean isOpen, float x, float y, float width, Pane anchor, Color anchorColor, String message) {
        super.init(obj, isOpen, x, y, width, anchor, anchorColor, message);
        // The creator shown is this liker, not the thread's author.
        otherUser = (UserCG) obj;
    }

    public void setThread(WallThread thread) {
        this.thread = thread;
    }

    @Override
    protected UserCG getCreator() {
        return otherUser;
    }

    @Override
    protected String getAbout() {
        return thread.getName();
    }

    @Override
    protected FeatureImage getAboutImage() {
        return thread.getThreadFeatureImage();
    }

    @Override
    protected void onOpenClicked() {
        super.onOpenClicked();
        engine.wallManager.openThread(thread);
    }
}
