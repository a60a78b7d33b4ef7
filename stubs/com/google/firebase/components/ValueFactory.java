package com.google.firebase.components;

/** Stand-in for Firebase's constant-value factory (Firebase is not served). */
public class ValueFactory implements ComponentFactory {

    public final Object value;

    public ValueFactory(Object value) {
        this.value = value;
    }

    @Override
    public Object create(ComponentContainer container) {
        return value;
    }
}
