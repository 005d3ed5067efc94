/*
 * Generic event carrier that pairs an Events action with an optional payload of type T; the fields
 * are public and also reachable through getters and setters, and the no-argument constructor
 * leaves both null.
 */
package com.caltatia.ttx.events;

public class BasicEvent <T>{
    public Events action;
    public T data;

    public BasicEvent() {
    }

    public BasicEvent(Events action) {
        this.action = action;
    }

    public BasicEvent(Events action, T data) {
        this.action = action;
        this.data = data;
    }

    public Events getAction() {
        return action;
    }

    public void setAction(Events action) {
        this.action = action;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

}
