package nativead;

import adcontent.MediaContent;

/** Stand-in for the Google Mobile Ads internal media content (the SDK is not served). */
public class NativeAdMediaContent implements MediaContent {
}
