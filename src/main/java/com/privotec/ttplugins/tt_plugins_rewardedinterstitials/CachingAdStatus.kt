package com.privotec.ttplugins.tt_plugins_rewardedinterstitials

/**
 * Where the rewarded interstitial stands: not loaded, loading, loaded, or on screen.
 */
enum class CachingAdStatus {
    NotCached,
    Caching,
    Cached,
    Showing
}
