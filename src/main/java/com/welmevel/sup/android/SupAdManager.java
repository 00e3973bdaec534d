package com.welmevel.sup.android;

/**
 * Interface to implement in order to provide IronSource Ads Service.
 */
public interface SupAdManager {
    /**
     * Both overloads start the ad SDK; the second takes no user id.
     */
    void initIronSrc(String appKey, String userId);
    void initIronSrc(String appKey);
    void setPersonalizedAdsConsent(boolean hasConsent);
    void showRewardedVideo(String instanceId);
    void isRewardedVideoAvailable();
    void getRewardedVideoPlacementInfo(String[] placementsInArray);
    void areRewardedVideoPlacementsCapped(String[] placementsInArray);
    /**
     * Only this member answers directly; every other method here returns nothing.
     */
    boolean hasAdSupport();
}
