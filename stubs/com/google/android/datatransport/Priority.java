package com.google.android.datatransport;

/** Stand-in for the datatransport event priority (datatransport is not served). */
public enum Priority {
    DEFAULT, VERY_LOW, HIGHEST
}
