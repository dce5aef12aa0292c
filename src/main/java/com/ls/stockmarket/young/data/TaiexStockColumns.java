package com.ls.stockmarket.young.data;

/**
 * Column names of table TaiexStock. No screen reads this table yet.
 */
public class TaiexStockColumns {
    public static final String[] COLUMNS = {"code", "name", "column_2", "column_3", "column_4",
            "column_5", "column_6", "column_7", "column_8", "column_9", "column_10", "column_11",
            "column_12", "column_13", "column_14"};
}
