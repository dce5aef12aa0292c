package com.ls.stockmarket.young.data;

/**
 * Column names of table FavoriteStock, by index. The book columns 11 to 30 alternate price and
 * volume, five bid levels then five ask levels; the index arrays below name them by level.
 */
public class FavoriteColumns {
    public static final String[] COLUMNS = {
            "code", "change", "time", "limit_up", "limit_down", "open", "high", "low", "price",
            "total_volume", "volume",
            "bid_price_1", "bid_volume_1", "bid_price_2", "bid_volume_2", "bid_price_3",
            "bid_volume_3", "bid_price_4", "bid_volume_4", "bid_price_5", "bid_volume_5",
            "ask_price_1", "ask_volume_1", "ask_price_2", "ask_volume_2", "ask_price_3",
            "ask_volume_3", "ask_price_4", "ask_volume_4", "ask_price_5", "ask_volume_5",
            "spare_31", "market", "spare_33", "spare_34", "spare_35", "name", "spare_37",
            "spare_38", "spare_39", "position"};

    public static final int[] BID_PRICE = {11, 13, 15, 17, 19};
    public static final int[] BID_VOLUME = {12, 14, 16, 18, 20};
    public static final int[] ASK_PRICE = {21, 23, 25, 27, 29};
    public static final int[] ASK_VOLUME = {22, 24, 26, 28, 30};
}
