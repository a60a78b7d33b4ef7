package com.google.firebase.components;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Firebase's component container as a factory sees it (Firebase is not served): it
 * hands out the instances it was given and the set built by every collected component of a type.
 */
public class ComponentRuntime implements ComponentContainer {

    public final List<Component<?>> components;
    public final Map<Class<?>, Object> instances = new HashMap<>();

    public ComponentRuntime(List<Component<?>> components) {
        this.components = components;
    }

    public Object get(Class<?> type) {
        return instances.get(type);
    }

    public Set<Object> setOf(Class<?> type) {
        Set<Object> values = new HashSet<>();
        for (Component<?> component : components) {
            if (component.type == type && component.kind == 1) values.add(component.factory.create(this));
        }
        return values;
    }
}
