package com.google.android.datatransport.runtime.scheduling.jobscheduling;

import java.util.Map;
import java.util.Set;

import com.google.android.datatransport.Priority;
import com.google.android.datatransport.runtime.time.Clock;

/** Stand-in for the datatransport runtime's scheduler configuration (datatransport is not served). */
public abstract class SchedulerConfig {

    public abstract Clock getClock();

    public abstract Map<Priority, ConfigValue> getValues();

    /** The scheduling of one priority. */
    public abstract static class ConfigValue {

        public abstract long getDelta();

        public abstract long getMaxAllowedDelay();

        public abstract Set<Flag> getFlags();

        /** With no flags. */
        public static Builder builder() {
            return new AutoValue_SchedulerConfig_ConfigValue.Builder();
        }

        public abstract static class Builder {
            public abstract Builder setDelta(long delta);

            public abstract Builder setMaxAllowedDelay(long maxAllowedDelay);

            public abstract ConfigValue build();
        }
    }

    /** The conditions a job waits for. */
    public enum Flag {
        NETWORK_UNMETERED, DEVICE_IDLE, DEVICE_CHARGING
    }
}
