/*
 * Holds one priority's delta, maximum delay and flags; unlike AutoValue, flags may be null and
 * equals is not defined.
 */
package com.google.android.datatransport.runtime.scheduling.jobscheduling;

import java.util.Collections;
import java.util.Set;

/** Stand-in for the datatransport runtime's scheduling of one priority (datatransport is not served). */
public final class AutoValue_SchedulerConfig_ConfigValue extends SchedulerConfig.ConfigValue {

    public final long delta;
    public final long maxAllowedDelay;
    public final Set<SchedulerConfig.Flag> flags;

    public AutoValue_SchedulerConfig_ConfigValue(long delta, long maxAllowedDelay, Set<SchedulerConfig.Flag> flags) {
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
    public Set<SchedulerConfig.Flag> getFlags() {
        return flags;
    }

    @Override
    public String toString() {
        return "ConfigValue{delta=" + delta + ", maxAllowedDelay=" + maxAllowedDelay + ", flags=" + flags + "}";
    }

    public static final class Builder extends SchedulerConfig.ConfigValue.Builder {
        public Long delta;
        public Long maxAllowedDelay;
        public Set flags = Collections.emptySet();

        @Override
        public SchedulerConfig.ConfigValue.Builder setDelta(long delta) {
            this.delta = delta;
            return this;
        }

        @Override
        public SchedulerConfig.ConfigValue.Builder setMaxAllowedDelay(long maxAllowedDelay) {
            this.maxAllowedDelay = maxAllowedDelay;
            return this;
        }

        @Override
        public SchedulerConfig.ConfigValue build() {
            // The message does not name the missing property, as AutoValue's does.
            if (delta == null || maxAllowedDelay == null) throw new IllegalStateException("Missing required properties");
            return new AutoValue_SchedulerConfig_ConfigValue(delta, maxAllowedDelay, flags);
        }
    }
}
