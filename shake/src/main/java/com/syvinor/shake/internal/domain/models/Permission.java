/*
 * A named permission and whether it is granted, stored as the string "on" or "off", which Gson
 * writes under "state". The nested State enum supplies both strings, and the constructors and
 * setters turn booleans or enum values into them.
 */
package com.syvinor.shake.internal.domain.models;

import java.io.Serializable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * State is stored as its string value, "on" or "off", rather than as the enum.
 */
public class Permission implements Serializable {

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("state")
    private String state;

    /**
     * Throws NullPointerException when state is null, because getValue() is called on it.
     */
    public Permission(String name, State state) {
        this.name = name;
        this.state = state.getValue();
    }

    /**
     * Delegates to setGranted, so the mapping from true or false to "on" or "off" lives in one
     * place.
     */
    public Permission(String name, boolean granted) {
        this.name = name;
        setGranted(granted);
    }

    /**
     * Leaves state null until setGranted or setState runs.
     */
    public Permission(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getState() {
        return state;
    }

    /**
     * Only "on" counts as granted.
     */
    public boolean isGranted() {
        // Calling equals on the constant means a null state returns false instead of throwing.
        return State.GRANTED.getValue().equals(getState());
    }

    public void setGranted(boolean granted) {
        this.state = granted ? State.GRANTED.getValue() : State.NOT_GRANTED.getValue();
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Like the first constructor, this throws NullPointerException when given null.
     */
    public void setState(State state) {
        this.state = state.getValue();
    }

    public enum State {
        GRANTED("on"),
        NOT_GRANTED("off");

        private final String value;

        State(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
