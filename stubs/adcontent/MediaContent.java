package adcontent;

/** Stand-in for the Google Mobile Ads media content (the SDK is not served). */
public interface MediaContent {
}
