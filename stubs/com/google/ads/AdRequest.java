/*
 * Stand-in for the ad SDK's AdRequest, which is not rebuilt here: MainActivity builds one and hands
 * it to AdView.loadAd. It carries nothing.
 */
package com.google.ads;

public class AdRequest {
}
