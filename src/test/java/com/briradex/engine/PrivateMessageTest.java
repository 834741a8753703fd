/*
 * Tests of private messages that go through the extension responses of the test world. An incoming
 * alert becomes a PopoverPM at the top; tapping it opens the composer, which then sends. A refused
 * send shows the server's reason and closes the composer. Deleting history empties the focus
 * thread and fetches the overview again. Each test saves privateMessageManager.focusThread and
 * restores it in finally. alert builds a NEW_MESSAGE_ALERT event, and last and texts read a
 * thread's messages.
 */
package com.briradex.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController.FragmentStateType;
import com.briradex.engine.network.PrivateMessage;
import com.briradex.engine.network.PrivateMessageThread;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.base.PopoverBase;
import com.briradex.engine.ui.popovers.PopoverPM;
import com.drarora.ChatTestSupport;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import sfs2x.client.core.BaseEvent;

/**
 * Private messages against the stand-in's world file: user 7 (Mira) has a three-message thread,
 * user 9 (Ada) refuses messages. The world file also pushes an alert from Mira 40 s after login,
 * after the usual run of the test app; the tests below don't depend on it either way.
 */
public class PrivateMessageTest {
    /**
     * The three messages user 7's thread holds in the test world, in thread order; the fetched
     * thread is compared with this list.
     */
    static final List<String> MIRA_THREAD = Arrays.asList("Hi! Fancy a game of chess later?",
            "I'll be in the Lounge after dinner.", "Hey, are you there?");

    @Test
    public void messageAlertPopsOverAtTheTopAndOpensAComposerThatSends() throws Exception {
        ChatTestSupport app = ChatTestSupport.get();
        EngineController engine = app.engine;
        PrivateMessageThread oldFocus = app.call(() -> engine.privateMessageManager.focusThread);
        FragmentBase composer = app.call(() -> engine.game.getFragment(FragmentStateType.NEW_PRIVATE_MESSAGE));
        try {
            // A popover at the top takes the tap first, so none may be there yet.
            app.await("no popover", () -> engine.popoverManager.getPopovers().isEmpty());
            PopoverBase popover = app.call(() -> {
                // The event is dispatched and the popover list read in the same app-thread call,
                // so index 0 is the popover this alert created.
                engine.dispatchHandler.dispatch(alert(7, "Mira", "Still up for chess?"));
                return engine.popoverManager.getPopovers().get(0);
            });
            assertTrue(popover instanceof PopoverPM);
            assertEquals("Still up for chess?", popover.message);
            UserCG mira = app.call(() -> engine.initializer.getUser(7));
            assertEquals("Mira", mira.username);
            // The alert's text is also added to user 7's thread as its last message.
            assertEquals("Still up for chess?", app.call(() -> last(engine.privateMessageManager.getThread(mira)).getMessage()));

            // The popover's body, just below the top of the screen.
            app.tap(ChatTestSupport.WIDTH * 0.5f, ChatTestSupport.HEIGHT * 0.91f);
            app.await("composer open", () -> composer.fullyOpen);
            // Tapping the popover sets the focus thread to the sender's thread.
            assertEquals(mira, app.call(() -> engine.privateMessageManager.getFocusPrivateMessageThread().getOtherUser()));
            app.await("Mira's thread fetched", () -> texts(engine.privateMessageManager.getThread(mira)).equals(MIRA_THREAD));
            app.await("popover gone", () -> !engine.popoverManager.getPopovers().contains(popover));

            // Each character goes through the input processor as a typed key, one app run per key.
            for (char c : "see you".toCharArray()) app.run(() -> engine.inputProcessor.keyTyped(c));
            Rectangle b = app.call(() -> new Rectangle(composer.getCurrentBounds()));
            // Clearing the last alert means the await below can only match an alert raised by this
            // send.
            app.run(() -> engine.alertManager.lastAlert = null);
            // This is the point near the composer's bottom, 4% of its height plus 0.05 mindim up,
            // that the test taps to send.
            app.tap(b.x + b.width * 0.5f, b.y + b.height * 0.04f + engine.mindim * 0.05f);
            app.await("Message sent!", () -> "Message sent!".equals(engine.alertManager.getLastAlert()));
            app.await("composer closed", () -> !engine.fragmentManager.getOpenFragments().contains(composer));
        } finally {
            app.run(() -> {
                engine.game.closeFragment(FragmentStateType.NEW_PRIVATE_MESSAGE);
                engine.privateMessageManager.focusThread = oldFocus;
            });
            app.await("composer closed", () -> !engine.fragmentManager.getOpenFragments().contains(composer));
        }
    }

