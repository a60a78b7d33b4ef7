/*
 * Holds clock and priority map, accepting nulls and lacking equals, unlike AutoValue.
 */
package com.google.android.datatransport.runtime.scheduling.jobscheduling;

import java.util.Map;

import com.google.android.datatransport.Priority;
import com.google.android.datatransport.runtime.time.Clock;

/** Stand-in for the datatransport runtime's scheduler configuration value (datatransport is not served). */
public final class AutoValue_SchedulerConfig extends SchedulerConfig {

    public final Clock clock;
    public final Map<Priority, SchedulerConfig.ConfigValue> values;

    public AutoValue_SchedulerConfig(Clock clock, Map<Priority, SchedulerConfig.ConfigValue> values) {
        this.clock = clock;
        this.values = values;
    }

    @Override
    public Clock getClock() {
        return clock;
    }

    @Override
    public Map<Priority, SchedulerConfig.ConfigValue> getValues() {
        return values;
    }
}
