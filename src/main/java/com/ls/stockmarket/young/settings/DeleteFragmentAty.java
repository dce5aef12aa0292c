/*
 * Puts a FavoriteStockListFragment made with arguments 0 and 0 straight into the window's content
 * area.
 */
package com.ls.stockmarket.young.settings;

import android.os.Bundle;

import com.ls.stockmarket.young.base.BaseActivity;

/**
 * Screen that removes favorites: it only hosts FavoriteStockListFragment.
 */
public class DeleteFragmentAty extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // After a restore the fragment manager brings the fragment back itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, FavoriteStockListFragment.newInstance(0, 0)).commit();
        }
    }
}
