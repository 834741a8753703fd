/*
 * Drives the shared test app's real fragment stack with taps, key presses and awaited frames. One
 * test checks where a newly opened fragment goes in the stack, that a popup over a full shade
 * keeps taps from the fragments under it, and that Back closes only the top popup and only for an
 * OFFICIAL user. Another checks that a held click on the shade closes the side panel without
 * moving the avatar. A third checks that a fragment reopened in the same frame as its removal
 * stays open. The first and third tests close what they opened in finally and wait for the stack
 * to settle.
 */
package com.briradex.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController.FragmentStateType;
import com.briradex.engine.interfacing.GameProviderBase;
import com.briradex.engine.network.ConnectionManager;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.element.Button;
import com.drarora.ChatTestSupport;
import com.drarora.ui.screens.HomeGroup;
import java.lang.reflect.Field;
import java.util.Arrays;
import org.junit.Test;

/** The fragment stack's order, shade, input and Back. */
public class FragmentStackTest {
    @Test
    public void popupTakesInputAndTintsFeedGoesAboveChatBackClosesTopForOfficialOnly() throws Exception {
        ChatTestSupport app = ChatTestSupport.get();
        FragmentManager fm = app.engine.fragmentManager;
        ConnectionManager cm = app.engine.connectionManager;
        GameProviderBase game = app.engine.game;
        FragmentBase chat = game.getFragment(FragmentStateType.CHAT), profile = game.getFragment(FragmentStateType.PROFILE),
                feed = game.getFragment(FragmentStateType.FEED_OVERVIEW), general = game.getFragment(FragmentStateType.GENERAL);
        // The profile's close button is a private field, so reflection is used to read its bounds
        // for tapping.
        Field close = profile.getClass().getDeclaredField("close");
        close.setAccessible(true);
        try {
            app.run(() -> {
                // The profile is opened on the local user.
                app.engine.state.setFocusUser(app.engine.initializer.getSelf());
                game.openFragment(FragmentStateType.PROFILE, true);
                game.openFragment(FragmentStateType.FEED_OVERVIEW, true);
            });
            app.await("profile and feed open", () -> profile.fullyOpen && feed.fullyOpen);
            assertEquals("the feed goes just above the chat, under the profile opened before it",
                    Arrays.asList(chat, feed, profile), app.call(() -> fm.getOpenFragments()));

            app.run(() -> {
                fm.setGeneralFragmentMessage("stack test");
                game.openFragment(FragmentStateType.GENERAL, true);
            });
            app.await("the popup open over a full shade", () -> general.fullyOpen && fm.tintAlpha == 1f);
            // The bounds are copied on the app thread and reused for both taps, so both taps hit
            // the same point.
            Rectangle r = app.call(() -> new Rectangle(((Button) close.get(profile)).bounds));
            app.tap(r.x + r.width / 2, r.y + r.height / 2);
            assertTrue("the profile under the popup took no tap", app.call(() -> profile.fullyOpen));

            // no fragment takes a guest's Back (the engine then reopens the screen, which closes the feed)
            assertFalse(app.call(fm::onBackPressed));
            assertTrue("a guest's Back closes nothing", app.call(() -> general.fullyOpen && !general.closing));
            // With OFFICIAL authorisation Back is handled; ESCAPE is sent through the app's key
            // input the way Back would arrive.
            app.run(() -> cm.authorizeUser(ConnectionManager.UserType.OFFICIAL, null));
            app.pressKey(Input.Keys.ESCAPE);
            app.await("Back closed only the popup", () -> !fm.getOpenFragments().contains(general) && !fm.shouldBeTinted);
            assertEquals(Arrays.asList(chat, feed, profile), app.call(() -> fm.getOpenFragments()));
            // The same point the popup blocked now reaches the profile's close button.
            app.tap(r.x + r.width / 2, r.y + r.height / 2);
            app.await("the same tap now closes the profile", () -> !fm.getOpenFragments().contains(profile));
        } finally {
            app.run(() -> {
                // Going back to a guest leaves later tests with the same user type. close is
                // called on all three fragments even if some have already closed.
                cm.deAuthorizeUser();
                for (FragmentBase f : Arrays.asList(general, profile, feed)) f.close();
            });
            app.await("stack back to the chat", () -> fm.getOpenFragments().equals(Arrays.asList(chat)));
        }
    }

    @Test
    public void aHeldClickOnTheShadeClosesTheSidePanelWithoutWalkingTheAvatar() throws Exception {
        ChatTestSupport app = ChatTestSupport.get();
        FragmentBase left = app.call(() -> app.engine.game.getFragment(FragmentStateType.LEFT));
        UserCG self = app.call(() -> app.engine.initializer.getSelf());
        // The avatar's position before the click is copied, so any later move shows up.
        float[] start = app.call(() -> new float[] {self.x, self.y});
        // The tap below lands at 90% of this stage's width, to the right of the open panel over
        // the room.
        Rectangle stage = app.call(() -> new Rectangle(((HomeGroup) app.engine.transitionManager.getCurrentScreen()).getHomeStage().getBounds()));
        app.run(() -> app.engine.game.openFragment(FragmentStateType.LEFT, true));
        app.await("side panel open", () -> left.fullyOpen);
        // held six frames (0.1 s) over the room, right of the panel, as a user's click is
        app.tap(stage.x + stage.width * 0.9f, stage.y + stage.height * 0.5f, 6);
        app.await("side panel closed", () -> !app.engine.fragmentManager.getOpenFragments().contains(left));
        // The half-second wait gives any walk the click might have started time to move the avatar
        // before the check.
        Thread.sleep(500);
        assertTrue("the avatar stayed", app.call(() -> self.x == start[0] && self.y == start[1]));
    }

    /** A fragment whose removal is pending and that is opened again before the next frame stays open. */
    @Test
    public void aFragmentRemovedAndReopenedBeforeTheNextFrameStaysOpen() throws Exception {
        ChatTestSupport app = ChatTestSupport.get();
        FragmentManager fm = app.engine.fragmentManager;
        FragmentBase left = app.call(() -> app.engine.game.getFragment(FragmentStateType.LEFT));
        app.run(() -> app.engine.game.openFragment(FragmentStateType.LEFT, true));
        app.await("side panel open", () -> left.fullyOpen);
        try {
            app.run(() -> {
                // Removal and reopening happen in one app-thread run, so both land before the next
                // frame processes the removal.
                fm.removeFragment(left);
                app.engine.game.openFragment(FragmentStateType.LEFT, true);
            });
            // Running empty actions advances the app so the pending removal and the reopen are
            // processed.
            app.play(() -> { }, () -> { });
            assertTrue(app.call(() -> left.fullyOpen && fm.getOpenFragments().contains(left)));
        } finally {
            app.run(left::close);
            app.await("side panel closed", () -> !fm.getOpenFragments().contains(left));
        }
    }
}
