package com.meltedor.android.userapp.utils;

/**
 * Keys of the Intent extras and Bundle arguments that pass data between screens.
 */
public class DataExchangeParam {
    /** Market id (int); MarketInfo's arguments hold the whole SuperMarket under it. */
    public static final String ARG_MARKET_ID = "MARKET_ID";
    /** Serialized Category. */
    public static final String ARG_CATEGORY = "Categroy";
    /** Serialized Product. */
    public static final String ARG_PRODUCT = "PRODUCT";
    public static final String ARG_CITY_CODE = "CITY_CODE";
    public static final String ARG_AREA_CODE = "AREA_CODE";
    public static final String ARG_CAT_CODE = "CAT_CODE";
}
