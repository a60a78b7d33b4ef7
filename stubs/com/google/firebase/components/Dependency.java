package com.google.firebase.components;

/** Stand-in for Firebase's component dependency (Firebase is not served). */
public class Dependency {

    public final Class<?> type;
    /** 0 optional, 1 required, 2 a set. */
    public final int kind;
    /** 0 direct, 1 through a provider. */
    public final int injection;

    public Dependency(Class<?> type, int kind, int injection) {
        this.type = type;
        this.kind = kind;
        this.injection = injection;
    }
}
