/*
 * Covers profile views, adding a friend, editing the own About text, the picture upload prompt and
 * reporting, and provides static helpers that FriendsFragmentTest imports. start stores the shared
 * ChatTestSupport in the static app, which every helper reads, so it has to run before any of
 * them. tap waits for the popover list to be empty before tapping, and awaitOpen and close find
 * fragments by type and wait on fullyOpen or on leaving the open list. sent watches the net
 * manager's pending items for a command while an action runs, and dispatch feeds a made-up
 * extension response, so tests check both the request and the reaction.
 */
package com.drarora.ui.fragments;

import static com.briradex.engine.EngineController.FragmentStateType.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.mockito.ArgumentMatchers.anyFloat;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController.FragmentStateType;
import com.briradex.engine.input.InputField;
import com.briradex.engine.network.NetItem;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.slides.SlideProfile;
import com.drarora.ChatTestSupport;
import com.drarora.ui.screens.HomeGroup;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.BeforeClass;
import org.junit.Test;
import sfs2x.client.core.BaseEvent;

/** Profiles, reporting a user, and the picture upload prompt. */
public class ProfileFragmentTest {
    /**
     * Two tests expect exactly this text from the general fragment, so it is kept once.
     */
    static final String UPGRADE = "Upgrade your chat in order to upload a profile picture.";
    /**
     * Set once by start and shared by this class and FriendsFragmentTest.
     */
    static ChatTestSupport app;

    /**
     * Like Runnable but allowed to throw checked exceptions, for the actions given to sent and for
     * cleanup steps.
     */
    interface Step {
        void run() throws Exception;
    }

    @BeforeClass
    public static void start() throws Exception {
        app = ChatTestSupport.get();
    }

    /** On the render thread; -1 is self. */
    static UserCG user(int id) {
        // Any negative id selects self; ids 7 to 9 are the residents these tests use.
        return id < 0 ? app.engine.initializer.getSelf() : app.engine.initializer.getUser(id);
    }

    static boolean isOpen(FragmentBase f) {
        // Open means listed by the fragment manager, which is not the same check as fullyOpen.
        return app.engine.fragmentManager.getOpenFragments().contains(f);
    }

    static String alert() {
        // The tests compare only this most recent alert text.
        return app.engine.alertManager.getLastAlert();
    }

    /** Pushed popovers (feed, PM) drop down over the top of the screen and take its taps until they fold away. */
    static void tap(float x, float y) throws Exception {
        // Any popover still showing could take the tap, so the tap waits for the popover list to
        // be empty.
        app.await("no popover", () -> app.engine.popoverManager.getPopovers().isEmpty());
        app.tap(x, y);
    }

    static void tap(Rectangle r) throws Exception {
        // The rectangle is copied inside app.call, and its centre is tapped; e.g. x 100, width 40
        // gives 120.
        Rectangle b = app.call(() -> new Rectangle(r));
        tap(b.x + b.width / 2, b.y + b.height / 2);
    }

    static void tapAvatar(int id) throws Exception {
        float[] at = app.call(() -> {
            Rectangle s = ((HomeGroup) app.engine.transitionManager.getCurrentScreen()).getHomeStage().getBounds();
            // User positions are fractions of the home stage: a stage at x 0 that is 800 wide with
            // a user x of 0.5 gives a tap at 400.
            return new float[] { s.x + s.width * user(id).x, s.y + s.height * user(id).y };
        });
        tap(at[0], at[1]);
    }

    @SuppressWarnings("unchecked")
    static <T extends FragmentBase> T awaitOpen(FragmentStateType type) throws Exception {
        // Waits for fullyOpen; the unchecked cast lets callers take their own fragment type, and a
        // wrong type fails with a ClassCastException in the caller.
        FragmentBase f = app.call(() -> app.engine.game.getFragment(type));
        app.await(type + " open", () -> f.fullyOpen);
        return (T) f;
    }

    static void close(FragmentStateType... types) throws Exception {
        for (FragmentStateType type : types) {
            FragmentBase f = app.call(() -> app.engine.game.getFragment(type));
            // Closes only when open, so a cleanup call for a fragment that never opened does
            // nothing and its await passes at once.
            app.run(() -> { if (isOpen(f)) f.close(); });
            app.await(type + " closed", () -> !isOpen(f));
        }
    }

