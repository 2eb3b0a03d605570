// Stand-in for the Google Mobile Ads SDK (not served by a registry here): the reward a user earned.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {}
