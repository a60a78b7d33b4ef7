package com.google.android.datatransport.runtime.scheduling.jobscheduling;

import java.util.Collections;
import java.util.Set;

/** Stand-in for the datatransport runtime's scheduling of one priority (datatransport is not served). */
public final class b_2 extends c_2.a_2 {

    public final long delta;
    public final long maxAllowedDelay;
    public final Set<c_2.b_2> flags;

    public b_2(long delta, long maxAllowedDelay, Set<c_2.b_2> flags) {
        this.delta = delta;
        this.maxAllowedDelay = maxAllowedDelay;
        this.flags = flags;
    }

    @Override
    public long getDelta() {
        return delta;
    }

    @Override
    public long getMaxAllowedDelay() {
        return maxAllowedDelay;
    }

    @Override
    public Set<c_2.b_2> getFlags() {
        return flags;
    }

    @Override
    public String toString() {
        return "ConfigValue{delta=" + delta + ", maxAllowedDelay=" + maxAllowedDelay + ", flags=" + flags + "}";
    }

    public static final class b_3 extends c_2.a_2.a_3 {
        public Long delta;
        public Long maxAllowedDelay;
        /** The flags. */
        public Set c = Collections.emptySet();

        @Override
        public c_2.a_2.a_3 b(long delta) {
            this.delta = delta;
            return this;
        }

        @Override
        public c_2.a_2.a_3 c(long maxAllowedDelay) {
            this.maxAllowedDelay = maxAllowedDelay;
            return this;
        }

        @Override
        public c_2.a_2 a() {
            if (delta == null || maxAllowedDelay == null) throw new IllegalStateException("Missing required properties");
            return new b_2(delta, maxAllowedDelay, c);
        }
    }
}
