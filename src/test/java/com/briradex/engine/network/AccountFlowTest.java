/*
 * Feeds extension responses to DispatchHandler on the render thread of the shared running app,
 * then checks what each account-related command leaves behind: user state, engine state, alerts
 * and pending NetItems. The tests that change who is signed in put a guest back, then wait in
 * awaitGuestHome until a connected guest is on HOME in the entry room, so the tests after them
 * start from the same place. The push-endpoint test needs no app: it calls setPushEndpoint on a
 * DispatchHandler built with null.
 */
package com.briradex.engine.network;

import static com.briradex.engine.network.ResponseRoutingTest.awaitGuestHome;
import static com.briradex.engine.network.ResponseRoutingTest.ext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.briradex.engine.EngineController;
import com.briradex.engine.Initializer;
import com.drarora.ChatTestSupport;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import java.lang.reflect.Field;
import org.junit.Test;

/** The account, login and settings branches of DispatchHandler.onExtensionResponse. */
public class AccountFlowTest {
    @Test
    public void emailAccountCreationMakesAnOfficialUserOnHomeWithWelcome() throws Exception {
        ChatTestSupport app = ChatTestSupport.get();
        ConnectionManager cm = app.engine.connectionManager;
        // Kept so the finally block can give the guest back its id after the new account replaces
        // it.
        int guestId = app.call(cm::getId);
        try {
            NetItem item = app.call(() -> {
                NetItem created = app.engine.netManager.add(NetIntent.CREATING_ACCOUNT, null);
                // The pending item carries the auth and user types that the response applies.
                created.pendingAuthType = ConnectionManager.AuthType.EMAIL;
                created.pendingUserType = ConnectionManager.UserType.OFFICIAL;
                ISFSObject params = SFSObject.newInstance();
                params.putInt("user_id", 4242);
                params.putBool("success", true);
                // The requestId ties the response to this item, so this item is the one finished.
                params.putInt("requestId", created.requestId);
                app.engine.dispatchHandler.dispatch(ext("CREATING_ACCOUNT", params));
                // initSystems' friends fetch would land on the guest restored below
                for (NetItem f; (f = app.engine.netManager.getItem(NetIntent.GETTING_FRIENDS.getCmd())) != null; ) f.finish();
                return created;
            });
            assertTrue(app.call(cm::isOFFICIAL_USER));
            assertEquals(4242, (int) app.call(cm::getId));
            assertEquals(EngineController.EngineStateType.HOME, app.engine.state.stateType);
            assertEquals("Registration successful, welcome " + app.call(cm::getUsername) + "!",
                    app.call(app.engine.alertManager::getLastAlert));
            // Handling the response finished the item, so a lookup by its id finds nothing.
            assertNull(app.call(() -> app.engine.netManager.getItem(item.requestId)));
        } finally {
            app.run(() -> {
                // Deauthorizing and restoring the id returns to the guest; awaitGuestHome then
                // waits for a connected guest on HOME.
                cm.deAuthorizeUser();
                cm.setId(guestId);
            });
        }
        awaitGuestHome(app);
    }

    @Test
    public void loginExistingFailureClearsPasswordDisconnectsAndAlerts() throws Exception {
        ChatTestSupport app = ChatTestSupport.get();
        ConnectionManager cm = app.engine.connectionManager;
        // stored email credentials: the reconnect logs in with them (LOGGING_IN_EXISTING)
        app.run(() -> {
            cm.username = "tester";
            cm.setPassword("wrong");
            cm.authorizeUser(ConnectionManager.UserType.OFFICIAL, ConnectionManager.AuthType.EMAIL);
            cm.disconnectSfs("test");
        });
        app.await("the refusal", () -> "Bad username/password.".equals(app.engine.alertManager.getLastAlert())
                && !cm.getSfsClient().isConnected());
        // The refusal clears the stored password to the empty string.
        assertEquals("", app.call(cm::getPassword));
        awaitGuestHome(app);
    }

    @Test
    public void reviewerModeOnAMatchOffOtherwiseCheckedEitherWay() throws Exception {
        ChatTestSupport app = ChatTestSupport.get();
        Field checked = Initializer.class.getDeclaredField("reviewModeChecked");
        checked.setAccessible(true);
        // Reset by reflection, so the first dispatch below shows that even a failed response marks
        // the check as done.
        checked.set(app.engine.initializer, false);
        // the device's version: -1 on the desktop, the app's release on other platforms
        float device = Gdx.app.getType() == Application.ApplicationType.Desktop ? -1f : Float.valueOf(app.engine.version);
        ISFSObject failed = SFSObject.newInstance();
        failed.putBool("success", false);
        ISFSObject match = SFSObject.newInstance();
        match.putBool("success", true);
        // Equal to the device's version, so reviewer mode applies and the upgrade request is
        // hidden.
        match.putFloat("amazon_reviewer_version", device);
        ISFSObject other = SFSObject.newInstance();
        other.putBool("success", true);
        // A version other than the device's; after it, the upgrade request shows again.
        other.putFloat("amazon_reviewer_version", 2.5f);
        app.run(() -> {
            // A failed check still sets reviewModeChecked but leaves reviewerMode off.
            app.engine.dispatchHandler.dispatch(ext("CHECKING_REVIEWER_MODE", failed));
            assertTrue(app.engine.initializer.isReviewModeChecked());
            assertFalse(app.engine.reviewerMode);
            app.engine.dispatchHandler.dispatch(ext("CHECKING_REVIEWER_MODE", match));
            assertFalse(app.engine.userPrefs.shouldShowUpgradeRequest());
            app.engine.dispatchHandler.dispatch(ext("CHECKING_REVIEWER_MODE", other));
            assertTrue(app.engine.userPrefs.shouldShowUpgradeRequest());
        });
    }

    @Test
    public void pushEndpointTakesTheLastPlatformsIdElseAdmElseGcm() {
        // KINDLE picks the adm id and ANDROID the gcm id, but when the chosen platform has no id
        // the other platform is used. With no last_platform, adm wins when present. With nothing
        // at all, GCM is chosen, and the trailing space shows its id is stored as the empty
        // string, since a null id would print "null".
        assertEquals("ADM a", push("KINDLE", "a", "g"));
        assertEquals("GCM g", push("ANDROID", "a", "g"));
        assertEquals("GCM g", push("KINDLE", null, "g"));
        assertEquals("ADM a", push("ANDROID", "a", null));
        assertEquals("ADM a", push(null, "a", "g"));
        assertEquals("GCM ", push(null, null, null));
    }

    /**
     * Builds a user object holding only the given keys, runs setPushEndpoint on it, and returns
     * the chosen platform followed by the id read from that platform's field.
     */
    static String push(String platform, String adm, String gcm) {
        ISFSObject user = SFSObject.newInstance();
        if (platform != null) user.putUtfString("last_platform", platform);
        if (adm != null) user.putUtfString("adm_reg_id", adm);
        if (gcm != null) user.putUtfString("gcm_reg_id", gcm);
        PushMessage message = new PushMessage();
        // A handler built with null is enough here, since these calls use only the two arguments.
        new DispatchHandler(null).setPushEndpoint(user, message);
        String id = "ADM".equals(message.toUserMessagingPlatform) ? message.toUserAdmRegId : message.toUserGcmRegId;
        return message.toUserMessagingPlatform + " " + id;
    }
}
