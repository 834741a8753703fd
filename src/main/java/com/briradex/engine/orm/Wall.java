package com.briradex.engine.orm;

import java.util.HashMap;
import java.util.Map;

/**
 * One wall's threads by id; a thread is created the first time its id is looked up.
 */
public class Wall {
    Map<Integer, WallThread> threads = new HashMap<Integer, WallThread>();

    /**
     * Never returns null. An unknown id gets a new empty thread, which hasWallThread then reports
     * as present.
     */
    public WallThread getWallThread(int threadId) {
        WallThread thread = threads.get(threadId);
        if (thread == null) {
            thread = new WallThread(threadId);
            threads.put(threadId, thread);
        }
        return thread;
    }

    public boolean hasWallThread(int threadId) {
        return threads.containsKey(threadId);
    }
}
