package com.briradex.engine;

import com.badlogic.gdx.Gdx;
import com.briradex.engine.EngineController.EngineStateType;
import com.briradex.engine.ui.base.ScreenBase;
import com.drarora.ui.fragments.ReportFragment;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Keeps one screen per engine state and switches between them.
 */
public class TransitionManager {
    EngineController engine;
    Map<EngineStateType, ScreenBase> screens;
    Set<ScreenBase> initialized;
    ScreenBase currentScreen;
    ReportFragment.ReportTarget reportTarget;

    public TransitionManager(EngineController engine) {
        this.engine = engine;
        screens = new EnumMap<EngineStateType, ScreenBase>(EngineStateType.class);
        initialized = new HashSet<ScreenBase>();
    }

    public void registerScreen(EngineStateType type, ScreenBase screen) {
        // There is one screen per state type, and registering a type again replaces its screen.
        screens.put(type, screen);
    }

    /**
     * With no screen registered for the type (e.g. the login states, which this app has none of)
     * the current screen stays. A screen's init() runs on its first transition only. The animate
     * flag is accepted for callers; screens animate themselves in open().
     */
    public void transitionTo(EngineStateType type, boolean animate) {
        ScreenBase next = screens.get(type);
        if (next == null) {
            SmartLog.log("TransitionManager no screen for " + type + ", staying");
            return;
        }
        SmartLog.log("TransitionManager transitionTo " + type);
        // currentScreen is null only before the first transition that found a screen.
        if (currentScreen != null) {
            // The screen being left gets preclose() and then close(), in that order.
            currentScreen.preclose();
            currentScreen.close();
        }
        // The state type changes before the next screen's init() and open(), so both see the new
        // state.
        engine.state.stateType = type;
        // A screen's close() may unset the input processor, so it is installed again here.
        Gdx.input.setInputProcessor(engine.inputProcessor);
        // The set is keyed by screen, so add() is false for a screen seen before. init() then runs
        // once per screen, even if the screen is registered for several types.
        if (initialized.add(next)) {
            next.init();
        }
        // currentScreen is set before open(), so getCurrentScreen() called from open() already
        // returns the new screen.
        currentScreen = next;
        next.open();
    }

    public ScreenBase getCurrentScreen() {
        return currentScreen;
    }

    public void removeLoginStates() {
        Iterator<EngineStateType> iterator = screens.keySet().iterator();
        while (iterator.hasNext()) {
            // A removed state has no screen, so later transitions to it stay on the current
            // screen.
            if (iterator.next().name().startsWith("LOGIN_")) iterator.remove();
        }
    }

    public void setReportTarget(ReportFragment.ReportTarget target) {
        this.reportTarget = target;
    }

    public ReportFragment.ReportTarget getReportTarget() {
        return reportTarget;
    }
}
