/*
 * Groups the int codes the SDK uses for ad types, formats, adapters, bid sources, load modes,
 * outcomes and cache eviction as annotation types holding constants. These annotations restrict
 * nothing by themselves, so the compiler does not stop one set's value from being passed where
 * another is expected.
 */
package com.elravo.sdk.constant;

/**
 * The int kinds the SDK passes around, as annotations over their values.
 */
public final class AdConstants {

    private AdConstants() {
    }

    /**
     * Ad type a caller asks for; 100 matches any configured type.
     */
    public @interface AdType {
        /**
         * Numbers here differ from AdTypeDef for the same kind, e.g. INTERSTITIAL is 3 here but 5
         * there, so the two sets must not be mixed.
         */
        int NATIVE = 1;
        int BANNER = 2;
        int INTERSTITIAL = 3;
        int REWARD = 4;
        int SPLASH = 5;
        int ANY = 100;
    }

    /**
     * Ad format of a slot config.
     */
    public @interface AdTypeDef {
        int NATIVE = 1;
        int BANNER_300_250 = 2;
        int BANNER_320_50 = 3;
        int BANNER_320_100 = 4;
        int INTERSTITIAL = 5;
        int REWARDED_VIDEO = 6;
        int SPLASH = 7;
    }

    public @interface AdapterType {
        int NATIVE = 1;
        int VIEW = 2;
        int ASYNC = 3;
        int FULL_SCREEN = 4;
        int BANNER = 5;
    }

    /**
     * adn_bid_type: 1 price from the ad, 2 price from the bidding server, 3 asset price, 4 price
     * from the config.
     */
    public @interface BidTypeDef {
        int AD_PRICE = 1;
        int SERVER = 2;
        int ASSET_PRICE = 3;
        int CONFIG_PRICE = 4;
    }

    public @interface LoadType {
        int CACHE = 1;
        int PRELOAD = 2;
        int SYNC = 3;
    }

    /**
     * RESULT, StateDef and StatsStatus share the same -1, 0 and 1 values, while STATUS puts
     * timeout at 2 and uses -1 for unset.
     */
    public @interface RESULT {
        int TIMEOUT = -1;
        int FAIL = 0;
        int SUCCESS = 1;
    }

    /**
     * Why an ad left the cache pool.
     */
    public @interface ReasonDef {
        int POOL_FULL = 0;
        int EXPIRED = 1;
        int NEAR_EXPIRE = 2;
    }

    /**
     * Load state of an ad source.
     */
    public @interface STATUS {
        int UNSET = -1;
        int FAILED = 0;
        int LOADED = 1;
        int TIMEOUT = 2;
    }

    public @interface StateDef {
        int TIMEOUT = -1;
        int FAIL = 0;
        int SUCCESS = 1;
    }

    public @interface StatsStatus {
        int TIMEOUT = -1;
        int FAIL = 0;
        int SUCCESS = 1;
    }
}
