/*
 * Adds nothing to FeatureImage; its constructor only passes the engine up.
 */
package com.briradex.engine.ui.element;

import com.briradex.engine.EngineController;

public class PostFeatureImage extends FeatureImage {
    public PostFeatureImage(EngineController engine) {
        super(engine);
    }
}
