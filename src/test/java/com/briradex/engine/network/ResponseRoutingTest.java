/*
 * Dispatches hand-built extension responses and connection events into the running app, and also
 * lets the server answer real requests. The tests check that answers reach the NetItem with their
 * requestId, that a command with no item is routed by its name, and how connection and login
 * failures change the session. AccountFlowTest reuses ext and awaitGuestHome. Tests that disturb
 * the session end by waiting for the guest to be back home.
 */
package com.briradex.engine.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.briradex.engine.EngineController;
import com.briradex.engine.EngineController.FragmentStateType;
import com.drarora.ChatTestSupport;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.requests.LoginRequest;

/** Server responses reach their request; connection problems and sign-in errors. */
public class ResponseRoutingTest {
    static BaseEvent event(String type, Object... keyValues) {
        Map<String, Object> args = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) args.put((String) keyValues[i], keyValues[i + 1]);
        return new BaseEvent(type, args);
    }

    /**
     * An extension response in the form the SmartFox client delivers it: the command name under
     * cmd and the payload under params.
     */
    static BaseEvent ext(String cmd, ISFSObject params) {
        return event("extensionResponse", "cmd", cmd, "params", params);
    }

    /** What every test that drops the session leaves behind: a connected guest in CGEntry on HOME, chat open. */
    static void awaitGuestHome(ChatTestSupport app) throws Exception {
        EngineController e = app.engine;
        // All conditions are polled together on the render thread, so a partial reconnect, such as
        // connected but not yet in a room, keeps the wait going up to await's 15-second limit.
        app.await("a connected guest on HOME in CGEntry", () -> e.connectionManager.getSfsClient().isConnected()
                && e.connectionManager.getStatus() == ConnectionManager.Status.IN_A_ROOM
                && !e.connectionManager.isOFFICIAL_USER() && e.connectionManager.getId() > 0
                && e.state.stateType == EngineController.EngineStateType.HOME
                && "CGEntry".equals(e.roomManager.getCurrentRoom().getName())
                && e.fragmentManager.getOpenFragments().contains(e.game.getFragment(FragmentStateType.CHAT)));
    }

    @Test
    public void responseFindsAndFinishesItsItemByRequestId() throws Exception {
        ChatTestSupport app = ChatTestSupport.get();
        NetManager nm = app.engine.netManager;
        // an older unanswered item of the same cmd: a lookup by cmd would take it instead
        NetItem[] items = app.call(() -> {
            // Clearing the stored about text lets the assertion tell a fresh answer from earlier
            // state.
            app.engine.initializer.getUser(7).about = "";
            ISFSObject params = SFSObject.newInstance();
            params.putInt("uid", 7);
            // The first item is only registered and never sent; only the second, sent with uid 7,
            // gets an answer.
            return new NetItem[] { nm.add(NetIntent.GETTING_PROFILE_INFO, null), nm.send(NetIntent.GETTING_PROFILE_INFO, params) };
        });
        // The sent item leaving the manager shows its answer was matched by requestId.
        app.await("the profile answer", () -> nm.getItem(items[1].requestId) == null);
        assertEquals("Loves chess", app.call(() -> app.engine.initializer.getUser(7).about));
        assertNotNull("the other item is still pending", app.call(() -> nm.getItem(items[0].requestId)));
        // Finished by hand so the unanswered item doesn't stay in the NetManager for later tests.
        app.run(items[0]::finish);
    }

    @Test
    public void pushedCmdWithoutItemResolvesByCmdAndBanStopsBeforeAnyBranch() throws Exception {
        ChatTestSupport app = ChatTestSupport.get();
        ISFSObject toast = SFSObject.newInstance();
        toast.putUtfString("tst_msg", "Routed by cmd");
        // tst_msg is the text shown, and an active perm_stat lets it through.
        toast.putUtfString("perm_stat", "active");
        assertEquals("Routed by cmd", app.call(() -> {
            // No item exists for this command, so the handler must find its branch from cmd alone.
            app.engine.dispatchHandler.dispatch(ext("TOAST_RESPONSE", toast));
            return app.engine.alertManager.getLastAlert();
        }));

        // The same payload with perm_stat banned gives the ban alert instead of the toast text, so
        // the ban check runs before the command's own branch.
        toast.putUtfString("perm_stat", "banned");
        assertEquals("This account has been banned.", app.call(() -> {
            app.engine.dispatchHandler.dispatch(ext("TOAST_RESPONSE", toast));
            return app.engine.alertManager.getLastAlert();
        }));
        awaitGuestHome(app);
    }

    @Test
    public void failedConnectionSetsErrorAlertsAndTriesAgain() throws Exception {
        ChatTestSupport app = ChatTestSupport.get();
        ConnectionManager cm = app.engine.connectionManager;
        Object[] after = app.call(() -> {
            cm.disconnectSfs("test");
            app.engine.dispatchHandler.dispatch(event("connection", "success", false, "errorMessage", "refused"));
            // The three values are read in the same frame as the dispatch, before the scheduled
            // attempt can change the status.
            return new Object[] { cm.getStatus(), cm.reconnectScheduled, app.engine.alertManager.getLastAlert() };
        });
        assertEquals(ConnectionManager.Status.CONNECTION_ERROR, after[0]);
        assertTrue("a new attempt is scheduled", (Boolean) after[1]);
        assertEquals("Connection problem, reconnecting...", after[2]);
        // The scheduled attempt brings the guest session back, and this waits for it.
        awaitGuestHome(app);
    }

    @Test
    public void loginErrorCode6KeepsTheSessionAnyOtherSignsOut() throws Exception {
        ChatTestSupport app = ChatTestSupport.get();
        ConnectionManager cm = app.engine.connectionManager;
        int id = app.call(() -> {
            cm.authorizeUser(ConnectionManager.UserType.OFFICIAL, ConnectionManager.AuthType.EMAIL);
            // Code 6 leaves both the official sign-in and the connection in place.
            app.engine.dispatchHandler.dispatch(event("loginError", "errorCode", (short) 6, "errorMessage", "x"));
            assertTrue(cm.isOFFICIAL_USER() && cm.getSfsClient().isConnected());
            return cm.getId();
        });
        // the stand-in refuses this name with code 2
        app.run(() -> cm.getSfsClient().send(new LoginRequest("banned", "", "Chat", null)));
        // Any code other than 6 drops the official user, and the guest that follows gets a newly
        // assigned id, which the last assertion compares.
        app.await("signed out", () -> !cm.isOFFICIAL_USER());
        awaitGuestHome(app);
        assertFalse("a new guest id", id == app.call(cm::getId));
    }
}
