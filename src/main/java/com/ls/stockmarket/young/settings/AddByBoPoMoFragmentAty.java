package com.ls.stockmarket.young.settings;

import com.ls.stockmarket.young.data.AllStockColumns;

/**
 * Adds a favorite found by the start of the BoPoMo initials of its name.
 */
public class AddByBoPoMoFragmentAty extends AddByNumberFragmentAty {

    @Override
    protected String searchColumn() {
        return AllStockColumns.COLUMNS[3];
    }
}
