// Stand-in for the AdMob mediation adapter of the Google Mobile Ads SDK (no real SDK here).
package com.google.ads.mediation.admob;

// Only names the network whose extras bundle an AdRequest carries.
public class AdMobAdapter {
}
