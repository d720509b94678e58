// Stand-in for Google Mobile Ads (not available here): the reward a rewarded ad grants.
package com.google.android.gms.ads.reward;

public interface RewardItem {
    String getType();

    int getAmount();
}