    static Object field(Object owner, String name) throws Exception {
        // Unlike ChatFragmentTest.get, reflective failures are thrown as they are, and only fields
        // of the object's own runtime class are found.
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    static void dispatch(String cmd, ISFSObject params) throws Exception {
        Map<String, Object> args = new HashMap<>();
        args.put("cmd", cmd);
        args.put("params", params);
        // Builds the same cmd and params arguments as an extension response and runs the dispatch
        // through app.run.
        app.run(() -> app.engine.dispatchHandler.dispatch(new BaseEvent("extensionResponse", args)));
    }

    /** The params of the cmd request action makes the app send; a check posted first runs ahead of the answer. */
    static ISFSObject sent(String cmd, Step action) throws Exception {
        // The watch reposts itself to the next frame until the net manager holds a pending item
        // for cmd, then keeps its params. It is posted before the action runs, so it is already
        // polling when the request appears and catches it before the answer removes it.
        AtomicReference<ISFSObject> seen = new AtomicReference<>();
        Runnable watch = new Runnable() {
            public void run() {
                NetItem item = app.engine.netManager.getItem(cmd);
                if (item != null) seen.set(item.params);
                else if (seen.get() == null) Gdx.app.postRunnable(this);
            }
        };
        app.run(() -> Gdx.app.postRunnable(watch));
        try {
            action.run();
            app.await(cmd + " sent", () -> seen.get() != null);
        } finally {
            // If the action or the await failed, seen is still null; setting an empty object stops
            // the watch from reposting itself forever, while a value already seen is kept.
            seen.compareAndSet(null, SFSObject.newInstance());
        }
        // The pending item's removal is taken as the answer having arrived, so callers can assert
        // on alerts right after.
        app.await(cmd + " answered", () -> app.engine.netManager.getItem(cmd) == null);
        return seen.get();
    }

    /** Puts self's friends and the residents' friend flags back once the friends answers are in. */
    static Step friendsRestorer() throws Exception {
        // Snapshot of self's friends, taken when the restorer is built and not when it runs.
        List<UserCG> friends = app.call(() -> new ArrayList<>(user(-1).friends));
        return () -> {
            // Waiting until no GETTING_FRIENDS request is pending keeps a late answer from
            // overwriting the restored list.
            app.await("friends answers", () -> app.engine.netManager.getItem("GETTING_FRIENDS") == null);
            app.run(() -> {
                user(-1).friends.clear();
                user(-1).friends.addAll(friends);
                // The friend flags of users 7 to 9 are reset from whether each is in the saved
                // list.
                for (int id = 7; id <= 9; id++) user(id).setIsFriend(friends.contains(user(id)));
            });
        };
    }

    static ProfileFragment openProfile(int id) throws Exception {
        app.run(() -> {
            // The focus user has to be set before openProfile, which shows the profile of that
            // user.
            app.engine.state.setFocusUser(user(id));
            app.engine.game.openProfile();
        });
        ProfileFragment profile = awaitOpen(PROFILE);
        // A friend button wider than 1 is taken as the sign the slide has been laid out for this
        // user.
        app.await("profile laid out", () -> profile.slide.user == user(id) && profile.slide.friendButton.bounds.width > 1);
        return profile;
    }

    @Test
    public void avatarPopupProfileShowsTheUsersInfoAndAddMakesThemAFriend() throws Exception {
        UserCG mira = app.call(() -> user(7));
        Step restore = friendsRestorer();
        try {
            app.run(() -> {
                // Blanking the About text and the friendship means the values awaited below must
                // come from the server's answers.
                mira.about = "";
                user(-1).friends.remove(mira);
                mira.setIsFriend(false);
            });
            tapAvatar(7);
            tap(((AvatarPopupFragment) awaitOpen(AVATAR_POPUP)).profile.bounds);
            ProfileFragment profile = awaitOpen(PROFILE);
            // The expected about text, like count 12 and friend count 3 come from the server's
            // data for user 7.
            app.await("Mira's profile shown", () -> profile.slide.user == mira && "Loves chess".equals(mira.about)
                    && mira.getLikeCount() == 12 && mira.getFriendCount() == 3 && profile.slide.friendButton.bounds.width > 1);

            ISFSObject add = sent("ADDING_FRIEND", () -> tap(profile.slide.friendButton.bounds));
            assertEquals(7, (int) add.getInt("uid"));
            app.await("Mira a friend", () -> user(-1).friends.contains(mira) && mira.isFriend);
            assertEquals("Mira added as a friend.", app.call(() -> alert()));
        } finally {
            close(AVATAR_POPUP, PROFILE);
            restore.run();
        }
    }

    @Test
    public void ownAboutIsSentOnEnterAndItsFailureAlertsTheText() throws Exception {
        try {
            SlideProfile slide = openProfile(-1).slide;
            // the edit button eases from its laid-out spot down to its rest; both cover this point
            tap(app.engine.width * 0.8f + app.engine.mindim * 0.08f, app.engine.mindim * 0.19f);
            // Each character is sent in its own app.run.
            for (char c : "Hi".toCharArray()) app.run(() -> app.engine.inputProcessor.keyTyped(c));
            Button edit = (Button) field(slide, "editAbout");
            InputField text = (InputField) field(slide, "textField");
            app.await("the edit button at its spot above the field",
                    () -> Math.abs(edit.bounds.y - (text.getY() + text.getHeight() + edit.bounds.height * 0.2f)) < 0.5f);
            float y = app.call(() -> edit.bounds.y);
            app.play(() -> { }, () -> { }, () -> { });
            // After the frames stepped by app.play the button must not have moved more than 0.5.
            assertEquals("and it stays there", y, app.call(() -> edit.bounds.y), 0.5f);
            // Enter must send SETTING_ABOUT whose msg is the typed "Hi".
            assertEquals("Hi", sent("SETTING_ABOUT", () -> app.pressKey(Input.Keys.ENTER)).getUtfString("msg"));
            app.await("success alert", () -> "'About' updated successfully".equals(alert()));

            // An answer without a success flag must produce the error alert.
            dispatch("SETTING_ABOUT", SFSObject.newInstance());
            assertEquals("Error setting 'about'", app.call(() -> alert()));
        } finally {
            close(PROFILE);
        }
    }

    @Test
    public void ownAvatarOnOwnProfilePromptsTheUpgradeUnlessInReviewerMode() throws Exception {
        // The current reviewer mode is saved and put back in finally.
        boolean reviewer = app.call(() -> app.engine.reviewerMode);
        try {
            ProfileFragment profile = openProfile(-1);
            app.run(() -> app.engine.setReviewerMode(true));
            tap(profile.slide.avatarPlaceholder.bounds);
            app.await("under-review alert", () -> String.valueOf(alert()).startsWith("Oops, your account is still under review"));
            // In reviewer mode the tap shows only the alert and no general fragment opens.
            assertFalse(app.call(() -> isOpen(app.engine.game.getFragment(GENERAL))));

            app.run(() -> app.engine.setReviewerMode(false));
            tap(profile.slide.avatarPlaceholder.bounds);
            awaitOpen(GENERAL);
            assertEquals(UPGRADE, app.call(() -> app.engine.fragmentManager.getGeneralFragmentMessage()));
        } finally {
            app.run(() -> app.engine.setReviewerMode(reviewer));
            close(GENERAL, PROFILE);
        }
    }

    @Test
    public void ownAvatarPictureOpensUploadImageWhoseUploadShowsTheUpgradeMessage() throws Exception {
        try {
            tapAvatar(-1);
            tap(((AvatarPopupFragment) awaitOpen(AVATAR_POPUP)).picture.bounds);
            UploadImageFragment upload = awaitOpen(UPLOAD_IMAGE);
            app.run(() -> {
                // The mocked batch records draw calls; Mockito's verify requires reviewBanner to
                // be drawn exactly once, with any four floats.
                SpriteBatch batch = mock(SpriteBatch.class);
                upload.render(batch, 0f);
                verify(batch).draw(eq(app.engine.game.assetProvider.reviewBanner), anyFloat(), anyFloat(), anyFloat(), anyFloat());
            });
            tap(upload.upload.bounds);
            GeneralFragment general = awaitOpen(GENERAL);
            assertEquals(UPGRADE, app.call(() -> app.engine.fragmentManager.getGeneralFragmentMessage()));
            tap(general.close.bounds);
            // Closing the general prompt must also close the upload fragment beneath it.
            app.await("prompt dismissed", () -> !isOpen(general) && !isOpen(upload));
        } finally {
            close(GENERAL, UPLOAD_IMAGE, AVATAR_POPUP);
        }
    }

    @Test
    public void reportOnAProfileSendsTheUserReportAndAlerts() throws Exception {
        try {
            tap(openProfile(8).slide.reportButton.bounds);
            ReportFragment report = awaitOpen(REPORT);
            // The report request must carry uid 8, the user whose profile was opened.
            assertEquals(8, (int) sent("REPORTING_USER", () -> tap(report.report.bounds)).getInt("uid"));
            app.await("reported", () -> "User reported".equals(alert()) && !isOpen(report));
        } finally {
            close(REPORT, PROFILE);
        }
    }

    @Test
    public void aReportRejectedForTimeAlertsTheHourWait() throws Exception {
        ISFSObject rejected = SFSObject.newInstance();
        // success false together with timeRejected true must choose the one-hour wait message;
        // only the answer is dispatched and nothing is sent.
        rejected.putBool("success", false);
        rejected.putBool("timeRejected", true);
        dispatch("REPORTING_USER", rejected);
        assertEquals("Report failed, you must wait 1 hour between requests", app.call(() -> alert()));
    }
}
