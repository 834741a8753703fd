package com.briradex.engine.interfacing;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.EngineController.FragmentStateType;
import com.briradex.engine.EngineState;
import com.briradex.engine.SmartLog;
import com.briradex.engine.assets.AssetCacher;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.WallPost;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.base.SlideBase;
import com.drarora.AssetProvider;

import java.util.EnumMap;
import java.util.Map;

/**
 * The engine's view of an app: its assets, its fragments by type, and the hooks the engine calls
 * into it.
 */
public class GameProviderBase {
    protected EngineController engine;
    public AssetProvider assetProvider;
    public Color backgroundColor = Color.valueOf("3b6fd8");
    /**
     * One fragment per type: registering a second fragment of the same type replaces the first in
     * this map.
     */
    protected Map<FragmentStateType, FragmentBase> fragments = new EnumMap<FragmentStateType, FragmentBase>(FragmentStateType.class);
    boolean postsGetPending;
    AssetCacher.PhotoType focusPhotoType;

    public void init(EngineController engine) {
        this.engine = engine;
        // The asset provider gets this provider as well as the engine, and loading starts as soon
        // as init runs.
        assetProvider = new AssetProvider(engine, this);
        assetProvider.initLoading();
    }

    /**
     * Runs once when the first assets have loaded: the app registers its screens and fragments.
     */
    public void onAssetsLoaded() {
    }

    public void registerFragment(FragmentBase fragment) {
        // The fragment goes into the map before its init, so getFragment already finds it while it
        // initializes.
        fragments.put(fragment.getType(), fragment);
        fragment.init();
    }

    /**
     * Null for a type never registered; closeFragment on such a type throws NullPointerException.
     */
    public FragmentBase getFragment(FragmentStateType type) {
        return fragments.get(type);
    }

    /**
     * Where a fragment goes in the stack follows from its own kind (FragmentManager), so the
     * top flag needs no handling here.
     */
    public void openFragment(FragmentStateType type, boolean top) {
        engine.fragmentManager.openFragment(getFragment(type));
    }

    public void closeFragment(FragmentStateType type) {
        getFragment(type).close();
    }

    public void openProfile() {
        openFragment(FragmentStateType.PROFILE, true);
    }

    public void onSendUserPrivateMessageClicked(UserCG user) {
        // Sets the focus thread, then requests its messages, then opens the compose fragment, in
        // that order.
        engine.privateMessageManager.setFocusThread(user);
        engine.netManager.getPrivateMessageThread(user);
        openFragment(FragmentStateType.NEW_PRIVATE_MESSAGE, true);
    }

    public void userPickedForPrivateMessage(UserCG user) {
        // Leaves the pick-a-user input mode before the thread opens.
        engine.state.setInputIntentType(EngineState.InputIntentType.NONE);
        onSendUserPrivateMessageClicked(user);
    }

    public void openPMThread(int userId) {
        // getUser gives the one shared UserCG for that id.
        onSendUserPrivateMessageClicked(engine.initializer.getUser(userId));
    }

    public void onSendingPrivateMessageFinished() {
        closeFragment(FragmentStateType.NEW_PRIVATE_MESSAGE);
    }

    public void deliverPopupWarning(String message) {
        // The message is set before the general fragment opens, so the fragment opens with it.
        engine.fragmentManager.setGeneralFragmentMessage(message);
        openFragment(FragmentStateType.GENERAL, true);
    }

    public void onNewFeedSlide(SlideBase slide) {
    }

    public void onFeedSettingsSynced() {
        SmartLog.logMethod();
    }

    /** A post shown outside its thread opens that thread. */
    public void onWallPostClicked(WallPost post) {
        engine.wallManager.setFocusWallPost(post);
        engine.wallManager.openThread(post.getThread());
    }

    /**
     * Paging hooks of the wall thread: the whole thread is fetched at once here, so there is
     * nothing more to load at either end.
     */
    public void notifyOfFirstWallPostRender(WallPost post) {
    }

    public void notifyOfLastWallPostRender(WallPost post) {
    }

    public boolean getShouldShowStickyPic() {
        // Defaults an app can override; the base draws nothing special and reserves no chat
        // height.
        return true;
    }

    public void drawSpecializedBackground(SpriteBatch batch, float delta) {
    }

    public float getChatHeight() {
        return 0;
    }

    public void initHomeScreen() {
    }

    public void setBackgroundColor(Color color) {
        backgroundColor = color;
    }

    /**
     * Sign-up happens through the guest login here; there is no email sign-up screen to tell.
     */
    public void emailAccountCreatedCallback() {
        SmartLog.logMethod();
    }

    public void setUsernameAvailability(String username, boolean available) {
        SmartLog.log("GameProviderBase username " + username + " available: " + available);
    }

    public void setFocusPhotoType(AssetCacher.PhotoType type) {
        focusPhotoType = type;
    }

    public AssetCacher.PhotoType getFocusPhotoType() {
        return focusPhotoType;
    }

    public void setPostsGetPending(boolean pending) {
        postsGetPending = pending;
    }

    public boolean isPostsGetPending() {
        return postsGetPending;
    }
}
