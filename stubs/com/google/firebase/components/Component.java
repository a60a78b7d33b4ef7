/*
 * Describes a component: type, kind, factory, dependencies.
 */
package com.google.firebase.components;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Firebase's component description (Firebase is not served). */
public class Component<T> {

    public final Class<T> type;
    /** 0 a single value, 1 collected into the set of its type. */
    public final int kind;
    public final ComponentFactory factory;
    public final List<Dependency> dependencies;

    public Component(Class<T> type, int kind, ComponentFactory factory, List<Dependency> dependencies) {
        this.type = type;
        this.kind = kind;
        this.factory = factory;
        this.dependencies = dependencies;
    }

    public static <T> Builder<T> builder(Class<T> type) {
        return new Builder<>(type);
    }

    /** Stand-in for Firebase's component builder. */
    public static class Builder<T> {
        public final Class<T> type;
        public int kind;
        public ComponentFactory factory;
        public final List<Dependency> dependencies = new ArrayList<>();

        public Builder(Class<T> type) {
            this.type = type;
        }

        /**
         * Unlike Firebase, which rejects a dependency on the component's own type, any dependency
         * is added.
         */
        public Builder<T> add(Dependency dependency) {
            dependencies.add(dependency);
            return this;
        }

        public Component<T> build() {
            if (factory == null) throw new IllegalStateException("Missing required property: factory.");
            return new Component<>(type, kind, factory, dependencies);
        }
    }
}
