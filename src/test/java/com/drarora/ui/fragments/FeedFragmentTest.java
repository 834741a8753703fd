/*
 * Opens the feed through the chat menu's side panel, checks its rows and the feed bubble count,
 * deletes the feed with trash, then closes it with Back. A listener added to the SmartFox client
 * records the cmd of each extension response while recording is true, so the test can await the
 * server's DELETING_FEED answer. A CHECKING_BUBBLE_UPDATES response is dispatched locally to raise
 * the feed bubble before the panel opens, and viewing the feed must bring its count back to zero.
 * The finally block stops the recording and makes sure the feed is closed.
 */
package com.drarora.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.briradex.engine.BubbleGuide.BubbleGoalType;
import com.briradex.engine.EngineController;
import com.briradex.engine.EngineController.FragmentStateType;
import com.briradex.engine.ui.base.PopoverBase;
import com.briradex.engine.ui.base.SlideBase;
import com.drarora.ChatTestSupport;
import com.smartfoxserver.v2.entities.data.SFSObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Test;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.SFSEvent;

public class FeedFragmentTest {
    /**
     * The listener stays attached to the client after the test; clearing this flag in finally
     * stops it from recording, and volatile makes the write visible to whichever thread runs the
     * listener.
     */
    volatile boolean recording = true;

    /** Menu → Feed lists the world file's feed newest first; trash deletes it on the server and empties it. */
    @Test
    public void menuFeedShowsTheRowsAndTrashEmptiesThem() throws Exception {
        ChatTestSupport app = ChatTestSupport.get();
        EngineController engine = app.engine;
        // A CopyOnWriteArrayList lets the listener add entries while the await predicate iterates
        // over the list.
        List<String> answered = new CopyOnWriteArrayList<>();
        app.run(() -> engine.connectionManager.getSfsClient().addEventListener(SFSEvent.EXTENSION_RESPONSE, e -> {
            // String.valueOf records a response without a cmd as "null" instead of throwing.
            if (recording) answered.add(String.valueOf(e.getArguments().get("cmd")));
        }));
        try {
            app.run(() -> {
                SFSObject bubbles = new SFSObject();
                bubbles.putBool("feed_bub", true);
                Map<String, Object> args = new HashMap<>();
                args.put("cmd", "CHECKING_BUBBLE_UPDATES");
                args.put("params", bubbles);
                // Fed straight to the dispatch handler as if the server had answered, so no
                // request goes out; feed_bub set to true must raise the GENERAL_FEED_VIEW count
                // above zero.
                engine.dispatchHandler.dispatch(new BaseEvent("extensionResponse", args));
            });
            assertTrue(app.call(() -> engine.bubbleGuide.getCount(BubbleGoalType.GENERAL_FEED_VIEW)) > 0);

            ChatFragment chat = (ChatFragment) engine.game.getFragment(FragmentStateType.CHAT);
            LeftFragment left = (LeftFragment) engine.game.getFragment(FragmentStateType.LEFT);
            FeedFragment feed = (FeedFragment) engine.game.getFragment(FragmentStateType.FEED_OVERVIEW);
            // Taps the centre of the chat's menu button, which opens the LEFT side panel.
            app.tap(chat.menu.bounds.x + chat.menu.bounds.width / 2, chat.menu.bounds.y + chat.menu.bounds.height / 2);
            // A feed popover pushed by the world file would take a tap at the top of the screen.
            app.await("side panel open, no popover", () -> left.fullyOpen && engine.popoverManager.getPopovers().isEmpty());
            app.tap(left.feed.bounds.x + left.feed.bounds.width / 2, left.feed.bounds.y + left.feed.bounds.height / 2);
            // Six rows and a fully open fragment: the count is the feed the world file holds.
            app.await("six feed rows", () -> feed.emptyWallPane.slideBases.size() == 6 && feed.fullyOpen);

            List<String> rows = app.call(() -> {
                List<String> out = new ArrayList<>();
                for (SlideBase slide : feed.emptyWallPane.slideBases) {
                    // Each row becomes "message | time ago", e.g. "Best chess opening? | 1d ago";
                    // every slide is cast to PopoverBase.
                    out.add(((PopoverBase) slide).message + " | " + ((PopoverBase) slide).getTimeAgoMessage());
                }
                return out;
            });
            // List equality checks both the texts and their order, newest first.
            assertEquals(Arrays.asList("Sicilian is sharp but fun | 2m ago", "Mira liked a post | 15m ago",
                    "The Ruy Lopez never gets old. Here is my favourite position: | 1h ago", "Tobi liked you | 2h ago",
                    "Ada liked a thread | 3h ago", "Best chess opening? | 1d ago"), rows);
            // Viewing the feed resets the bubble raised above.
            assertEquals(0, (int) app.call(() -> engine.bubbleGuide.getCount(BubbleGoalType.GENERAL_FEED_VIEW)));

            app.tap(feed.trash.bounds.x + feed.trash.bounds.width / 2, feed.trash.bounds.y + feed.trash.bounds.height / 2);
            app.await("DELETING_FEED answered", () -> answered.contains("DELETING_FEED"));
            // The rows are awaited apart from the server's answer because they may still be
            // collapsing after it arrives.
            app.await("rows collapsed", () -> feed.emptyWallPane.slideBases.isEmpty());
            assertTrue(app.call(() -> engine.feedManager.getFeedSlides().isEmpty()));

            // A Back that no fragment takes (a guest's) reopens HomeGroup, which closes the feed.
            app.pressKey(Input.Keys.ESCAPE);
            app.await("feed closed by Back", () -> !engine.fragmentManager.getOpenFragments().contains(feed));
        } finally {
            // Recording stops first; closeFragment is then called whether or not the feed is still
            // open.
            recording = false;
            app.run(() -> engine.game.closeFragment(FragmentStateType.FEED_OVERVIEW));
            app.await("feed closed", () -> !engine.fragmentManager.getOpenFragments().contains(engine.game.getFragment(FragmentStateType.FEED_OVERVIEW)));
        }
    }
}
