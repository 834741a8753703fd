/*
 * Tests the friends list opened from the side panel, removing one friend from its row, and the
 * client's handling of block and unblock answers. It reuses ProfileFragmentTest's static helpers
 * and its shared app, so start runs that class's setup first. sent returns the params the client
 * queued for a command while an action runs, and dispatch feeds a made-up server answer into the
 * dispatch handler, so the tests check both what is sent and how answers are handled. Each test
 * puts the friends or blocked list back in finally.
 */
package com.drarora.ui.fragments;

import static com.briradex.engine.EngineController.FragmentStateType.*;
import static com.drarora.ui.fragments.ProfileFragmentTest.alert;
import static com.drarora.ui.fragments.ProfileFragmentTest.app;
import static com.drarora.ui.fragments.ProfileFragmentTest.awaitOpen;
import static com.drarora.ui.fragments.ProfileFragmentTest.close;
import static com.drarora.ui.fragments.ProfileFragmentTest.dispatch;
import static com.drarora.ui.fragments.ProfileFragmentTest.sent;
import static com.drarora.ui.fragments.ProfileFragmentTest.tap;
import static com.drarora.ui.fragments.ProfileFragmentTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.slides.SlideUser;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;

/** The friends list, a row's Remove, and the block answers. */
public class FriendsFragmentTest {
    @BeforeClass
    public static void start() throws Exception {
        // The imported helpers read ProfileFragmentTest's static app, which stays null until its
        // start has run.
        ProfileFragmentTest.start();
    }

    static List<String> rows(FriendsFragment friends) {
        List<String> names = new ArrayList<>();
        // One username per row, in row order; every row is cast to SlideUser.
        for (SlideBase row : friends.pane.slideBases) names.add(((SlideUser) row).user.username);
        return names;
    }

    @Test
    public void menuFriendsListsTheFriendsAndRemoveDropsTheRow() throws Exception {
        // The restorer snapshots self's friends now, before the list is cleared below, and puts
        // them back in finally.
        ProfileFragmentTest.Step restore = ProfileFragmentTest.friendsRestorer();
        UserCG tobi = app.call(() -> user(8));
        try {
            app.run(() -> {
                // Self's friends are emptied, so the rows the test awaits come from the friends
                // answer alone and not from local state.
                user(-1).friends.clear();
                app.engine.game.openFragment(LEFT, true);
            });
            tap(((LeftFragment) awaitOpen(LEFT)).friends.bounds);
            FriendsFragment friends = awaitOpen(FRIENDS);
            app.await("rows of the friends answer", () -> rows(friends).equals(Arrays.asList("Mira", "Tobi")));

            // Index 1 is the second row, user 8 in the order asserted above.
            SlideUser row = app.call(() -> (SlideUser) friends.pane.slideBases.get(1));
            tap(row.avatarBounds);
            // Tapping the avatar opens the row's tray; the remove button counts as shown once it
            // is taller than 7% of mindim, e.g. more than 42 when mindim is 600.
            app.await("row's tray open", () -> row.removeFriendButton.bounds.height > app.engine.mindim * 0.07f);
            ISFSObject remove = sent("REMOVING_FRIEND", () -> tap(row.removeFriendButton.bounds));
            assertEquals(8, (int) remove.getInt("uid"));
            app.await("Tobi's row gone", () -> rows(friends).equals(Arrays.asList("Mira")));
            // Both the user's own friend flag and self's friends list must have dropped user 8.
            assertFalse(app.call(() -> tobi.isFriend || user(-1).friends.contains(tobi)));
        } finally {
            close(LEFT, FRIENDS);
            restore.run();
        }
    }

    @Test
    public void blockAnswersAlertAndRefetchTheBlockedList() throws Exception {
        // The live list is kept, not a copy, so finally can restore its contents in place.
        List<UserCG> blocked = app.call(() -> user(-1).blocked);
        List<UserCG> before = app.call(() -> new ArrayList<>(blocked));
        ISFSObject ok = SFSObject.newInstance();
        ok.putBool("success", true);
        try {
            // Each successful answer must trigger a GETTING_BLOCKED request, which sent captures,
            // and set the alert checked next.
            sent("GETTING_BLOCKED", () -> dispatch("BLOCKING_USER", ok));
            assertEquals("User blocked from messaging you.", app.call(() -> alert()));
            sent("GETTING_BLOCKED", () -> dispatch("UNBLOCKING_USER", ok));
            assertEquals("User unblocked, now allowed to message you.", app.call(() -> alert()));

            // The same ok object gains the key bl_uid_0 with uid 9; this answer must leave the
            // blocked list holding exactly user 9.
            ok.putInt("bl_uid_0", 9);
            dispatch("GETTING_BLOCKED", ok);
            assertEquals(Arrays.asList(app.call(() -> user(9))), app.call(() -> new ArrayList<>(blocked)));
        } finally {
            app.run(() -> {
                // Clears and refills the same list instance, so every reference to it sees the
                // saved contents again.
                blocked.clear();
                blocked.addAll(before);
            });
        }
    }
}
