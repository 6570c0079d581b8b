// Stand-in for the Inneractive SDK's banner error codes.
package com.inneractive.api.ads.sdk;

public enum InneractiveErrorCode {
    NO_FILL
}
