/*
 * Popover for a like on the user. init receives the liker, who is shown as the creator. Opening it
 * makes that liker the focus user and then opens the profile fragment.
 */
package com.briradex.engine.ui.popovers;

import com.badlogic.gdx.graphics.Color;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.PopoverBase;
import com.briradex.engine.ui.element.Pane;

/**
 * Someone liked the user; a tap opens the liker's profile.
 */
public class PopoverUserLiked extends PopoverBase {
    public UserCG otherUser;

    public PopoverUserLiked(EngineController engine) {
        super(engine);
    }

    @Override
    public void init(Object obj, boolean isOpen, float x, float y, float width, Pane anchor, Color anchorColor, String message) {
        super.init(obj, isOpen, x, y, width, anchor, anchorColor, message);
        otherUser = (UserCG) obj;
    }

    @Override
    protected UserCG getCreator() {
        return otherUser;
    }

    @Override
    protected void onOpenClicked() {
        super.onOpenClicked();
        // The focus user is set before openFragment, so it is already in place when the profile
        // opens.
        engine.state.setFocusUser(otherUser);
        engine.game.openFragment(EngineController.FragmentStateType.PROFILE, true);
    }
}
