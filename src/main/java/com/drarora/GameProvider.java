/*
 * Builds the chat app's UI once assets are loaded. It registers HomeGroup as the HOME screen and a
 * fragment for each state type it handles, and these are later looked up by type. It also supplies
 * the engine with the home background, new feed slides and the chat height. onAssetsLoaded must
 * run before the other overrides, because homeGroup and the feed fragment exist only after it.
 */
package com.drarora;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController.EngineStateType;
import com.briradex.engine.EngineController.FragmentStateType;
import com.briradex.engine.interfacing.GameProviderBase;
import com.briradex.engine.ui.base.SlideBase;
import com.drarora.ui.fragments.AvatarPopupFragment;
import com.drarora.ui.fragments.ChatFragment;
import com.drarora.ui.fragments.FeedFragment;
import com.drarora.ui.fragments.FriendsFragment;
import com.drarora.ui.fragments.GeneralFragment;
import com.drarora.ui.fragments.ImageFocusFragment;
import com.drarora.ui.fragments.LeftFragment;
import com.drarora.ui.fragments.NewContentFragment;
import com.drarora.ui.fragments.ProfileFragment;
import com.drarora.ui.fragments.ReportFragment;
import com.drarora.ui.fragments.UploadImageFragment;
import com.drarora.ui.fragments.WallContentAgreementFragment;
import com.drarora.ui.fragments.WallFragment;
import com.drarora.ui.screens.HomeGroup;

/**
 * The chat app on the engine: its home screen and its fragments.
 */
public class GameProvider extends GameProviderBase {
    /**
     * Set in onAssetsLoaded; drawSpecializedBackground reads its stage bounds, so that method
     * needs it to be set first.
     */
    HomeGroup homeGroup;

    @Override
    public void onAssetsLoaded() {
        homeGroup = new HomeGroup(engine);
        // From here on, HOME resolves to this group in the transition manager.
        engine.transitionManager.registerScreen(EngineStateType.HOME, homeGroup);

        registerFragment(new ChatFragment(engine, FragmentStateType.CHAT));
        registerFragment(new LeftFragment(engine, FragmentStateType.LEFT));
        registerFragment(new FeedFragment(engine, FragmentStateType.FEED_OVERVIEW));
        registerFragment(new WallFragment(engine, FragmentStateType.WALL_OVERVIEW));
        registerFragment(new ProfileFragment(engine, FragmentStateType.PROFILE));
        registerFragment(new FriendsFragment(engine, FragmentStateType.FRIENDS));
        registerFragment(new AvatarPopupFragment(engine, FragmentStateType.AVATAR_POPUP));
        registerFragment(new UploadImageFragment(engine, FragmentStateType.UPLOAD_IMAGE));
        registerFragment(new WallContentAgreementFragment(engine, FragmentStateType.WALL_CONTENT_AGREEMENT));
        // One composer per kind of content; each reads its mode from its type.
        registerFragment(new NewContentFragment(engine, FragmentStateType.NEW_POST));
        registerFragment(new NewContentFragment(engine, FragmentStateType.NEW_THREAD));
        registerFragment(new NewContentFragment(engine, FragmentStateType.NEW_RESPONSE));
        registerFragment(new NewContentFragment(engine, FragmentStateType.NEW_PRIVATE_MESSAGE));
        registerFragment(new ReportFragment(engine, FragmentStateType.REPORT));
        registerFragment(new GeneralFragment(engine, FragmentStateType.GENERAL));
        registerFragment(new ImageFocusFragment(engine, FragmentStateType.IMAGE_FOCUS));
    }

    /**
     * Passes the slide to the registered feed fragment; the cast relies on FEED_OVERVIEW having
     * been registered as a FeedFragment above.
     */
    @Override
    public void onNewFeedSlide(SlideBase slide) {
        ((FeedFragment) getFragment(FragmentStateType.FEED_OVERVIEW)).onNewFeedSlide(slide);
    }

    /**
     * The cropped background fills the home stage; HomeGroup calls this inside its begun batch.
     * It is tinted a soft blue so that white avatars and names stand out on a white placeholder.
     */
    @Override
    public void drawSpecializedBackground(SpriteBatch batch, float delta) {
        // Nothing is drawn until the cropped background asset exists.
        if (assetProvider.bgGeneralCut == null) return;
        // The bounds are read on every draw, so the background follows the stage if it moves or
        // resizes.
        Rectangle stage = homeGroup.getHomeStage().getBounds();
        batch.setColor(0.80f, 0.90f, 1f, 1);
        batch.draw(assetProvider.bgGeneralCut, stage.x, stage.y, stage.width, stage.height);
    }

    /**
     * 22% of the screen height; a window 960 pixels tall gives a chat height of 211.2.
     */
    @Override
    public float getChatHeight() {
        return engine.height * 0.22f;
    }
}
