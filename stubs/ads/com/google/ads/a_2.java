// Stand-in for the ad SDK (an ad service, not rebuilt here): the ad handed to the listener.
package com.google.ads;

public interface a_2 {
}
