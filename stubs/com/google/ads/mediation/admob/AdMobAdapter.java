/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what the app calls.
 */
package com.google.ads.mediation.admob;

/** Only its class is used, as the key of the network-extras bundle. */
public class AdMobAdapter {}
