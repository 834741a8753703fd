/*
 * Collects libGDX keyboard and scroll events into pending state that other code polls: typed
 * printable ASCII text, a delete request and the last scroll step. Each getter returns its value
 * and resets it, so a single poll consumes each event. On desktop a Control press makes a
 * following typed null character paste the clipboard into the buffer.
 */
package com.briradex.engine.input;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;

public class MyInputProcessor implements InputProcessor {
    String bufferOut = "";
    EngineController engine;
    boolean bufferedControlDown;
    boolean bufferedDelete;
    float lastScrolled;
    
    public MyInputProcessor(EngineController engine) {
        this.engine = engine;
    }
    
    @Override
    public boolean keyDown(int keycode) {
        // Only sets a flag and returns false, so the key stays unhandled for other processors.
        if (keycode == Input.Keys.DEL || keycode == Input.Keys.BACKSPACE) {
            bufferedDelete = true;
        } else if (keycode == Input.Keys.CONTROL_LEFT || keycode == Input.Keys.CONTROL_RIGHT) {
            // paste for desktop
            if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                // Stays set until getBuffer runs; until then every typed character except the null
                // that pastes is dropped.
                bufferedControlDown = true;
            }
        }
        return false;
    }
    
    @Override
    public boolean keyUp(int keycode) {
        return false;
    }
    
    @Override
    public boolean keyTyped(char character) {
        if (bufferedControlDown) {
            if (character == 0) {
                // paste for desktop
                String s = Gdx.app.getClipboard().getContents();
                bufferOut += s;
                Gdx.app.log("GUM", "CLIPBOARD CONTENTS: " + s);
                Gdx.app.log("GUM", "char:" + character);
                Gdx.app.log("GUM", "char code:" + (int) character);
            }
        } else {
            bufferOut += character;
        }
        // filters out non-printable ascii
        bufferOut = filter(bufferOut);
        return false;
    }
    
    /**
     * Keeps only space through tilde, the printable ASCII range; for example "a", tab, "b" becomes
     * "ab", and any non-ASCII letter is removed.
     */
    public static String filter(String input) {
        StringBuilder output = new StringBuilder(input.length());
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (c >= ' ' && c <= '~') {
                output.append(c);
            }
        }
        return output.toString();
    }
    
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return false;
    }
    
    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }
    
    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }
    
    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }
    
    @Override
    public boolean scrolled(float amountX, float amount) {
        SmartLog.log("MyInputProcessor scrolled: " + amount, SmartLog.LogFocus.INPUT);
        // Overwrites instead of adding, so only the latest scroll between polls counts, scaled by
        // 0.2; returning true marks it handled.
        lastScrolled = (0.2f * amount);
        return true;
    }
    
    public float getLastScrolled() {
        float out = lastScrolled;
        lastScrolled = 0.0f;
        return out;
    }
    
    /**
     * Also clears the Control flag, so pasting needs a fresh Control press after each poll.
     */
    public String getBuffer() {
        String out = bufferOut;
        bufferOut = "";
        bufferedControlDown = false;
        return out;
    }
    
    public boolean getDeletion() {
        boolean out = bufferedDelete;
        bufferedDelete = false;
        return out;
    }
    
    /**
     * Injected text passes the same filter as typed input.
     */
    public void addToBuffer(String toAdd) {
        bufferOut += toAdd;
        bufferOut = filter(bufferOut);
    }
}
