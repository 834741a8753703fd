package com.briradex.engine.input;

/** Type of SlideProfile's unused inputCallback field; nothing implements or calls it. */
public interface InputCallback {
}
