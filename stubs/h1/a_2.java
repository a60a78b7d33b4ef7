package h1;

/** Stand-in for Google Mobile Ads' legacy AdRequest.ErrorCode. */
public enum a_2 {
    INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
}
