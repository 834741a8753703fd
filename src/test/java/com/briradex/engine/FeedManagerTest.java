/*
 * JUnit tests of FeedManager: its handling of the feed-settings sync reply, its parsing of feed
 * payloads into rows, its queued add, remove and delete steps, its locking, and PopoverManager's
 * age labels. Tests that need the engine run on the shared ChatTestSupport app through run or
 * call. The settings and rename tests restore the state they change in a finally block. Feed
 * payloads are SFSObjects filled by entry, with every key suffixed by the row index.
 */
package com.briradex.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;

import com.briradex.engine.interfacing.GameProviderBase;
import com.briradex.engine.network.PrefType;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.PopoverBase;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.popovers.PopoverUserLiked;
import com.drarora.ChatTestSupport;
import com.badlogic.gdx.Gdx;
import com.smartfoxserver.v2.entities.data.SFSObject;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import sfs2x.client.core.BaseEvent;

public class FeedManagerTest {
    /**
     * A fixed clock for feed timestamps and age labels, so the results do not depend on when the
     * tests run.
     */
    static final long NOW = 1754006400000L;

    /**
     * Fills row i of a feed payload. The object id is 500 + i and the timestamp is (i + 1) minutes
     * before NOW; e.g. i = 2 gives f_oid_2 = 502 and f_cm_2 = NOW - 180000. The avatar string and
     * the three rid values are the same for every row.
     */
    static void entry(SFSObject feed, int i, int eventId, int uid, String name) {
        feed.putInt("f_oid_" + i, 500 + i);
        feed.putInt("f_eid_" + i, eventId);
        feed.putInt("f_uido_" + i, uid);
        feed.putUtfString("f_uno_" + i, name);
        feed.putUtfString("f_uavo_" + i, "aed581");
        feed.putLong("f_cm_" + i, NOW - 60000L * (i + 1));
        feed.putUtfString("f_m_" + i, "entry " + i);
        feed.putInt("rid0_" + i, 90);
        feed.putInt("rid1_" + i, 901);
        feed.putInt("rid2_" + i, 9001);
    }

    /** The server's needsSync answer sets only the flags it names, stores lastChange and tells the game. */
    @Test
    public void settingsSyncAppliesOnlyPresentFlags() throws Exception {
        ChatTestSupport app = ChatTestSupport.get();
        EngineController engine = app.engine;
        // named is the flag set through the reply's pop11 key, as the assertions show; absent has
        // no key in the reply at all.
        PrefType named = PrefType.feed_id_like_on_self_pop, absent = PrefType.feed_id_like_on_self_notif;
        app.run(() -> {
            boolean namedBefore = engine.userPrefs.getTogglableSetting(named), absentBefore = engine.userPrefs.getTogglableSetting(absent);
            long lastBefore = engine.feedManager.getLastFeedSettingsChange();
            GameProviderBase game = engine.game;
            // A Mockito spy wraps the real game, so onFeedSettingsSynced can be verified while the
            // real method still runs. The original game is put back in finally.
            engine.game = spy(game);
            try {
                // Each flag starts opposite to the value the reply should leave, so the assertions
                // show that named changed and absent did not.
                engine.userPrefs.setPrefLocallyBatched(named, false);
                engine.userPrefs.setPrefLocallyBatched(absent, true);
                SFSObject params = new SFSObject();
                params.putBool("success", true);
                params.putBool("needsSync", true);
                params.putLong("lastChange", 1754000000123L);
                params.putBool("pop11", true);
                Map<String, Object> args = new HashMap<>();
                args.put("cmd", "CHECKING_FEED_SETTINGS_SYNCED");
                args.put("params", params);
                // The reply goes through the same dispatch path as a server extensionResponse and
                // is routed by its cmd value.
                engine.dispatchHandler.dispatch(new BaseEvent("extensionResponse", args));

                assertTrue(engine.userPrefs.getTogglableSetting(named));
                assertTrue("a flag the server did not name stays", engine.userPrefs.getTogglableSetting(absent));
                assertEquals(1754000000123L, engine.feedManager.getLastFeedSettingsChange());
                // lastChange must also be written to the persisted feedPrefs preferences, not only
                // to the in-memory field.
                assertEquals(1754000000123L, Gdx.app.getPreferences(engine.specializer.packageName + ".feedPrefs").getLong("lastChange"));
                verify(engine.game).onFeedSettingsSynced();
            } finally {
                engine.game = game;
                engine.userPrefs.setPrefLocallyBatched(named, namedBefore);
                engine.userPrefs.setPrefLocallyBatched(absent, absentBefore);
                // The restored values are flushed so the stored preferences match what the test
                // found.
                engine.userPrefs.flushSettings();
                engine.feedManager.setLastFeedSettingsChange(lastBefore, true);
            }
        });
    }

