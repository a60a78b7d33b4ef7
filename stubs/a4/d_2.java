package a4;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Firebase's component description (Firebase is not served). */
public class d_2<T> {

    public final Class<T> type;
    /** 0 a single value, 1 collected into the set of its type. */
    public final int kind;
    public final g_2 factory;
    public final List<p_2> dependencies;

    public d_2(Class<T> type, int kind, g_2 factory, List<p_2> dependencies) {
        this.type = type;
        this.kind = kind;
        this.factory = factory;
        this.dependencies = dependencies;
    }

    /** builder(type) */
    public static <T> b_2<T> a(Class<T> type) {
        return new b_2<>(type);
    }

    /** Stand-in for Firebase's component builder. */
    public static class b_2<T> {
        public final Class<T> type;
        public int d;
        public g_2 e;
        public final List<p_2> dependencies = new ArrayList<>();

        public b_2(Class<T> type) {
            this.type = type;
        }

        /** add(dependency) */
        public b_2<T> a(p_2 dependency) {
            dependencies.add(dependency);
            return this;
        }

        /** build() */
        public d_2<T> b() {
            if (e == null) throw new IllegalStateException("Missing required property: factory.");
            return new d_2<>(type, d, e, dependencies);
        }
    }
}
