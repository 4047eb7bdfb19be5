// Stand-in for the Google Mobile Ads SDK's RewardItem: no reward is ever given.
package com.google.android.gms.ads.reward;

/**
 * Unlike the SDK's RewardItem, which has getType and getAmount, this one declares no methods.
 */
public interface RewardItem {
}