    /** An unknown event id gives no row, and the list ends at the first missing index. */
    @Test
    public void parsingSkipsUnknownEventsAndStopsAtAGap() throws Exception {
        ChatTestSupport app = ChatTestSupport.get();
        SFSObject feed = new SFSObject();
        feed.putLong("now", NOW);
        // Event 10 is not recognised and gives no row; event 11 gives a like row. Index 2 is never
        // filled, so the AfterGap row at index 3 is never read.
        entry(feed, 0, 10, 9101, "Unknown");
        entry(feed, 1, 11, 9102, "Liker");
        entry(feed, 3, 11, 9103, "AfterGap");
        List<SlideBase> rows = app.call(() -> app.engine.feedManager.onDispatchedFeed(feed));
        assertEquals(1, rows.size());
        // The row's message comes from f_m_1 and its other user's name from f_uno_1.
        assertEquals("entry 1", ((PopoverBase) rows.get(0)).message);
        assertEquals("Liker", ((PopoverUserLiked) rows.get(0)).otherUser.username);
    }

    /** Likes (of a user, thread or post) by the local user do not rename it. */
    @Test
    public void likedEventsLeaveTheLocalUsersNameAlone() throws Exception {
        ChatTestSupport app = ChatTestSupport.get();
        EngineController engine = app.engine;
        UserCG self = app.call(() -> engine.initializer.getSelf());
        String name = self.username;
        SFSObject feed = new SFSObject();
        feed.putLong("now", NOW);
        // Events 11, 8 and 9 all carry the local user's id with a different name. All three still
        // give rows, but self keeps its username.
        entry(feed, 0, 11, self.id, "Impostor");
        entry(feed, 1, 8, self.id, "Impostor");
        entry(feed, 2, 9, self.id, "Impostor");
        try {
            assertEquals(3, (int) app.call(() -> engine.feedManager.onDispatchedFeed(feed).size()));
            assertEquals(name, self.username);
        } finally {
            // The name is put back even if parsing did rename self, so later tests see the real
            // name.
            app.run(() -> self.setUsername(name));
        }
    }

    /** A pending delete clears the list first; adds queued with it survive, removals still apply. */
    @Test
    public void updateAppliesDeleteBeforeQueuedAddsAndRemovals() throws Exception {
        ChatTestSupport app = ChatTestSupport.get();
        app.run(() -> {
            FeedManager feed = new FeedManager(app.engine);
            SlideBase old = new PopoverBase(app.engine), kept = new PopoverBase(app.engine), dropped = new PopoverBase(app.engine);
            feed.addSlide(old);
            // This first update commits old. Then kept and dropped are queued, the delete is
            // queued, and dropped's removal is queued. The second update clears old first, then
            // applies the adds and then the removal, which leaves only kept.
            feed.update(0);
            feed.addSlide(kept);
            feed.addSlide(dropped);
            feed.deleteFeed();
            feed.removeSlide(dropped);
            feed.update(0);
            assertEquals(Arrays.asList(kept), feed.getFeedSlides());
        });
    }

    /** A removal from another thread waits while update() holds the lists. */
    @Test
    public void removeSlideWaitsForARunningUpdate() throws Exception {
        ChatTestSupport app = ChatTestSupport.get();
        FeedManager feed = app.call(() -> new FeedManager(app.engine));
        SlideBase slide = app.call(() -> new PopoverBase(app.engine));
        // removeSlide runs on a fresh thread so that it has to compete for the lock held below.
        Thread remover = new Thread(() -> feed.removeSlide(slide));
        // Holding the FeedManager's own monitor plays the part of a running update. removeSlide
        // must block on that same monitor, so the remover is still alive after 300 ms.
        synchronized (feed) {
            remover.start();
            remover.join(300);
            assertTrue("removeSlide waited for the lock", remover.isAlive());
        }
        // Leaving the synchronized block frees the lock, so the remover can now finish.
        remover.join();
    }

    @Test
    public void timeAgoSteps() {
        // Each unit starts at its exact boundary: 59 s stays in seconds and 60 s is 1m, 3599 s is
        // 59m and 3600 s is 1h, 86399 s is 23h and 86400 s is 1d. Values inside a unit are rounded
        // down.
        long s = 1000;
        assertEquals("0s ago", PopoverManager.getTimeAgoString(NOW, NOW));
        assertEquals("59s ago", PopoverManager.getTimeAgoString(NOW, NOW - 59 * s));
        assertEquals("1m ago", PopoverManager.getTimeAgoString(NOW, NOW - 60 * s));
        assertEquals("59m ago", PopoverManager.getTimeAgoString(NOW, NOW - 3599 * s));
        assertEquals("1h ago", PopoverManager.getTimeAgoString(NOW, NOW - 3600 * s));
        assertEquals("23h ago", PopoverManager.getTimeAgoString(NOW, NOW - 86399 * s));
        assertEquals("1d ago", PopoverManager.getTimeAgoString(NOW, NOW - 86400 * s));
        assertEquals("3d ago", PopoverManager.getTimeAgoString(NOW, NOW - 3 * 86400 * s));
    }
}
