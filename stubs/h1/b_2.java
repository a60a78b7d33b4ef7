package h1;

/** Stand-in for Google Mobile Ads' legacy AdRequest.Gender. */
public enum b_2 {
    UNKNOWN, MALE, FEMALE
}
