// Stand-in for the Inneractive SDK's mediation names.
package com.inneractive.api.ads.sdk;

public enum InneractiveMediationName {
    MOPUB
}
