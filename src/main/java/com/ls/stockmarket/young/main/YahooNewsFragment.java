/*
 * Shows a list of stock news read from one of seven Yahoo RSS feeds, with the feed chosen in a
 * settings panel and kept in shared preferences. onCreate keeps the application context,
 * onCreateView picks the left or right update button by stored handedness and wires the views, and
 * onResume restores the chosen feed and checks its radio button. Pressing update starts
 * FeedLoaderThread, which parses the feed with RssHandler; the handler replaces items only when a
 * whole document has been read. The thread then signals handler, whose notifyDataSetChanged makes
 * NewsAdapter copy items into visibleItems, which both the rows and item clicks read.
 */
package com.ls.stockmarket.young.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import com.ls.stockmarket.young.network.HttpUtils;

import ls.com.stockmarkettw_young.R;

public class YahooNewsFragment extends Fragment implements View.OnClickListener{
	
	
	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them.
	 */
	public YahooNewsFragment(){}

	private View rootView;
	private Context context;
	/**
	 * Assigned only in onResume; the radio listener writes the chosen feed number through it.
	 */
	private SharedPreferences prefs;

	
	
	private ScrollView settingsScroll;
	private ListView newsListView;
	private TextView tbMessages,tbSettingTitle,tbNowTitle;
	private RadioGroup newsGroup;
	private Button btnSettings ,btnUpdate;
	      
	  
        
		 /**
		  * Needs rootView inflated and btnUpdate already chosen, because the adapter attached here
		  * enables btnUpdate whenever it counts rows.
		  */
		 private void initViews(){
			
			 // [Title bar]
			 tbMessages= (TextView) rootView.findViewById(R.id.tv_YahooNews_Update_message);	// message should shows when the updating is running
			 tbSettingTitle= (TextView) rootView.findViewById(R.id.tv_YahooNews_Settings_title);
			 tbNowTitle= (TextView) rootView.findViewById(R.id.tv_YahooNews_now_title);
			 // [Settings]
			 btnSettings=(Button) rootView.findViewById(R.id.btn_YahooNews_Settings);// settings btn
			 btnSettings.setOnClickListener(this);
			 settingsScroll=(ScrollView) rootView.findViewById(R.id.sclVi_YahooNews_Settings);
			 newsGroup=(RadioGroup) rootView.findViewById(R.id.rdoGp_YahooNews_Settings);
			 // The listener runs for user taps and also when onResume checks the stored button, so
			 // it must keep feedUrl and the settings title in step with the checked button.
			 newsGroup.setOnCheckedChangeListener(radioCheckListener);	
			 
			// [Listview]
				newsListView=(ListView) rootView.findViewById(R.id.lVi_YahooNews_content);
				adapter= new NewsAdapter(getActivity());	
				newsListView.setAdapter(adapter);
				newsListView.setOnItemClickListener(itemClickListener);

			
		}
	


