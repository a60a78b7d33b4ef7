package com.google.android.datatransport.runtime.time;

/** Stand-in for the datatransport runtime's clock (datatransport is not served). */
public interface Clock {
    long getTime();
}
