package com.google.ads;

/** Stand-in for Google Mobile Ads' legacy AdRequest: its error codes and genders. */
public class AdRequest {

    public enum ErrorCode {
        INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
    }

    public enum Gender {
        UNKNOWN, MALE, FEMALE
    }
}
