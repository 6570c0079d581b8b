// Stand-in for the Millennial Media SDK's ad interface.
package com.millennialmedia.android;

public interface MMAd {
}
