package com.briradex.engine;

import com.badlogic.gdx.Gdx;

public class SmartLog {
    static final String TAG = "GUM";

    public enum LogFocus {
        INPUT
    }

    // Before the application exists there is no Gdx.app to log through, and the message is dropped.
    public static void log(String message) {
        if (Gdx.app != null) {
            Gdx.app.log(TAG, message);
        }
    }

    public static void log(String message, LogFocus focus) {
        // The focus name goes in front of the message, e.g. "INPUT typed".
        log(focus.name() + " " + message);
    }

    public static void logError(String message, Throwable t) {
        if (Gdx.app != null) {
            Gdx.app.error(TAG, message, t);
        }
    }

    /**
     * Logs the calling class and method; index 2 of the stack is the caller of this method.
     */
    public static void logMethod() {
        StackTraceElement caller = Thread.currentThread().getStackTrace()[2];
        String className = caller.getClassName();
        // For a nested class the simple name keeps its "$" part, e.g. "Outer$Inner". A class in no
        // package has no dot, so lastIndexOf gives -1 and the whole name stays.
        log(className.substring(className.lastIndexOf('.') + 1) + " " + caller.getMethodName() + "()");
    }
}
