// Stand-in for the Amazon Mobile Ads SDK's loaded-ad properties: the local banner has none.
package com.amazon.device.ads;

public class AdProperties {
}