		/**
		 * A value of 0 shows the left button and hides the right one, and 1 does the opposite. The
		 * visible button is kept in btnUpdate, which onClick disables and the adapter enables
		 * again.
		 */
		private void showUpdateButton(int handLeft_Right){
			switch(handLeft_Right){
			case 0:
				btnUpdate= (Button) rootView.findViewById(R.id.btn_YahooNews_Update_Left);
				btnUpdate.setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.btn_YahooNews_Update_Right).setVisibility(View.GONE);
				break;
			case 1:
				rootView.findViewById(R.id.btn_YahooNews_Update_Left).setVisibility(View.GONE);
				btnUpdate= (Button) rootView.findViewById(R.id.btn_YahooNews_Update_Right);
				btnUpdate.setVisibility(View.VISIBLE);
				break;
			}
			btnUpdate.setOnClickListener(this);
		}
		
		
	
	private NewsAdapter adapter;
 	/**
 	 * items holds the last completely parsed feed and stays null until one parse reaches the end
 	 * of its document; visibleItems is the copy taken in getCount that rows and clicks index.
 	 */
 	private ArrayList<Map<String, String>> items,visibleItems;

 	/* NEWS SOURCE URL
	    N1:	https://tw.stock.yahoo.com/rss?category=news
		N2:	https://tw.stock.yahoo.com/rss?category=tw-market
		N3:	https://tw.stock.yahoo.com/rss?category=intl-markets
		N4:	https://tw.stock.yahoo.com/rss?category=personal-finance
		N5:	https://tw.stock.yahoo.com/rss?category=funds-news
		N6:	https://tw.stock.yahoo.com/rss?category=column
		N7:	https://tw.stock.yahoo.com/rss?category=research
 	 */
	private String feedUrl= "https://tw.stock.yahoo.com/rss/url/d/e/N1.html";
	/**
	 * Title of the feed last loaded, reapplied to tbNowTitle in onResume because changing the
	 * settings title alone does not change it.
	 */
	private String feedTitle= "";
	
	/**
	 * Reads the link from visibleItems at the clicked position, the same list that built the row,
	 * and opens it with ACTION_VIEW. Any exception, such as no app being able to open the link, is
	 * ignored.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				String link = visibleItems.get(position).get("link");
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(link));
				startActivity(i);
			} catch (Exception e){}
		}
	};

			
			/**
			 * Each case sets feedUrl and the settings title and stores the numbers 1 to 7 under
			 * NEWS_SETTINGS, the numbers radioIDSetting maps back to buttons. Choosing a feed does
			 * not load it; only the update button starts a load.
			 */
			private RadioGroup.OnCheckedChangeListener radioCheckListener	= new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int selectId) {
					// Check which radio button has been clicked
					switch (selectId) {
					case R.id.rdoBtn_YahooNews_N1:
						// update News source setting from Yahoo
						try {
							feedUrl = "https://tw.stock.yahoo.com/rss?category=news";
							tbSettingTitle.setText(R.string.News_N1);
							prefs.edit().putInt("NEWS_SETTINGS", 1).apply();
						} catch (Exception e){}
						break;
					case R.id.rdoBtn_YahooNews_N2:
						// update News source setting from Yahoo
						try {
							feedUrl = "https://tw.stock.yahoo.com/rss?category=tw-market";
							tbSettingTitle.setText(R.string.News_N2);
							prefs.edit().putInt("NEWS_SETTINGS", 2).apply();
						} catch (Exception e){}
						break;
						
					case R.id.rdoBtn_YahooNews_N3:
						// update News source setting from Yahoo
						try {
							feedUrl = "https://tw.stock.yahoo.com/rss?category=intl-markets";
							tbSettingTitle.setText(R.string.News_N3);
								prefs.edit().putInt("NEWS_SETTINGS", 3).apply();
							} catch (Exception e){}
						break;
					case R.id.rdoBtn_YahooNews_N4:
						// update News source setting from Yahoo
						try {
							feedUrl = "https://tw.stock.yahoo.com/rss?category=personal-finance";
							tbSettingTitle.setText(R.string.News_N4);
								prefs.edit().putInt("NEWS_SETTINGS", 4).apply();
						} catch (Exception e){}
						break;
					case R.id.rdoBtn_YahooNews_N5:
						// update News source setting from Yahoo
						try {
							feedUrl = "https://tw.stock.yahoo.com/rss?category=funds-news";
							tbSettingTitle.setText(R.string.News_N5);
							prefs.edit().putInt("NEWS_SETTINGS", 5).apply(); 
						} catch (Exception e){}
						break;
					case R.id.rdoBtn_YahooNews_N6:
						// update News source setting from Yahoo
						try {
							feedUrl = "https://tw.stock.yahoo.com/rss?category=column";
							tbSettingTitle.setText(R.string.News_N6);
							prefs.edit().putInt("NEWS_SETTINGS", 6).apply();
						} catch (Exception e){}
						break;
					case R.id.rdoBtn_YahooNews_N7:
						// update News source setting from Yahoo
						try {
							feedUrl = "https://tw.stock.yahoo.com/rss?category=research";
							tbSettingTitle.setText(R.string.News_N7);
							prefs.edit().putInt("NEWS_SETTINGS", 7).apply();
							} catch (Exception e){}
						break;
					}
				}
			};
			  

			/**
			 * Created as a field, so it is bound to the thread that constructs the fragment, and
			 * its messages run there. notifyDataSetChanged makes the adapter recount, which either
			 * shows the list or leaves the message visible, and setSelection(0) scrolls back to
			 * the first row.
			 */
			private Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Shown in place of the updating text when no feed has been loaded.
					tbMessages.setText(R.string.News_No_news);
					adapter.notifyDataSetChanged();	
					newsListView.setSelection(0);
				}
			};
					




			
			
			/**
			 * Runs one fetch and parse of feedUrl off the UI thread; onClick starts a new thread
			 * for each press, and the disabled button keeps presses from overlapping.
			 */
			private class FeedLoaderThread extends Thread {
				@Override
				public void run() {
					super.run();
					try {
						SAXParserFactory spf = SAXParserFactory.newInstance();
						SAXParser sp = spf.newSAXParser();
						XMLReader xr = sp.getXMLReader();
						// external entities are not needed for RSS feeds
						try {
							// A parser that does not support these features throws SAXException,
							// which is ignored so the parse still goes ahead.
							xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
							xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						} catch (SAXException e) {}
						xr.setContentHandler(new RssHandler());
						// A null input source skips the parse, so items keeps the previous feed or
						// stays null.
						InputSource is = HttpUtils.getInputSource(feedUrl);
						if (is != null) {
							xr.parse(is);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Sent after a failed load too, so the button is enabled again and the list
					// redraws from the current items.
					handler.sendEmptyMessage(0);
				}
			}
			
			/**
			 * Builds one row per entry of visibleItems; getItem and getItemId are unused, as the
			 * click listener reads visibleItems directly.
			 */
			private class NewsAdapter extends BaseAdapter {
				private LayoutInflater inflater;
				
				public NewsAdapter(Context context) {
					inflater = LayoutInflater.from(context);
				}
				
				@Override
				public int getCount() {
					if (items != null) {
						// Takes a fresh copy of items on every count, so getView and item clicks
						// index the same list the ListView counted. The list is shown only once a
						// whole feed has been read and items is non-null.
						visibleItems = new ArrayList<Map<String, String>>(items);
						btnUpdate.setEnabled(true);
						newsListView.setVisibility(View.VISIBLE);
						tbMessages.setVisibility(View.GONE);
						return visibleItems.size();
					}else{
						btnUpdate.setEnabled(true);
						newsListView.setVisibility(View.GONE);
						tbMessages.setVisibility(View.VISIBLE);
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
					// Inflates a new row on every call instead of reusing convertView.
					convertView = inflater.inflate(R.layout.listitem_news, null);
					
					TextView title = (TextView) convertView.findViewById(R.id.tv_YahooNewsFragment_title);
					title.setText(visibleItems.get(position).get("title"));
					
					TextView desc = (TextView) convertView.findViewById(R.id.tv_YahooNewsFragment_description);
					desc.setText(visibleItems.get(position).get("description"));
					
					TextView pubDate = (TextView) convertView.findViewById(R.id.tv_YahooNewsFragment_pubDate);
					String PubDateString=visibleItems.get(position).get("pubDate");
					String timeLocale;
					try {
						// Reads pubDate by fixed positions of the form "Www, DD Mmm YYYY HH:MM:SS
						// +0000": 5–7 is the day, 8–11 the month name, 12–16 the year, 17–19 the
						// hour and 19–25 ":MM:SS". Row 0 with hour 03 becomes "1 ) YYYY/MM/DD -
						// 11:MM:SS". A missing or shorter string throws, and the date is left
						// blank.
						timeLocale=(position+1)+ " )\u0020"+PubDateString.substring(12, 16)
								+"/"
								+monthToNumber(PubDateString.substring(8, 11))
								+"/"
								+PubDateString.substring(5, 7)
								+"\u0020\u002D"
								+"\u0020"
								+toTaiwanHour(PubDateString.substring(17, 19))
								+PubDateString.substring(19,25);
						pubDate.setText(timeLocale);
					}catch(Exception e) 
					{pubDate.setText("");} //don't show anything, purposely
		
					return convertView;
				}
				
				/**
				 * Maps three-letter English month names to two-digit numbers; "Jan" and any name
				 * that matches none of the cases give "01".
				 */
				String monthToNumber(String monthString){
					String monthNumber="01";
					if(monthString.equals("Dec")){
						monthNumber="12";
					}else if(monthString.equals("Nov")){
						monthNumber="11";
					}else if(monthString.equals("Oct")){
						monthNumber="10";
					}else if(monthString.equals("Sep")){
						monthNumber="09";
					}else if(monthString.equals("Aug")){
						monthNumber="08";
					}else if(monthString.equals("Jul")){
						monthNumber="07";
					}else if(monthString.equals("Jun")){
						monthNumber="06";
					}else if(monthString.equals("May")){
						monthNumber="05";
					}else if(monthString.equals("Apr")){
						monthNumber="04";
					}else if(monthString.equals("Mar")){
						monthNumber="03";
					}else if(monthString.equals("Feb")){
						monthNumber="02";
					}
					return monthNumber;
				}
				
				String toTaiwanHour(String Hour24){
					// Shifts the two-digit feed hour by 8 and wraps past midnight, so "03" becomes "11"
					// and "20" becomes "4". Non-digit input throws NumberFormatException, which getView
					// catches.
					int iHour=Integer.parseInt(Hour24)+8;
					if(iHour>=24){iHour-=24;}
					return String.valueOf(iHour);
				}
			}
		

				
			/**
			 * Collects title, description, link and pubDate of each item element into a map and
			 * ignores all other elements and all text outside items.
			 */
			public class RssHandler extends DefaultHandler {
				private boolean inItem;
				private Map<String, String> currentItem;
				private String currentTag;
				private ArrayList<Map<String, String>> parsedItems;
				
				@Override
				public void startDocument() throws SAXException {
					inItem = false;
					// Each parse fills a new list, which replaces the items of the previous feed
					// only once the whole document is read.
					parsedItems = new ArrayList<Map<String, String>>();
					super.startDocument();
				}
				
				@Override
				public void endDocument() throws SAXException {
					// Publishes the finished list to the fragment; the next recount in getCount
					// copies it into visibleItems.
					items = parsedItems;
					super.endDocument();
				}
				
				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes) {
					// A new map is started for each item, so fields never carry over from the
					// previous item.
					if ("item".equals(localName)) {
						inItem = true;
						currentItem = new HashMap<String, String>();
					}
					currentTag = localName;
				}
				
				@Override
				public void endElement(String uri, String localName, String qName) {
					if ("item".equals(localName)) {
						parsedItems.add(currentItem);
						inItem = false;
					}
					currentTag = null;
				}
				
				@Override
				public void characters(char[] ch, int start, int length) {
					// Text outside an item is ignored, so the channel's own title and link never
					// reach a map.
					if (!inItem) return;
					// Skips text after a closed element, such as whitespace between tags.
					if (currentTag == null) return;
					
					String value = new String(ch, start, length);
					
					// Text is appended because SAX may deliver one element's text in several
					// calls; a title delivered as two chunks ends up as their concatenation.
					if ("title".equals(currentTag)) {
						String str = currentItem.get("title");
						if (str != null) {
							currentItem.put("title", str + value);
						} else {
							currentItem.put("title", value);
						}
					} else if ("description".equals(currentTag)) {
						String str = currentItem.get("description");
						if (str != null) {
							currentItem.put("description", str + value);
						} else {
							currentItem.put("description", value);
						}
					} else if ("link".equals(currentTag)) {
						String str = currentItem.get("link");
						if (str != null) {
							currentItem.put("link", str + value);
						} else {
							currentItem.put("link", value);
						}
					} else if ("pubDate".equals(currentTag)) {
						String str = currentItem.get("pubDate");
						if (str != null) {
							currentItem.put("pubDate", str + value);
						} else {
							currentItem.put("pubDate", value);
						}
					}
				}
			}

		 
		/**
		 * Maps a stored feed number back to its radio button id and sets feedUrl as well, since
		 * RadioGroup.check does not call the listener when that button is already checked. Any
		 * number other than 2 to 7, including the default 1, selects the first feed.
		 */
		private int radioIDSetting(int iSetting){
			int setting;
				switch(iSetting){
				case 2:
					feedUrl = "https://tw.stock.yahoo.com/rss?category=tw-market";
					setting=R.id.rdoBtn_YahooNews_N2;
					break;
									
				case 3:
					feedUrl = "https://tw.stock.yahoo.com/rss?category=intl-markets";
					setting= R.id.rdoBtn_YahooNews_N3;
					break;
				case 4:
					feedUrl = "https://tw.stock.yahoo.com/rss?category=personal-finance";
					setting= R.id.rdoBtn_YahooNews_N4;
					break;
				case 5:
					feedUrl = "https://tw.stock.yahoo.com/rss?category=funds-news";
					setting= R.id.rdoBtn_YahooNews_N5;
					break;
				case 6:
					feedUrl = "https://tw.stock.yahoo.com/rss?category=column";
					setting= R.id.rdoBtn_YahooNews_N6;
					break;
				case 7:
					feedUrl = "https://tw.stock.yahoo.com/rss?category=research";
					setting= R.id.rdoBtn_YahooNews_N7;
					break;
					
				default:
					feedUrl = "https://tw.stock.yahoo.com/rss?category=news";
					setting=R.id.rdoBtn_YahooNews_N1;
					break;
				}
			
			return setting;
		}
	


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Inflated without attaching, since the framework adds the returned view to the
			// container.
			rootView = inflater.inflate(R.layout.fragment_yahoo_news, container, false);
			
			// handedness by SharedPreference
			SharedPreferences p=context.getSharedPreferences("DATA", Context.MODE_PRIVATE);
			// Must run before initViews so btnUpdate is set before the adapter can count rows.
			showUpdateButton(p.getInt("Handedness", 0));
		// initialize views
		initViews();
			
		return rootView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// keep the application context
		context=this.getActivity().getApplicationContext();
	}
	

	
	@Override
	public void onClick(View v){
		// The settings button toggles between the settings panel and the list, so only one of them
		// is visible at a time.
		switch (v.getId()) {
		case R.id.btn_YahooNews_Settings:
			if (settingsScroll.getVisibility()==View.VISIBLE) {
				settingsScroll.setVisibility(View.GONE);
				newsListView.setVisibility(View.VISIBLE);
			}else{
				settingsScroll.setVisibility(View.VISIBLE);
				newsListView.setVisibility(View.GONE);
			}
			break;
			
		case R.id.btn_YahooNews_Update_Left:
		case R.id.btn_YahooNews_Update_Right:
			// Closes the settings panel before loading, so the panel and the updating message are
			// never shown together.
			if (settingsScroll.getVisibility()==View.VISIBLE) {
				settingsScroll.setVisibility(View.GONE);
				newsListView.setVisibility(View.VISIBLE);
			}
			// Stays disabled until the adapter recounts after the load ends.
			btnUpdate.setEnabled(false);
			newsListView.setVisibility(View.GONE);
			tbMessages.setVisibility(View.VISIBLE);
			tbMessages.setText(R.string.News_Updating);
			tbMessages.setTextColor(getResources().getColor(R.color.Blue_1));
			// The feed being loaded is the one named in the settings title, which is copied to the
			// current-feed title.
			feedTitle=tbSettingTitle.getText().toString();
			tbNowTitle.setText(feedTitle);
			// loading news feeds
			new FeedLoaderThread().start();
			break;
		}
	}
		
	
	
	
	
	@Override
	public void onResume(){
		super.onResume();
		// Reopens the same "DATA" preferences file that holds the handedness value.
		prefs=context.getSharedPreferences("DATA", Context.MODE_PRIVATE);
		// With no stored value, 1 is used, which selects the first feed.
		newsGroup.check(radioIDSetting(prefs.getInt("NEWS_SETTINGS", 1)));
		// Restores the title of the last loaded feed on the views built by onCreateView.
		tbNowTitle.setText(feedTitle);
	}
	
	

}
