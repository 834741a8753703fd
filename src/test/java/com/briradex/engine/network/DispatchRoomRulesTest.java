/*
 * Builds SmartFox BaseEvents by hand and dispatches them through the running app's DispatchHandler
 * on the render thread. The tests check the id sync between ConnectionManager and the uid user
 * variable, which join error codes raise alerts, and how room events are handled while the engine
 * is paused. The id and pause tests restore what they change in finally blocks, so the shared
 * session stays usable for later tests.
 */
package com.briradex.engine.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briradex.engine.EngineController;
import com.briradex.engine.orm.RoomCG;
import com.drarora.ChatTestSupport;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.User;
import sfs2x.client.entities.variables.SFSUserVariable;
import sfs2x.client.entities.variables.UserVariable;

/** Room and id rules of DispatchHandler, fed events on the render thread of the running app. */
public class DispatchRoomRulesTest {
    static BaseEvent event(String type, Object... keyValues) {
        Map<String, Object> args = new HashMap<>();
        // Arguments are read as key, value pairs. An odd count ends in an
        // ArrayIndexOutOfBoundsException, and a key that isn't a String ends in a
        // ClassCastException.
        for (int i = 0; i < keyValues.length; i += 2) args.put((String) keyValues[i], keyValues[i + 1]);
        return new BaseEvent(type, args);
    }

    @Test
    public void idSyncAdoptsOnlyAPositiveUidAndPublishesAKnownId() throws Exception {
        ChatTestSupport app = ChatTestSupport.get();
        int[] ids = app.call(() -> {
            ConnectionManager cm = app.engine.connectionManager;
            User me = cm.getSfsClient().getMySelf();
            int id = cm.getId();
            UserVariable uid = me.getVariable("uid");
            // Both the id and the original variable are saved first, so the finally block restores
            // them even when a call throws.
            try {
                // Starting from id -1, a uid of 0 must leave the id at -1.
                cm.setId(-1);
                me.setVariable(new SFSUserVariable("uid", 0));
                app.engine.dispatchHandler.attemptIDSync();
                int afterZero = cm.getId();
                // A positive uid is copied into the id.
                me.setVariable(new SFSUserVariable("uid", id));
                app.engine.dispatchHandler.attemptIDSync();
                int adopted = cm.getId();
                // With the id now known, a uid of 0 is replaced by the id, so the sync also runs
                // the other way.
                me.setVariable(new SFSUserVariable("uid", 0));
                app.engine.dispatchHandler.attemptIDSync();
                return new int[] {id, afterZero, adopted, me.getVariable("uid").getIntValue()};
            } finally {
                cm.setId(id);
                me.setVariable(uid);
            }
        });
        assertEquals("uid 0 is not adopted", -1, ids[1]);
        assertEquals("a positive uid is adopted", ids[0], ids[2]);
        assertEquals("a known id is published as uid", ids[0], ids[3]);
    }

    @Test
    public void onlyJoinErrors20And22Alert() throws Exception {
        ChatTestSupport app = ChatTestSupport.get();
        // each code after the first must leave the alert its predecessor raised
        Object[][] steps = {{(short) 22, "Room does not exist"}, {(short) 21, "Room does not exist"},
                {(short) 20, "Room is full"}, {(short) 23, "Room is full"}, {null, "Room is full"}};
        // Codes 22 and 20 set their own alerts, while 21, 23 and a missing code leave the previous
        // alert, which is why the expected text repeats. The errorMessage sent is never the alert.
        for (Object[] step : steps) {
            String last = app.call(() -> {
                // For the null step the errorCode key is left out entirely, rather than given some
                // other value.
                app.engine.dispatchHandler.dispatch(step[0] == null
                        ? event("roomJoinError", "errorMessage", "Room CGEntry is full")
                        : event("roomJoinError", "errorMessage", "Room CGEntry is full", "errorCode", step[0]));
                return app.engine.alertManager.getLastAlert();
            });
            assertEquals("code " + step[0], step[1], last);
        }
    }

    @Test
    public void pausedRoomEventsOnlyScheduleASync() throws Exception {
        ChatTestSupport app = ChatTestSupport.get();
        EngineController engine = app.engine;
        // Fetched once; every round checks this same room after a paused event.
        RoomCG room = app.call(() -> engine.roomManager.getCurrentRoom());
        String[] types = {"userEnterRoom", "userExitRoom", "userCountChange", "publicMessage"};
        for (String type : types) {
            boolean[] result = app.call(() -> {
                Room sfsRoom = engine.connectionManager.getSfsClient().getLastJoinedRoom();
                User me = engine.connectionManager.getSfsClient().getMySelf();
                // Synced first, so the counts recorded next are this round's baseline.
                room.syncFull();
                int count = room.getUserCount(), messages = room.getMessages().size();
                // Pause and resume run within the same frame, so the render loop never sees the
                // engine paused. resume sits in finally so a throwing dispatch can't leave it
                // paused.
                engine.pause();
                try {
                    // One event carries every argument any of the four types reads, including a
                    // count of 99 and a message, either of which would show if it were applied.
                    engine.dispatchHandler.dispatch(event(type, "room", sfsRoom, "user", me, "sender", me,
                            "uCount", 99, "message", "while paused"));
                } finally {
                    engine.resume();
                }
                return new boolean[] {room.isSyncScheduled(),
                        room.getUserCount() == count && room.getMessages().size() == messages};
            });
            assertTrue(type + " schedules a sync", result[0]);
            assertTrue(type + " changes nothing else", result[1]);
            // Waits for the resumed engine to run the sync before the next type, so each round
            // starts with none scheduled.
            app.await("the scheduled sync runs once resumed", () -> !room.isSyncScheduled());
        }
    }
}
