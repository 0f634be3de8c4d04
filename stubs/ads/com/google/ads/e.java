// Stand-in for the ad SDK (an ad service, not rebuilt here): why an ad failed to load.
package com.google.ads;

public class e {
}
