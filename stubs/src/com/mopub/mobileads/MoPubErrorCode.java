// Stand-in for the MoPub SDK's MoPubErrorCode, which no registry here serves:
// only the code the stand-in MoPubInterstitial answers with.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL
}
