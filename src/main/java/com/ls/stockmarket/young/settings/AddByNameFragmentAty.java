package com.ls.stockmarket.young.settings;

import com.ls.stockmarket.young.data.AllStockColumns;

/**
 * Adds a favorite found by any part of its name.
 */
public class AddByNameFragmentAty extends AddByNumberFragmentAty {

    @Override
    protected String searchColumn() {
        return AllStockColumns.COLUMNS[1];
    }

    @Override
    protected String searchPattern(String text) {
        return "%" + text + "%";
    }
}
