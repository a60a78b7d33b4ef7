package ad.errors;

/** Why an ad could not be loaded or shown. The names travel as text through handler messages. */
public enum AdErrorCode {
    GENERIC_SDK_ERROR,
    COMMUNICATION_ERROR,
    NO_AVAILABLE_AD,
    INVALID_PARAM,
    MISSING_PARAM,
    INTERNAL_SERVER_ERROR
}
