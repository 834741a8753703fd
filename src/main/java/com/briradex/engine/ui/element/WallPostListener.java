package com.briradex.engine.ui.element;

/**
 * Told when a post's responses have arrived (WallPost.publishResponses).
 */
public interface WallPostListener {
    void onResponsesLoaded();
}
