package com.dorlarel.model;

/** A state in the registration's state spinner; the spinner shows its name. */
public class Model_Spinner_State {
    private final String state_id;
    private final String state_name;

    public Model_Spinner_State(String state_id, String state_name) {
        this.state_id = state_id;
        this.state_name = state_name;
    }

    public String getState_id() {
        return state_id;
    }

    @Override
    public String toString() {
        return state_name;
    }
}
