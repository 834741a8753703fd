package com.briradex.engine;

import com.badlogic.gdx.Gdx;

public class SmartLog {
    static final String TAG = "GUM";

    public enum LogFocus {
        INPUT
    }

    public static void log(String message) {
        // Before the application exists (or in plain unit tests) there is no Gdx.app to log through.
        if (Gdx.app != null) {
            Gdx.app.log(TAG, message);
        } else {
            System.out.println(TAG + ": " + message);
        }
    }

    public static void log(String message, LogFocus focus) {
        log(focus.name() + " " + message);
    }

    public static void logError(String message, Throwable t) {
        if (Gdx.app != null) {
            Gdx.app.error(TAG, message, t);
        } else {
            System.out.println(TAG + " ERROR: " + message);
            t.printStackTrace(System.out);
        }
    }

    /**
     * Logs the calling class and method; index 2 of the stack is the caller of this method.
     */
    public static void logMethod() {
        StackTraceElement caller = Thread.currentThread().getStackTrace()[2];
        String className = caller.getClassName();
        log(className.substring(className.lastIndexOf('.') + 1) + " " + caller.getMethodName() + "()");
    }
}
