/*
 * Shows a stock discussion board screen whose refresh buttons start a background scrape of the
 * board's index page. Each refresh replaces posts with a new empty list and starts a FetchThread,
 * which calls loadPosts. loadPosts reads the page line by line and stores the previous-page
 * address in nextPageUrl. Between an "r-ent" line and the next author line, it fills one map with
 * the fields nrec, title, link and date. When an author line completes the entry, its fields are
 * written to the debug log and the map is replaced.
 */
package com.ls.stockmarket.young.main;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ls.com.stockmarkettw_young.R;

    public class PttStockFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    private Context context;
    /**
     * Replaced with a fresh empty list on each refresh press.
     */
    private ArrayList<Map<String, String>> posts;
    /**
     * Written from the worker thread whenever a line with the page-link marker is seen. If several
     * such lines appear, the last one wins.
     */
    private String nextPageUrl;

    private void bindButtons() {
        rootView.findViewById(R.id.btn_Ptt_Refresh_Left).setOnClickListener(this);
        rootView.findViewById(R.id.btn_Ptt_Refresh_Right).setOnClickListener(this);
        rootView.findViewById(R.id.btn_Ptt_Return).setOnClickListener(this);
    }
    public PttStockFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_ptt_stock, container, false);
        bindButtons();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the application context so the reference does not tie this fragment to its
        // activity's lifetime.
        context = getActivity().getApplicationContext();
    }

    void log(String s) {
        Log.d("StockDev",s);
    }

    /**
     * The fetch runs on its own thread because Android does not allow network access on the main
     * thread.
     */
    private class FetchThread extends Thread{
        @Override
        public void run() {
            super.run();
            try {
                loadPosts();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_Ptt_Return:
                break;
            case R.id.btn_Ptt_Refresh_Left:
            case R.id.btn_Ptt_Refresh_Right:
                // A new list is created before each fetch, so every refresh starts from empty.
                posts= new ArrayList<>();
                new FetchThread().start();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // Scrapes the board index: the previous-page link and, per post entry, its fields
    private boolean loadPosts() {
        try {
            URL url = new URL("https://www.ptt.cc/bbs/Stock/index.html");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // A connect or read delay over 2000 ms throws. The outer catch handles it, and the
            // method still returns true.
            conn.setConnectTimeout(2000);
            conn.setReadTimeout(2000);
            BufferedInputStream buffer = new BufferedInputStream(conn.getInputStream());
            BufferedReader br = new BufferedReader(new InputStreamReader (buffer,"UTF-8"));
            String strLine;
            // countPost works as a flag: it is 1 from an "r-ent" line until the author line closes
            // the entry. The nrec, title, date and author checks only act while it is 1.
            int countPost=0;
            Map<String, String> post = new HashMap<>();
            while ((strLine = br . readLine( ))!= null ) {

                if (strLine.contains("上頁")){
                    int beginIndex = strLine.indexOf("href=", 0);
                    int endIndex = strLine.indexOf("\">" , beginIndex);
                    // Skips the 6 characters of href=" and stops at the closing quote-bracket,
                    // then prefixes the site root. For example, href="/a/b.html"> yields
                    // "/a/b.html".
                    nextPageUrl="https://www.ptt.cc"+strLine.substring(beginIndex+6,endIndex);
                    log("NextPage="+nextPageUrl);
                }
                if (strLine.contains("r-ent")){
                    countPost=1;
                }
                if ((strLine.contains("nrec")) && (countPost==1)){

                    int beginIndex = strLine.indexOf("<span class=",0);
                    int endIndex = strLine.indexOf("</span>" ,beginIndex);
                    // Takes the text from 20 characters past "<span class=" up to "</span>". A
                    // line with no span records "0".
                    if (beginIndex!=-1)
                        post.put("nrec", strLine.substring(beginIndex+20, endIndex));
                    else
                        post.put("nrec", "0");
                }
                if (strLine.contains("title") && (countPost==1)){
                    // The anchor sits two lines below the title marker. Both lines are read here,
                    // so neither is tested against the later conditions. At end of stream the null
                    // line makes indexOf throw, which ends the scan.
                    br . readLine( );
                    strLine=br . readLine( );
                    int beginIndex = strLine.indexOf("href", 0);
                    int endIndex = strLine.indexOf("\">" , beginIndex);
                    // With an anchor, link is the path after href=" and title is the text between
                    // the following quote-bracket and "</a>". Without one, link is "NULL" and
                    // title is everything from the fifth character on.
                    if (beginIndex!=-1) {
                        post.put("link", "https://www.ptt.cc"+strLine.substring(beginIndex+6,endIndex));
                        beginIndex = strLine.indexOf("\">", beginIndex);
                        endIndex = strLine.indexOf("</a>", beginIndex);
                        if (beginIndex!=-1)
                            post.put("title", strLine.substring(beginIndex + 2, endIndex));
                        else
                            post.put("title", "-");
                    }
                    else{
                        post.put("link", "NULL");
                        post.put("title", strLine.substring(4));
                    }
                }
                if (strLine.contains("date") && (countPost==1)){
                    // The date value starts 6 characters past "date", skipping date" and the
                    // closing bracket, and runs up to "</div>".
                    int beginIndex = strLine.indexOf("date", 0);
                    int endIndex = strLine.indexOf("</div>" ,beginIndex);
                    if (beginIndex!=-1)
                        post.put("date",  strLine.substring(beginIndex+6, endIndex));
                    else{
                        post.put("date", "NULL");
                    }
                }
                if (strLine.contains("author") && (countPost==1)){
                    // The opening tag here is 20 characters long, so the offset below lands on the
                    // first character of the name.
                    int beginIndex = strLine.indexOf("<div class=\"author\">", 0);
                    int endIndex = strLine.indexOf("</div>" ,beginIndex);
                    if (beginIndex!=-1)
                        post.put("author", strLine.substring(beginIndex+20, endIndex));
                    else{
                        post.put("author", "- -");
                    }
                    log("nrec="+post.get("nrec"));
                    log("title="+post.get("title"));
                    log("link="+post.get("link"));
                    log("date="+post.get("date"));
                    log("author="+post.get("author"));
                    // A fresh map and a cleared flag stop the next entry from inheriting this
                    // entry's fields.
                    post = new HashMap<>();
                    countPost=0;
                }
            }
        } catch (Exception e) {
            // Any network or index error ends the whole scan. Entries already finished have been
            // logged.
            e.printStackTrace();
        }
        return true;
    }
}
