package com.ls.stockmarket.young.data;

/**
 * Column names of table AllStockList, in the order of the five values per stock in the
 * downloaded list. Market is "1" for TSE and "2" for OTC; bopomo holds the initials of the name.
 */
public class AllStockColumns {
    public static final String[] COLUMNS = {"code", "name", "market", "bopomo", "industry"};
}
