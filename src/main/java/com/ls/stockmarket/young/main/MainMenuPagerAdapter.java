/*
 * Supplies the main menu's three pages and their tab titles: an option list at index 0, a stock
 * list at 1 and a news page at 2. These match the indices MainMenuFragmentAty uses for its page
 * switches.
 */
package com.ls.stockmarket.young.main;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import ls.com.stockmarkettw_young.R;

public class MainMenuPagerAdapter extends FragmentPagerAdapter {
    StockListFragment  stockListFragment;
    Context context;
    public MainMenuPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        // One stock list fragment is created here and returned on every request for page 1, while
        // pages 0 and 2 get a new fragment on each getItem call.
        stockListFragment = new StockListFragment();
    }

    /**
     * The pager only asks for indices below this count.
     */
    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public Fragment getItem(int index) {
        switch (index) {
            case 0:
                return new OptionListFragment();
            case 1:
                return stockListFragment;
            case 2:
                return new YahooNewsFragment();
            case 3:
                return new PttStockFragment();

        }
        return null;
    }

    /**
     * Titles come from string resources through the stored context; an unlisted index gets an
     * empty title.
     */
    @Override
    public CharSequence getPageTitle(int index) {
        switch (index) {
            case 0:
                return context.getString(R.string.MainMenu_Tab_option);
            case 1:
                return context.getString(R.string.MainMenu_Tab_stocklist);
            case 2:
                return context.getString(R.string.MainMenu_Tab_YahooNews);
            case 3:
                return context.getString(R.string.MainMenu_Tab_PttStock);
        }
        return "";
    }


}
