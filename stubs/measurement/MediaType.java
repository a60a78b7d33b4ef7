package measurement;

/** Stand-in for an ad measurement media type (its library is not served). */
public enum MediaType {
    DISPLAY, VIDEO, UNKNOWN
}
