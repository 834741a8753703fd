/*
 * Adds nothing to FeatureImage; its one constructor just hands the engine to it.
 */
package com.briradex.engine.ui.element;

import com.briradex.engine.EngineController;

public class ResponseFeatureImage extends FeatureImage {
    public ResponseFeatureImage(EngineController engine) {
        super(engine);
    }
}
