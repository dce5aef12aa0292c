/*
 * Shows one stock's quote and its news in two switchable panels inside a fragment. The quote panel
 * reads fixed indices of a string array from the fragment arguments. Prices are colored against a
 * reference price, found by taking the change away from the current price. The news panel is
 * filled by a background thread that downloads an RSS feed and parses it with a SAX handler into
 * maps of title, link, pubDate and description. It then posts a message so the list adapter
 * refreshes on the handler's thread. A paused flag, cleared in onResume and set in onPause, gates
 * both quote redraw methods, and mode records which panel onResume shows again.
 */
package com.ls.stockmarket.young.stocklistone;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import com.ls.stockmarket.young.network.HttpUtils;

import ls.com.stockmarkettw_young.R;

public class StockListOneFragment extends Fragment {
	private Context context;
	private SharedPreferences preferences;
	private View rootView;
	/**
	 * Selected panel: 0 is the quote panel and 1 is the news panel; switchTab shows neither for
	 * any other value.
	 */
	private int mode = 0;
	/**
	 * Raw quote fields, addressed by index throughout: 0 number, 36 name, 8 current price, 1
	 * change, 11 to 30 the five bid and ask levels, and 32, 41 to 44 as flags or compare values.
	 */
	private String[] stockData;
	private ListView newsList;
	private NewsAdapter newsAdapter;
	private TextView newsMessageText;
	/**
	 * newsItems is the last fully parsed feed, written by the fetch thread; displayedNews is the
	 * copy the adapter and click listener index into.
	 */
	private ArrayList<Map<String, String>> newsItems, displayedNews;
	private LinearLayout newsSwitch, dataSwitch;
	private View updateProgress;
	private TextView nameText, numberText, riseFallText;
	private TextView transactionTimeText, openPriceText, highPriceText,
			lowPriceText, nowPriceText;
	private TextView totalVolumeText, volumeText;
	/**
	 * Each array holds five views, index 0 being the first level, filled in that order from the
	 * quote fields.
	 */
	private TextView[] bidPriceTexts, bidVolumeTexts, askPriceTexts,
			askVolumeTexts;

	/**
	 * paused starts true, so no quote is drawn until onResume has run at least once.
	 */
	private boolean newsLoading, paused = true;
	/**
	 * Read from preferences on each resume; 0 means the indicator follows field 41, any other
	 * value makes it flash when field 2 differs from field 43.
	 */
	private int autoUpdateMode = 0;

