/*
 * Wraps a typed message whose data can be taken once: consume() returns the data on the first call
 * and null on every later call.
 */
package com.app.pdfsign.utils;

public class Event {
    private final String mType;
    private final Object mData;
    private boolean mConsumed;

    public Event(String type, Object data) {
        mType = type;
        mData = data;
    }

    public Event(String type) {
        mType = type;
        mData = null;
    }

    /**
     * An event without data counts as consumed as soon as its type is read, since there is nothing
     * left to take.
     */
    public String type() {
        if (mData == null) {
            mConsumed = true;
        }
        return mType;
    }

    @SuppressWarnings("unchecked")
    public <T> T consume() {
        if (mConsumed) {
            return null;
        }
        mConsumed = true;
        return (T) mData;
    }

    public boolean isConsumed() {
        return mConsumed;
    }
}
