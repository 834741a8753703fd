/*
 * Holds shared app state: the user in focus, the current top-level state, and the intent telling
 * what the next input is meant for, which starts as NONE and changes only through its setter.
 */
package com.briradex.engine;

import com.briradex.engine.orm.UserCG;

public class EngineState {
    public UserCG focusUser;
    public EngineController.EngineStateType stateType;
    InputIntentType inputIntentType;

    public enum InputIntentType {
        NONE, PICKING_USER_FOR_PRIVATE_MESSAGE
    }

    public EngineState() {
        inputIntentType = InputIntentType.NONE;
    }

    public InputIntentType getInputIntentType() {
        return inputIntentType;
    }

    public void setInputIntentType(InputIntentType inputIntentType) {
        this.inputIntentType = inputIntentType;
    }

    public void setFocusUser(UserCG user) {
        this.focusUser = user;
    }
}
