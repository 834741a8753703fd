/*
 * Adds nothing to FeatureImage; the constructor only passes the engine on.
 */
package com.briradex.engine.ui.element;

import com.briradex.engine.EngineController;

public class ThreadFeatureImage extends FeatureImage {
    public ThreadFeatureImage(EngineController engine) {
        super(engine);
    }
}
