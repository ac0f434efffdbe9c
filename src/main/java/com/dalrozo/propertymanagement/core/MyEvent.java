package com.dalrozo.propertymanagement.core;

/**
 * The EventBus payload: a tag saying what happened and an optional object carried with it.
 */
public class MyEvent {
    private EventTag tag;
    private Object object;

    /**
     * object stays null with this constructor, so getObject returns null.
     */
    public MyEvent(EventTag tag) {
        this.tag = tag;
    }

    public MyEvent(EventTag tag, Object object) {
        this.tag = tag;
        this.object = object;
    }

    public EventTag getTag() {
        return tag;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
