package com.google.android.datatransport.runtime.scheduling.jobscheduling;

import java.util.Map;

import scheduling.Priority;
import time.Clock;

/** Stand-in for the datatransport runtime's scheduler configuration value (datatransport is not served). */
public final class a_2 extends c_2 {

    public final Clock clock;
    public final Map<Priority, c_2.a_2> values;

    public a_2(Clock clock, Map<Priority, c_2.a_2> values) {
        this.clock = clock;
        this.values = values;
    }

    @Override
    public Clock getClock() {
        return clock;
    }

    @Override
    public Map<Priority, c_2.a_2> getValues() {
        return values;
    }
}
