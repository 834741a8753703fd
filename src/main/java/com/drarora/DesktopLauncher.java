package com.drarora;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.briradex.engine.EngineController;

/**
 * Desktop start. Settings come from system properties (-Dchat.host, -Dchat.port, -Dchat.images)
 * and default to the chat server stand-in on this machine.
 */
public class DesktopLauncher {
    public static void main(String[] args) {
        String host = System.getProperty("chat.host", "localhost");
        // A chat.port that is not a whole number throws NumberFormatException here.
        int port = Integer.parseInt(System.getProperty("chat.port", "9933"));
        String images = System.getProperty("chat.images", "http://localhost:8099/");

        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Chat");
        // A phone-like portrait window.
        config.setWindowedMode(540, 960);
        // Host, port and image address go straight to the engine; nothing here checks them.
        new Lwjgl3Application(new EngineController(new GameProvider(), host, port, images), config);
    }
}