    @Test
    public void refusedMessageAlertsTheServersReasonAndClosesTheComposer() throws Exception {
        ChatTestSupport app = ChatTestSupport.get();
        EngineController engine = app.engine;
        PrivateMessageThread oldFocus = app.call(() -> engine.privateMessageManager.focusThread);
        FragmentBase composer = app.call(() -> engine.game.getFragment(FragmentStateType.NEW_PRIVATE_MESSAGE));
        try {
            UserCG ada = app.call(() -> engine.initializer.getUser(9));
            // This opens the composer for user 9 through the same game call a user's click would
            // use.
            app.run(() -> engine.game.onSendUserPrivateMessageClicked(ada));
            app.await("composer open", () -> composer.fullyOpen);
            // The message is sent directly through the net manager; the server refuses it, and the
            // alert shows the server's own text.
            app.run(() -> engine.netManager.sendPrivateMessage(ada, "hi"));
            app.await("refusal alerted", () -> "Ada only takes messages from friends.".equals(engine.alertManager.getLastAlert()));
            app.await("composer closed", () -> !engine.fragmentManager.getOpenFragments().contains(composer));
        } finally {
            app.run(() -> {
                engine.game.closeFragment(FragmentStateType.NEW_PRIVATE_MESSAGE);
                engine.privateMessageManager.focusThread = oldFocus;
            });
        }
    }

    @Test
    public void deletingHistoryEmptiesTheFocusThreadAndRefetchesTheOverview() throws Exception {
        ChatTestSupport app = ChatTestSupport.get();
        EngineController engine = app.engine;
        PrivateMessageThread oldFocus = app.call(() -> engine.privateMessageManager.focusThread);
        try {
            // Tobi: no pushed alert, and the composer is opened without a thread request, so only
            // the deletion changes the thread.
            FragmentBase composer = engine.game.getFragment(FragmentStateType.NEW_PRIVATE_MESSAGE);
            PrivateMessageThread thread = app.call(() -> {
                UserCG tobi = engine.initializer.getUser(8);
                engine.privateMessageManager.setFocusThread(tobi);
                // One local message is added and the overview is emptied, so the two awaits below
                // can pass only after the delete and the refetch.
                engine.privateMessageManager.getThread(tobi).getMessages().add(new PrivateMessage(tobi, "drums tonight?"));
                engine.privateMessageManager.getOverview().clear();
                engine.game.openFragment(FragmentStateType.NEW_PRIVATE_MESSAGE, true);
                return engine.privateMessageManager.getThread(tobi);
            });
            app.await("composer open", () -> composer.fullyOpen);
            // deleteHistory is a private field of the composer, so reflection reads its bounds for
            // the tap.
            java.lang.reflect.Field button = composer.getClass().getDeclaredField("deleteHistory");
            button.setAccessible(true);
            Rectangle b = ((com.briradex.engine.ui.element.Button) button.get(composer)).bounds;
            app.tap(b.x + b.width * 0.5f, b.y + b.height * 0.5f);
            app.await("thread emptied", () -> thread.getMessages().isEmpty());
            // After the refetch the overview holds a single entry, and its sender is user 7.
            app.await("overview refetched", () -> engine.privateMessageManager.getOverview().size() == 1);
            assertEquals("Mira", app.call(() -> engine.privateMessageManager.getOverview().get(0).getFromUser().username));
        } finally {
            app.run(() -> {
                engine.game.closeFragment(FragmentStateType.NEW_PRIVATE_MESSAGE);
                engine.privateMessageManager.focusThread = oldFocus;
            });
            app.await("composer closed", () -> !engine.fragmentManager.getOpenFragments().contains(engine.game.getFragment(FragmentStateType.NEW_PRIVATE_MESSAGE)));
        }
    }

    /**
     * Builds the server's new-message event, with the sender id, sender name and text under uid,
     * un and msg, wrapped as an extensionResponse routed by its cmd value.
     */
    static BaseEvent alert(int uid, String name, String text) {
        ISFSObject params = new SFSObject();
        params.putInt("uid", uid);
        params.putUtfString("un", name);
        params.putUtfString("msg", text);
        Map<String, Object> args = new HashMap<>();
        args.put("cmd", "NEW_MESSAGE_ALERT");
        args.put("params", params);
        return new BaseEvent("extensionResponse", args);
    }

    /**
     * Fails on an empty thread; it is only called after a message has been added.
     */
    static PrivateMessage last(PrivateMessageThread thread) {
        return thread.getMessages().get(thread.getMessages().size() - 1);
    }

    /**
     * The message texts in thread order, so a whole thread can be compared with one list.
     */
    static List<String> texts(PrivateMessageThread thread) {
        List<String> out = new ArrayList<>();
        for (PrivateMessage m : thread.getMessages()) out.add(m.getMessage());
        return out;
    }
}