	/**
	 * Opens the tapped item's link in whatever activity handles a view intent; positions index
	 * displayedNews, which getCount last rebuilt, so they match the rows on screen.
	 */
	private AdapterView.OnItemClickListener onNewsClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				String link;
				link = displayedNews.get(position).get("link");

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(link));
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	/**
	 * Both floats go through their decimal strings into BigDecimal, so the difference is taken on
	 * the digits as printed; 10.3 and 0.1 give 10.2 before converting back to float.
	 */
	static float subtract(float a, float b) {
		// 调用subtract方法
		BigDecimal big1 = new BigDecimal(Float.toString(a));
		BigDecimal big2 = new BigDecimal(Float.toString(b));
		return big1.subtract(big2).floatValue();
	}

	/**
	 * Must run after rootView is inflated, since every view here is looked up in it; the fixed
	 * five-element arrays match the five bid and ask rows in the layout.
	 */
	private void initViews() {
		updateProgress = rootView
				.findViewById(R.id.v_StockListOne_UpdateProcess);
		newsMessageText = (TextView) rootView
				.findViewById(R.id.tv_StockListOne_Update_message);
		newsSwitch = (LinearLayout) rootView
				.findViewById(R.id.lv_StockListOne_Switch_StockNews);
		dataSwitch = (LinearLayout) rootView
				.findViewById(R.id.lv_StockListOne_Switch_StockData);
		nameText = (TextView) rootView
				.findViewById(R.id.tv_StockListOne_Name);
		numberText = (TextView) rootView
				.findViewById(R.id.tv_StockListOne_Number);
		riseFallText = (TextView) rootView
				.findViewById(R.id.tv_StockListOne_RISE_FALL);
		transactionTimeText = (TextView) rootView
				.findViewById(R.id.tv_StockListOne_Transation_Time);
		openPriceText = (TextView) rootView
				.findViewById(R.id.tv_StockListOne_OpenPrice);
		highPriceText = (TextView) rootView
				.findViewById(R.id.tv_StockListOne_HighPrice);
		lowPriceText = (TextView) rootView
				.findViewById(R.id.tv_StockListOne_LowPrice);
		nowPriceText = (TextView) rootView
				.findViewById(R.id.tv_StockListOne_NowPrice);
		totalVolumeText = (TextView) rootView
				.findViewById(R.id.tv_StockListOne_TotalVOL);
		volumeText = (TextView) rootView
				.findViewById(R.id.tv_StockListOne_VOL);
		bidPriceTexts = new TextView[5];
		bidPriceTexts[0] = (TextView) rootView
				.findViewById(R.id.tv_StockListOne_BidPrice_1);
		bidPriceTexts[1] = (TextView) rootView
				.findViewById(R.id.tv_StockListOne_BidPrice_2);
		bidPriceTexts[2] = (TextView) rootView
				.findViewById(R.id.tv_StockListOne_BidPrice_3);
		bidPriceTexts[3] = (TextView) rootView
				.findViewById(R.id.tv_StockListOne_BidPrice_4);
		bidPriceTexts[4] = (TextView) rootView
				.findViewById(R.id.tv_StockListOne_BidPrice_5);
		bidVolumeTexts = new TextView[5];
		bidVolumeTexts[0] = (TextView) rootView
				.findViewById(R.id.tv_StockListOne_BidVOL_1);
		bidVolumeTexts[1] = (TextView) rootView
				.findViewById(R.id.tv_StockListOne_BidVOL_2);
		bidVolumeTexts[2] = (TextView) rootView
				.findViewById(R.id.tv_StockListOne_BidVOL_3);
		bidVolumeTexts[3] = (TextView) rootView
				.findViewById(R.id.tv_StockListOne_BidVOL_4);
		bidVolumeTexts[4] = (TextView) rootView
				.findViewById(R.id.tv_StockListOne_BidVOL_5);
		askPriceTexts = new TextView[5];
		askPriceTexts[0] = (TextView) rootView
				.findViewById(R.id.tv_StockListOne_AskPirce_1);
		askPriceTexts[1] = (TextView) rootView
				.findViewById(R.id.tv_StockListOne_AskPirce_2);
		askPriceTexts[2] = (TextView) rootView
				.findViewById(R.id.tv_StockListOne_AskPirce_3);
		askPriceTexts[3] = (TextView) rootView
				.findViewById(R.id.tv_StockListOne_AskPirce_4);
		askPriceTexts[4] = (TextView) rootView
				.findViewById(R.id.tv_StockListOne_AskPirce_5);
		askVolumeTexts = new TextView[5];
		askVolumeTexts[0] = (TextView) rootView
				.findViewById(R.id.tv_StockListOne_AskVOL_1);
		askVolumeTexts[1] = (TextView) rootView
				.findViewById(R.id.tv_StockListOne_AskVOL_2);
		askVolumeTexts[2] = (TextView) rootView
				.findViewById(R.id.tv_StockListOne_AskVOL_3);
		askVolumeTexts[3] = (TextView) rootView
				.findViewById(R.id.tv_StockListOne_AskVOL_4);
		askVolumeTexts[4] = (TextView) rootView
				.findViewById(R.id.tv_StockListOne_AskVOL_5);
		// 新闻控件初始化
		newsList = (ListView) rootView
				.findViewById(R.id.lVi_StockListOne_news_content);
		// The adapter is set before any feed is fetched, so its first getCount sees a null
		// newsItems and shows the no-news message.
		newsAdapter = new NewsAdapter(this.getActivity());
		newsList.setAdapter(newsAdapter);
		newsList.setOnItemClickListener(onNewsClick);
	}

	/**
	 * 根据传入值加载header
	 */
	private void updateHeader() {
		// Skipped while paused, so calling this before onResume changes nothing.
		if (!paused) {
			numberText.setText(stockData[0]);
			nameText.setText(stockData[36]);
		}
	}

	/**
	 * 更新股票实时信息
	 */
	private void updateQuotes() {
		if (!paused) {
			// Copying into a 45-slot array lets later reads of indices up to 44 proceed even when
			// the argument array is shorter; missing slots stay null.
			String[] currentData = new String[45];
			System.arraycopy(stockData, 0, currentData, 0, stockData.length);
			numberText.setText(currentData[0]);
			nameText.setText(currentData[36]);
			// When field 42 is "1", every value is blanked, the error string is shown, and the
			// update indicator is made transparent.
			if (currentData[42].equals("1")) {
				nowPriceText.setText("");
				riseFallText
						.setText(R.string.StockList_Data_Error1);
				riseFallText.setTextColor(Color
						.parseColor("#FFFFFF"));
				openPriceText.setText("");
				highPriceText.setText("");
				lowPriceText.setText("");
				volumeText.setText("");
				totalVolumeText.setText("");
				transactionTimeText.setText("");
				bidPriceTexts[0].setText("");
				bidPriceTexts[1].setText("");
				bidPriceTexts[2].setText("");
				bidPriceTexts[3].setText("");
				bidPriceTexts[4].setText("");
				askPriceTexts[0].setText("");
				askPriceTexts[1].setText("");
				askPriceTexts[2].setText("");
				askPriceTexts[3].setText("");
				askPriceTexts[4].setText("");
				bidVolumeTexts[0].setText("");
				bidVolumeTexts[1].setText("");
				bidVolumeTexts[2].setText("");
				bidVolumeTexts[3].setText("");
				bidVolumeTexts[4].setText("");
				askVolumeTexts[0].setText("");
				askVolumeTexts[1].setText("");
				askVolumeTexts[2].setText("");
				askVolumeTexts[3].setText("");
				askVolumeTexts[4].setText("");
				updateProgress.setBackgroundColor(Color
						.parseColor("#00000000"));
			} else {
				try {
					// Mode 0 shows a steady highlight when field 41 is "1". Other modes fade the
					// highlight from opaque to clear over one second whenever field 2 differs from
					// field 43, and the fill-after flag keeps it clear once the fade ends.
					if (autoUpdateMode == 0) {
						updateProgress.clearAnimation();
						if (currentData[41].equals("1"))
							updateProgress.setBackgroundColor(Color
									.parseColor("#FF0080FF"));
						else
							updateProgress.setBackgroundColor(Color
									.parseColor("#00000000"));
					} else {
						if (!currentData[2].equals(currentData[43])) {
							updateProgress.setBackgroundColor(Color
									.parseColor("#FF0080FF"));
							AlphaAnimation animation = new AlphaAnimation(1, 0);
							animation.setFillAfter(true);
							animation.setDuration(1000);
							updateProgress.startAnimation(animation);
						} else {
							updateProgress.clearAnimation();
							updateProgress.setBackgroundColor(Color
									.parseColor("#00000000"));
						}
					}

					// Float.valueOf below throws on non-numeric text, unlike parseFloatSafe, so a
					// bad current price or compare field jumps to the catch block and blanks
					// everything.
					transactionTimeText.setText(currentData[2]);
					nowPriceText.setText(String.format(Locale.US, "%.2f",
							parseFloatSafe(currentData[8])));
					totalVolumeText.setText(currentData[9]);
					volumeText.setText(currentData[10]);
					// Three cases by sign of the change. A positive change gets red or a red
					// background, a negative one green, and zero white. Within the first two,
					// field 44 equal to "0" keeps plain colors; any other value prefixes a bullet
					// and turns the text yellow.
					if (parseFloatSafe(currentData[1]) > 0) {
						// A positive change fills the background red only when the price is at or
						// above field 3; e.g. price 55.0 against 55.0 qualifies, 54.9 does not.
						if (Float.valueOf(currentData[8]) >= Float
								.valueOf(currentData[3])) {
							if ("0".equals(currentData[44])) {
								nowPriceText.setTextColor(Color
										.parseColor("#000000"));
							} else {
								nowPriceText.setText("\u2022 "
										+ nowPriceText.getText());
								nowPriceText.setTextColor(Color
										.parseColor("#FFFF00"));
							}
							nowPriceText.setBackgroundColor(Color
									.parseColor("#FF0000"));
						} else {
							if ("0".equals(currentData[44])) {
								nowPriceText.setTextColor(Color
										.parseColor("#FF0000"));
							} else {
								nowPriceText.setText("\u2022 "
										+ nowPriceText.getText());
								nowPriceText.setTextColor(Color
										.parseColor("#FFFF00"));
							}
							nowPriceText.setBackgroundColor(Color
									.parseColor("#00000000"));
						}
						riseFallText.setText(String.format(Locale.US, "+%.2f",
								parseFloatSafe(currentData[1])));
						riseFallText.setTextColor(Color
								.parseColor("#FF0000"));
					} else if (parseFloatSafe(currentData[1]) < 0) {
						// For a negative change the green background needs the price at or below
						// field 4.
						if (Float.valueOf(currentData[8]) <= Float
								.valueOf(currentData[4])) {
							if ("0".equals(currentData[44])) {
								nowPriceText.setTextColor(Color
										.parseColor("#000000"));
							} else {
								nowPriceText.setText("\u2022 "
										+ nowPriceText.getText());
								nowPriceText.setTextColor(Color
										.parseColor("#FFFF00"));
							}
							nowPriceText.setBackgroundColor(Color
									.parseColor("#00FF00"));
						} else {
							if ("0".equals(currentData[44])) {
								nowPriceText.setTextColor(Color
										.parseColor("#00FF00"));
							} else {
								nowPriceText.setText("\u2022 "
										+ nowPriceText.getText());
								nowPriceText.setTextColor(Color
										.parseColor("#FFFF00"));
							}
							nowPriceText.setBackgroundColor(Color
									.parseColor("#00000000"));
						}
						riseFallText.setText(String.format(Locale.US, "%.2f",
								parseFloatSafe(currentData[1])));
						riseFallText.setTextColor(Color
								.parseColor("#00FF00"));
					} else {
						nowPriceText.setTextColor(Color
								.parseColor("#FFFFFF"));
						nowPriceText.setBackgroundColor(Color
								.parseColor("#00000000"));
						riseFallText.setText(String.format(Locale.US, "%.2f",
								parseFloatSafe(currentData[1])));
						riseFallText.setTextColor(Color
								.parseColor("#FFFFFF"));
					}
					// 设置相关文本框内容
					bidPriceTexts[0].setText(String.format(Locale.US, "%.2f",
							parseFloatSafe(currentData[11])));
					bidPriceTexts[1].setText(String.format(Locale.US, "%.2f",
							parseFloatSafe(currentData[13])));
					bidPriceTexts[2].setText(String.format(Locale.US, "%.2f",
							parseFloatSafe(currentData[15])));
					bidPriceTexts[3].setText(String.format(Locale.US, "%.2f",
							parseFloatSafe(currentData[17])));
					bidPriceTexts[4].setText(String.format(Locale.US, "%.2f",
							parseFloatSafe(currentData[19])));
					askPriceTexts[0].setText(String.format(Locale.US, "%.2f",
							parseFloatSafe(currentData[21])));
					askPriceTexts[1].setText(String.format(Locale.US, "%.2f",
							parseFloatSafe(currentData[23])));
					askPriceTexts[2].setText(String.format(Locale.US, "%.2f",
							parseFloatSafe(currentData[25])));
					askPriceTexts[3].setText(String.format(Locale.US, "%.2f",
							parseFloatSafe(currentData[27])));
					askPriceTexts[4].setText(String.format(Locale.US, "%.2f",
							parseFloatSafe(currentData[29])));

					// 价格显示不同颜色方法
					// 1。如果该价格为0或与昨日收盘价相同，则显示白色
					// 2。该买涨还是跌显示红色还是绿色
					float oldPrice = subtract(
							parseFloatSafe(currentData[8]),
							parseFloatSafe(currentData[1]));
					// A zero level counts as empty and stays white whatever the reference is; the
					// same rule repeats for all ten price levels.
					if (parseFloatSafe(currentData[11]) == 0) {
						bidPriceTexts[0].setTextColor(Color
								.parseColor("#FFFFFF"));
					} else {
						if (oldPrice < parseFloatSafe(currentData[11])) {
							bidPriceTexts[0].setTextColor(Color
									.parseColor("#FF0000"));
						} else if (oldPrice > parseFloatSafe(currentData[11])) {
							bidPriceTexts[0].setTextColor(Color
									.parseColor("#00FF00"));
						} else {
							bidPriceTexts[0].setTextColor(Color
									.parseColor("#FFFFFF"));
						}
					}
					if (parseFloatSafe(currentData[13]) == 0) {
						bidPriceTexts[1].setTextColor(Color
								.parseColor("#FFFFFF"));
					} else {
						if (oldPrice < parseFloatSafe(currentData[13])) {
							bidPriceTexts[1].setTextColor(Color
									.parseColor("#FF0000"));
						} else if (oldPrice > parseFloatSafe(currentData[13])) {
							bidPriceTexts[1].setTextColor(Color
									.parseColor("#00FF00"));
						} else {
							bidPriceTexts[1].setTextColor(Color
									.parseColor("#FFFFFF"));
						}
					}
					if (parseFloatSafe(currentData[15]) == 0) {
						bidPriceTexts[2].setTextColor(Color
								.parseColor("#FFFFFF"));
					} else {
						if (oldPrice < parseFloatSafe(currentData[15])) {
							bidPriceTexts[2].setTextColor(Color
									.parseColor("#FF0000"));
						} else if (oldPrice > parseFloatSafe(currentData[15])) {
							bidPriceTexts[2].setTextColor(Color
									.parseColor("#00FF00"));
						} else {
							bidPriceTexts[2].setTextColor(Color
									.parseColor("#FFFFFF"));
						}
					}
					if (parseFloatSafe(currentData[17]) == 0) {
						bidPriceTexts[3].setTextColor(Color
								.parseColor("#FFFFFF"));
					} else {
						if (oldPrice < parseFloatSafe(currentData[17])) {
							bidPriceTexts[3].setTextColor(Color
									.parseColor("#FF0000"));
						} else if (oldPrice > parseFloatSafe(currentData[17])) {
							bidPriceTexts[3].setTextColor(Color
									.parseColor("#00FF00"));
						} else {
							bidPriceTexts[3].setTextColor(Color
									.parseColor("#FFFFFF"));
						}
					}
					if (parseFloatSafe(currentData[19]) == 0) {
						bidPriceTexts[4].setTextColor(Color
								.parseColor("#FFFFFF"));
					} else {
						if (oldPrice < parseFloatSafe(currentData[19])) {
							bidPriceTexts[4].setTextColor(Color
									.parseColor("#FF0000"));
						} else if (oldPrice > parseFloatSafe(currentData[19])) {
							bidPriceTexts[4].setTextColor(Color
									.parseColor("#00FF00"));
						} else {
							bidPriceTexts[4].setTextColor(Color
									.parseColor("#FFFFFF"));
						}
					}
					if (parseFloatSafe(currentData[21]) == 0) {
						askPriceTexts[0].setTextColor(Color
								.parseColor("#FFFFFF"));
					} else {
						if (oldPrice < parseFloatSafe(currentData[21])) {
							askPriceTexts[0].setTextColor(Color
									.parseColor("#FF0000"));
						} else if (oldPrice > parseFloatSafe(currentData[21])) {
							askPriceTexts[0].setTextColor(Color
									.parseColor("#00FF00"));
						} else {
							askPriceTexts[0].setTextColor(Color
									.parseColor("#FFFFFF"));
						}
					}
					if (parseFloatSafe(currentData[23]) == 0) {
						askPriceTexts[1].setTextColor(Color
								.parseColor("#FFFFFF"));
					} else {
						if (oldPrice < parseFloatSafe(currentData[23])) {
							askPriceTexts[1].setTextColor(Color
									.parseColor("#FF0000"));
						} else if (oldPrice > parseFloatSafe(currentData[23])) {
							askPriceTexts[1].setTextColor(Color
									.parseColor("#00FF00"));
						} else {
							askPriceTexts[1].setTextColor(Color
									.parseColor("#FFFFFF"));
						}
					}
					if (parseFloatSafe(currentData[25]) == 0) {
						askPriceTexts[2].setTextColor(Color
								.parseColor("#FFFFFF"));
					} else {
						if (oldPrice < parseFloatSafe(currentData[25])) {
							askPriceTexts[2].setTextColor(Color
									.parseColor("#FF0000"));
						} else if (oldPrice > parseFloatSafe(currentData[25])) {
							askPriceTexts[2].setTextColor(Color
									.parseColor("#00FF00"));
						} else {
							askPriceTexts[2].setTextColor(Color
									.parseColor("#FFFFFF"));
						}
					}
					if (parseFloatSafe(currentData[27]) == 0) {
						askPriceTexts[3].setTextColor(Color
								.parseColor("#FFFFFF"));
					} else {
						if (oldPrice < parseFloatSafe(currentData[27])) {
							askPriceTexts[3].setTextColor(Color
									.parseColor("#FF0000"));
						} else if (oldPrice > parseFloatSafe(currentData[27])) {
							askPriceTexts[3].setTextColor(Color
									.parseColor("#00FF00"));
						} else {
							askPriceTexts[3].setTextColor(Color
									.parseColor("#FFFFFF"));
						}
					}
					if (parseFloatSafe(currentData[29]) == 0) {
						askPriceTexts[4].setTextColor(Color
								.parseColor("#FFFFFF"));
					} else {
						if (oldPrice < parseFloatSafe(currentData[29])) {
							askPriceTexts[4].setTextColor(Color
									.parseColor("#FF0000"));
						} else if (oldPrice > parseFloatSafe(currentData[29])) {
							askPriceTexts[4].setTextColor(Color
									.parseColor("#00FF00"));
						} else {
							askPriceTexts[4].setTextColor(Color
									.parseColor("#FFFFFF"));
						}
					}

					// Volumes at the even indices 12 to 30 are parsed as floats and cast to int,
					// so "1200.0" shows as 1200 and any fraction is dropped.
					bidVolumeTexts[0].setText(String
							.valueOf((int) parseFloatSafe(currentData[12])));
					bidVolumeTexts[1].setText(String
							.valueOf((int) parseFloatSafe(currentData[14])));
					bidVolumeTexts[2].setText(String
							.valueOf((int) parseFloatSafe(currentData[16])));
					bidVolumeTexts[3].setText(String
							.valueOf((int) parseFloatSafe(currentData[18])));
					bidVolumeTexts[4].setText(String
							.valueOf((int) parseFloatSafe(currentData[20])));
					askVolumeTexts[0].setText(String
							.valueOf((int) parseFloatSafe(currentData[22])));
					askVolumeTexts[1].setText(String
							.valueOf((int) parseFloatSafe(currentData[24])));
					askVolumeTexts[2].setText(String
							.valueOf((int) parseFloatSafe(currentData[26])));
					askVolumeTexts[3].setText(String
							.valueOf((int) parseFloatSafe(currentData[28])));
					askVolumeTexts[4].setText(String
							.valueOf((int) parseFloatSafe(currentData[30])));

					// 加入其他三个数据
					openPriceText.setText(String.format(Locale.US, "%.2f",
							parseFloatSafe(currentData[5])));
					highPriceText.setText(String.format(Locale.US, "%.2f",
							parseFloatSafe(currentData[6])));
					lowPriceText.setText(String.format(Locale.US, "%.2f",
							parseFloatSafe(currentData[7])));
					// Open, high and low are colored by the same reference comparison, but without
					// the zero check, so a zero field shows green whenever the reference is
					// positive.
					if (oldPrice < parseFloatSafe(currentData[5])) {
						openPriceText.setTextColor(Color
								.parseColor("#FF0000"));
					} else if (oldPrice > parseFloatSafe(currentData[5])) {
						openPriceText.setTextColor(Color
								.parseColor("#00FF00"));
					} else {
						openPriceText.setTextColor(Color
								.parseColor("#FFFFFF"));
					}
					if (oldPrice < parseFloatSafe(currentData[6])) {
						highPriceText.setTextColor(Color
								.parseColor("#FF0000"));
					} else if (oldPrice > parseFloatSafe(currentData[6])) {
						highPriceText.setTextColor(Color
								.parseColor("#00FF00"));
					} else {
						highPriceText.setTextColor(Color
								.parseColor("#FFFFFF"));
					}
					if (oldPrice < parseFloatSafe(currentData[7])) {
						lowPriceText.setTextColor(Color.parseColor("#FF0000"));
					} else if (oldPrice > parseFloatSafe(currentData[7])) {
						lowPriceText.setTextColor(Color.parseColor("#00FF00"));
					} else {
						lowPriceText.setTextColor(Color.parseColor("#FFFFFF"));
					}
				} catch (Exception e) {
					nowPriceText.setText("");
					riseFallText
							.setText(R.string.StockList_Data_Error1);
					riseFallText.setTextColor(Color
							.parseColor("#FFFFFF"));
					openPriceText.setText("");
					highPriceText.setText("");
					lowPriceText.setText("");
					volumeText.setText("");
					totalVolumeText.setText("");
					transactionTimeText.setText("");
					bidPriceTexts[0].setText("");
					bidPriceTexts[1].setText("");
					bidPriceTexts[2].setText("");
					bidPriceTexts[3].setText("");
					bidPriceTexts[4].setText("");
					askPriceTexts[0].setText("");
					askPriceTexts[1].setText("");
					askPriceTexts[2].setText("");
					askPriceTexts[3].setText("");
					askPriceTexts[4].setText("");
					bidVolumeTexts[0].setText("");
					bidVolumeTexts[1].setText("");
					bidVolumeTexts[2].setText("");
					bidVolumeTexts[3].setText("");
					bidVolumeTexts[4].setText("");
					askVolumeTexts[0].setText("");
					askVolumeTexts[1].setText("");
					askVolumeTexts[2].setText("");
					askVolumeTexts[3].setText("");
					askVolumeTexts[4].setText("");
				}

			}
		}

	}

	/**
	 * Returns 0 for null or unparsable input, e.g. "--" gives 0.0, so callers never see an
	 * exception from parsing.
	 */
	private float parseFloatSafe(String floatString) {
		float result = 0.0f;
		try {
			result = Float.parseFloat(floatString);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 设置选项卡显示内容
	 * 
	 * @param tabIndex 选项卡号
	 */
	private void switchTab(int tabIndex) {
		// Both panels are hidden first so exactly one is visible for 0 or 1 and none for other
		// values.
		dataSwitch.setVisibility(View.GONE);
		newsSwitch.setVisibility(View.GONE);

		switch (tabIndex) {
		case 0:
			// The quote panel is redrawn before being shown; the news panel is not refetched here.
			updateQuotes();
			dataSwitch.setVisibility(View.VISIBLE);
			break;
		case 1:
			newsSwitch.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is not attached to the container here; the fragment manager attaches it.
		rootView = inflater.inflate(R.layout.fragment_stocklistone, container,
				false);
		initViews();
		return rootView;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Kept because onCreate, fetchNews and openChart need a context, and onAttach runs before
		// onCreate.
		this.context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = context.getSharedPreferences("DATA", Context.MODE_PRIVATE);
		// Arguments must carry a "stockData" string array; without them this line throws and the
		// fragment cannot be created.
		stockData = this.getArguments().getStringArray("stockData");
		newsLoading = false;
	}

	/**
	 * 刷新股票行情信息
	 */
	public void refresh() {
		// Redraws from the current stockData; it does not fetch new data, and does nothing while
		// paused.
		updateQuotes();
	}

	/**
	 * 显示股票行情信息
	 */
	public void showQuotes() {
		// Recorded in mode so the next onResume returns to this panel.
		mode = 0;
		switchTab(mode);
	}

	/**
	 * 显示新闻信息
	 */
	public void showNews() {
		mode = 1;
		switchTab(mode);
	}

	/**
	 * 打开跳动图选项
	 */
	public void openChart() {
		// The chart screen receives the name from field 36 and the number from field 0.
		Intent intent = new Intent();
		intent.setClass(context, StockListOneChartFragmentAty.class);
		Bundle bundle = new Bundle();
		bundle.putString("name", stockData[36]);
		bundle.putString("number", stockData[0]);
		intent.putExtras(bundle);// 传递到下一个Activity
		startActivity(intent);
	}

	/**
	 * Lets callers learn which panel was last chosen: 0 for quotes, 1 for news.
	 */
	public int getMode() {
		return mode;
	}

	public void fetchNews() {
		// newsLoading blocks a second fetch until the adapter's next getCount, which the handler
		// triggers after the thread finishes, clears it.
		if (!newsLoading) {
			newsLoading = true;
			newsList.setVisibility(View.GONE);
			newsMessageText.setVisibility(View.VISIBLE);
			newsMessageText.setText(R.string.News_Updating);
			newsMessageText.setTextColor(ContextCompat.getColor
					(context, R.color.Blue_1));
			(new FetchNewsThread()).start();
		}
	}

	// 新闻数据Handler
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Notifying the adapter makes the list call getCount again, which copies the parsed
			// items and swaps the message for the list.
			newsAdapter.notifyDataSetChanged();
			// Scrolls back to the first row so a fresh feed is shown from its top.
			newsList.setSelection(0);
		}
	};

	/**
	 * Rows come from displayedNews; getItem and getItemId return placeholders because rows are
	 * reached by position only.
	 */
	class NewsAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		NewsAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Clearing newsLoading here is what re-enables fetchNews once the adapter is asked to
			// redraw.
			newsLoading = false;
			// A null newsItems means no document has been read yet. In that case the "no
			// news" message is shown.
			if (newsItems != null) {
				newsList.setVisibility(View.VISIBLE);
				newsMessageText.setVisibility(View.GONE);
				// Copying means later changes to newsItems by another fetch do not alter the rows
				// the list is showing until the next getCount.
				displayedNews = new ArrayList<>(newsItems);
				return displayedNews.size();
			} else {
				newsList.setVisibility(View.GONE);
				newsMessageText.setText(R.string.News_No_news);
				newsMessageText.setTextColor(Color.WHITE);
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 建立View
			convertView = inflater.inflate(R.layout.listitem_news, null);

			// 显示标题
			((TextView) convertView.findViewById(R.id.tv_YahooNewsFragment_title))
					.setText((position + 1) + ". "
							+ displayedNews.get(position).get("title"));
			((TextView) convertView
					.findViewById(R.id.tv_YahooNewsFragment_description))
					.setText(displayedNews.get(position).get("description"));

			// 显示时间
			TextView pubDateTextView
					= (TextView) convertView.findViewById(R.id.tv_YahooNewsFragment_pubDate);
			// The pubDate is cut at fixed offsets, expecting the RFC 822 layout such as "Mon, 05
			// Jan 2015 17:30:00 +0000". That example yields "2015/01/05 - 1:30:00": year 12 to 16,
			// month 8 to 11, day 5 to 7, hour 17 to 19, rest 19 to 25.
			String pubDateString = displayedNews.get(position).get("pubDate");
			try {
				pubDateTextView.setText(pubDateString.substring(12, 16) + "/"
						+ monthNumber(pubDateString.substring(8, 11)) + "/"
						+ pubDateString.substring(5, 7) + " - "
						+ formatHour(pubDateString.substring(17, 19))
						+ pubDateString.substring(19, 25));
			} catch (Exception e) {
				pubDateTextView.setText("");
			}

			return convertView;
		}

		/**
		 * Adds 8 hours and wraps past midnight: "17" becomes 25, then 1. The result is not
		 * zero-padded, so "01" gives "9".
		 */
		String formatHour(String hourString) {
			int hour = Integer.parseInt(hourString);
			hour += 8;
			if (hour >= 24)
				hour -= 24;
			return String.valueOf(hour);
		}

		/**
		 * Maps English three-letter month abbreviations to two-digit numbers; anything
		 * unrecognised falls back to "01".
		 */
		String monthNumber(String monthString) {
			if (monthString.equals("Jan")) {
				return "01";
			} else if (monthString.equals("Feb")) {
				return "02";
			} else if (monthString.equals("Mar")) {
				return "03";
			} else if (monthString.equals("Apr")) {
				return "04";
			} else if (monthString.equals("May")) {
				return "05";
			} else if (monthString.equals("Jun")) {
				return "06";
			} else if (monthString.equals("Jul")) {
				return "07";
			} else if (monthString.equals("Aug")) {
				return "08";
			} else if (monthString.equals("Sep")) {
				return "09";
			} else if (monthString.equals("Oct")) {
				return "10";
			} else if (monthString.equals("Nov")) {
				return "11";
			} else if (monthString.equals("Dec")) {
				return "12";
			} else {
				return "01";
			}
		}
	}

	// RSS Handler.
	private class RssHandler extends DefaultHandler {
		/**
		 * inItem is true between an item's start and end tags; currentTag holds the element whose
		 * text is arriving, or null after any end tag.
		 */
		private boolean inItem;
		private String currentTag;
		private Map<String, String> currentItem;
		/**
		 * Built fresh for each document, so items from an earlier parse never mix into a new one.
		 */
		private ArrayList<Map<String, String>> parsedItems;

		@Override
		public void startDocument() throws SAXException {
			inItem = false;
			// The new list replaces newsItems only once the whole document is read.
			parsedItems = new ArrayList<Map<String, String>>();
			super.startDocument();
		}

		@Override
		public void endDocument() throws SAXException {
			// The field is written on the fetch thread; the UI only reads it after the handler
			// message sent once parsing ends.
			newsItems = parsedItems;
			super.endDocument();
		}

		@Override
		public void startElement(String namespaceURI, String localName,
				String qName, Attributes atts) {
			// Each item starts a new map; channel-level elements outside items are tracked in
			// currentTag but their text is ignored because inItem is false.
			if ("item".equals(localName)) {
				inItem = true;
				currentItem = new HashMap<String, String>();
			}
			currentTag = localName;
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			if ("item".equals(localName)) {
				// The finished map is added in document order, which is the order rows appear and
				// are numbered.
				parsedItems.add(currentItem);
				inItem = false;
			}
			// Clearing the tag on every end element drops text that follows a closing tag, such as
			// whitespace between sibling elements.
			currentTag = null;
		}

		/**
		 * The parser may deliver one element's text in several chunks. That is why title, link,
		 * pubDate and description append to what is already stored. Text after a closed element,
		 * such as whitespace between tags, is dropped.
		 */
		@Override
		public void characters(char[] ch, int start, int length) {
			// Only title, link, pubDate and description are kept; text of other tags inside an
			// item is ignored.
			if (inItem) {
				if (currentTag != null) {
					String tempStr = new String(ch, start, length);
					String item;
					if ("title".equals(currentTag)) {
						item = currentItem.get("title");
						if (item != null)
							tempStr = item + tempStr;
						currentItem.put("title", tempStr);
					} else if ("link".equals(currentTag)) {
						item = currentItem.get("link");
						if (item != null)
							tempStr = item + tempStr;
						currentItem.put("link", tempStr);
					} else if ("pubDate".equals(currentTag)) {
						item = currentItem.get("pubDate");
						if (item != null)
							tempStr = item + tempStr;
						currentItem.put("pubDate", tempStr);
					} else if ("description".equals(currentTag)) {
						item = currentItem.get("description");
						if (item != null)
							tempStr = item + tempStr;
						currentItem.put("description", tempStr);
					}
				}
			}
		}
	}
	
	// 获取股票新闻
	private class FetchNewsThread extends Thread {

		@Override
		public void run() {
			super.run();
			// Field 32 equal to "1" selects the ".TW" suffix for the stock number; any other value
			// selects ".TWO".
			String url = "";
			if (stockData[32].equals("1"))
				url = "https://tw.stock.yahoo.com/rss?s=" + stockData[0] + ".TW";
			else
				url = "https://tw.stock.yahoo.com/rss?s=" + stockData[0] + ".TWO";

			try {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser parser = factory.newSAXParser();
				XMLReader reader = parser.getXMLReader();
				// 禁止解析外部实体
				try {
					reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (Exception e) {
				}
				reader.setContentHandler(new RssHandler());
				// Any network or parse error is swallowed, and newsItems then keeps its previous
				// value, null or the last complete feed.
				reader.parse(HttpUtils.getInputSource(url));
			} catch (Exception e) {
			}

			// Sent whether or not the parse succeeded, so the adapter always redraws and
			// newsLoading is always cleared.
			uiHandler.sendEmptyMessage(0);
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// Must precede the redraws below, which do nothing while paused is true.
		paused = false;

		// Re-read on each resume so a setting changed elsewhere takes effect when the user
		// returns.
		autoUpdateMode = preferences.getInt("AUTO_UPDATE_STOCK_MODE", 0);
		updateHeader();
		// Redraws whichever panel was last chosen, refreshing the quote panel if it is the one
		// showing.
		switchTab(mode);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// From here, updateHeader and updateQuotes do nothing until the next onResume.
		paused = true;
	}
}
