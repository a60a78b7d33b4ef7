package com.google.android.datatransport.runtime.scheduling.jobscheduling;

import java.util.Map;
import java.util.Set;

import scheduling.Priority;
import time.Clock;

/** Stand-in for the datatransport runtime's scheduler configuration (datatransport is not served). */
public abstract class c_2 {

    public abstract Clock getClock();

    public abstract Map<Priority, a_2> getValues();

    /** The scheduling of one priority. */
    public abstract static class a_2 {

        public abstract long getDelta();

        public abstract long getMaxAllowedDelay();

        public abstract Set<b_2> getFlags();

        /** builder(), with no flags */
        public static a_3 a() {
            return new com.google.android.datatransport.runtime.scheduling.jobscheduling.b_2.b_3();
        }

        public abstract static class a_3 {
            /** setDelta */
            public abstract a_3 b(long delta);

            /** setMaxAllowedDelay */
            public abstract a_3 c(long maxAllowedDelay);

            /** build() */
            public abstract a_2 a();
        }
    }

    /** The conditions a job waits for. */
    public enum b_2 {
        NETWORK_UNMETERED, DEVICE_IDLE, DEVICE_CHARGING
    }
}
