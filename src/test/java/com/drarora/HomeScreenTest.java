/*
 * Drives the running chat client through the shared ChatTestSupport: it reads the current room's
 * users, taps the home stage and watches a second SmartFox client connected to the same local
 * port. Engine state is read through app.call or polled with app.await. joinRawClient connects,
 * logs in and joins in that order, awaiting each step, so the returned client is already in the
 * room. The tests that add a client or move the own avatar undo those effects in finally blocks,
 * so the room is left as it was found.
 */
package com.drarora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController.FragmentStateType;
import com.briradex.engine.orm.RoomCG;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.FragmentBase;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import sfs2x.client.SmartFox;
import sfs2x.client.entities.User;
import sfs2x.client.requests.JoinRoomRequest;
import sfs2x.client.requests.LoginRequest;

public class HomeScreenTest {
    @Test
    public void startShowsHomeWithTheRoomsUsers() throws Exception {
        ChatTestSupport app = ChatTestSupport.get();
        List<String> names = app.call(() -> roomNames(app));
        // The failure message is the whole name list, so a failure shows which users were seen;
        // containsAll allows other users in the room too.
        assertTrue(names.toString(), names.containsAll(java.util.Arrays.asList("Mira", "Tobi", "Ada")));
        int selfId = app.call(() -> app.engine.connectionManager.getId());
        // A positive id shows the client took the uid assigned by the server rather than keeping
        // an unset value.
        assertTrue("the server's uid is adopted", selfId > 0);
        // The own username must be among the room's users, so the own avatar belongs to the same
        // list as the residents.
        assertTrue(names.contains(app.call(() -> app.engine.initializer.getSelf().username)));
    }

    @Test
    public void stageTapMovesOwnAvatarForEveryoneAndAvatarTapOpensItsPopup() throws Exception {
        ChatTestSupport app = ChatTestSupport.get();
        UserCG self = app.call(() -> app.engine.initializer.getSelf());
        float[] start = app.call(() -> new float[] {self.x, self.y});
        // The bounds are copied inside app.call, so the tap points below come from one snapshot
        // rather than a rectangle the render thread may change.
        Rectangle stage = app.call(() -> new Rectangle(((GameProvider) app.engine.game).homeGroup.getHomeStage().getBounds()));
        SmartFox other = joinRawClient(app);
        try {
            // Taps at 85% of the stage's width and height; for a stage at x 0 that is 1000 wide,
            // tx is 850. Avatar positions are kept as stage fractions, which is why the next await
            // expects 0.85 on both axes.
            float tx = stage.x + stage.width * 0.85f, ty = stage.y + stage.height * 0.85f;
            app.tap(tx, ty);
            app.await("own avatar moved", () -> Math.abs(self.x - 0.85f) < 0.01f && Math.abs(self.y - 0.85f) < 0.01f);
            // The other client reads the user variable "x" from its own copy of the room, which
            // shows the move went through the server and not just the local state.
            app.await("the other client sees the move", () -> {
                User seen = other.getLastJoinedRoom().getUserByName(self.username);
                return seen != null && seen.getVariable("x") != null
                        && Math.abs(seen.getVariable("x").getDoubleValue() - 0.85) < 0.01;
            });

            // The popup is fetched before the tap, so the awaits below can test the open list for
            // this exact instance.
            FragmentBase popup = app.call(() -> app.engine.game.getFragment(FragmentStateType.AVATAR_POPUP));
            // The same point now lies on the own avatar at its new place, so this tap opens its
            // popup and focusUser is expected to become self.
            app.tap(tx, ty);
            app.await("avatar popup open", () -> app.engine.fragmentManager.getOpenFragments().contains(popup));
            assertEquals(self, app.call(() -> app.engine.state.focusUser));
            app.run(() -> app.engine.game.closeFragment(FragmentStateType.AVATAR_POPUP));
            app.await("avatar popup closed", () -> !app.engine.fragmentManager.getOpenFragments().contains(popup));
        } finally {
            other.disconnect();
            // Runs even when an assertion failed: the raw client is disconnected first, then the
            // avatar is moved back to its saved start fractions.
            app.run(() -> app.engine.netManager.moveAvatar(start[0], start[1]));
            app.await("own avatar back", () -> self.x == start[0] && self.y == start[1]);
        }
    }

    @Test
    public void anotherUserEnteringAndLeavingAddsAndRemovesTheirAvatar() throws Exception {
        ChatTestSupport app = ChatTestSupport.get();
        SmartFox other = joinRawClient(app);
        String name = other.getMySelf().getName();
        try {
            // Matching the room's user count to the avatar list's size checks that the avatars
            // mirror the server room, with no entry missing or extra.
            app.await("avatar of " + name, () -> roomNames(app).contains(name)
                    && app.engine.roomManager.getCurrentRoom().getUserCount() == roomNames(app).size());
        } finally {
            other.disconnect();
        }
        // This is awaited only after the disconnect in finally, so it checks that the server's
        // removal drops the avatar.
        app.await("avatar of " + name + " gone", () -> !roomNames(app).contains(name));
    }

    /** On the render thread. */
    static List<String> roomNames(ChatTestSupport app) {
        RoomCG room = app.engine.roomManager.getCurrentRoom();
        List<String> out = new ArrayList<>();
        // One name per avatar, in the order getUsers returns them.
        for (UserCG user : room.getUsers()) out.add(user.username);
        return out;
    }

    /** A second user: a bare stand-in client, logged in as a guest and in the entry room. */
    static SmartFox joinRawClient(ChatTestSupport app) throws Exception {
        // A new SmartFox client pointed at the same local server and port that the app under test
        // uses.
        SmartFox sfs = new SmartFox();
        sfs.connect("127.0.0.1", app.port);
        app.await("raw client connected", sfs::isConnected);
        // An empty username and password log in to the "Chat" zone as a guest, so the name is
        // whatever the server gives, read later through getMySelf().getName().
        sfs.send(new LoginRequest("", "", "Chat", null));
        app.await("raw client logged in", () -> sfs.getMySelf() != null);
        // Joins "CGEntry"; the tests read this user from the app's current room, so the app is
        // expected to be in that room too.
        sfs.send(new JoinRoomRequest("CGEntry"));
        app.await("raw client in the room", () -> sfs.getLastJoinedRoom() != null);
        return sfs;
    }
}
