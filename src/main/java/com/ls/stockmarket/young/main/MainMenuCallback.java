/*
 * Lets callers ask the main menu to switch to a page.
 */
package com.ls.stockmarket.young.main;

public interface MainMenuCallback {
    void showYahooNews();
    void showStockList();
}
