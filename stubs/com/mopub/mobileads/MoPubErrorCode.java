// A plain stand-in for the ad service's error codes: the stand-in MoPubView never fails, so none is
// ever reported.
package com.mopub.mobileads;

/**
 * Has no constants, unlike the library's enum, which names each failure.
 */
public enum MoPubErrorCode {
}
