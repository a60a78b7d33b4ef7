package a4;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Firebase's component container as a factory sees it (Firebase is not served): it
 * hands out the instances it was given and the set built by every collected component of a type.
 */
public class x_2 implements e_2 {

    public final List<d_2<?>> components;
    public final Map<Class<?>, Object> instances = new HashMap<>();

    public x_2(List<d_2<?>> components) {
        this.components = components;
    }

    /** get(type) */
    public Object a(Class<?> type) {
        return instances.get(type);
    }

    /** setOf(type) */
    public Set<Object> b(Class<?> type) {
        Set<Object> values = new HashSet<>();
        for (d_2<?> component : components) {
            if (component.type == type && component.kind == 1) values.add(component.factory.a(this));
        }
        return values;
    }
}
