package com.cydavik.protocol.util;

/**
 * Base of the named constant sets: each constant has an int value, as sent on the wire, and a
 * name; a subclass lists its constants in getValues().
 */
public abstract class Enum {

    protected int value;

    protected String name;

    protected Enum(int value, String name) {
        this.value = value;
        this.name = name;
    }

    /**
     * Each subclass returns every one of its constants here.
     */
    public abstract Enum[] getValues();

    public int getValue() {
        return value;
    }

    /**
     * Gives the name, not the number, so logs show the constant's name.
     */
    public String toString() {
        return name;
    }
}
