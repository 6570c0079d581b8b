// Stand-in for the Millennial Media SDK's ad request: carries nothing.
package com.millennialmedia.android;

public class MMRequest {

    public MMRequest() {
    }
}
