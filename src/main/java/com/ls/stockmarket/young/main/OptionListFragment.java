/*
 * Shows the main menu screen and sends each button press to the host activity or to a settings
 * activity. The host is cast to MainMenuCallback in onAttach, and the button and id arrays are
 * allocated in onCreate, before onCreateView needs them. onCreateView inflates the layout, wires
 * the nine buttons and starts a background download of the message-board text. That thread hands
 * the text back through a Handler, which updates the view on the main thread. onResume refreshes
 * the sign-in button label from the Facebook token and fills in the clickable link text.
 */
package com.ls.stockmarket.young.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.ls.stockmarket.young.network.HttpUtils;
import com.ls.stockmarket.young.settings.AddByBoPoMoFragmentAty;
import com.ls.stockmarket.young.settings.AddByNameFragmentAty;
import com.ls.stockmarket.young.settings.AddByNumberFragmentAty;
import com.ls.stockmarket.young.settings.DeleteFragmentAty;
import com.ls.stockmarket.young.settings.LoginFragmentAty;
import com.ls.stockmarket.young.settings.SettingsFragmentAty;

import java.lang.ref.WeakReference;

import ls.com.stockmarkettw_young.R;

public class OptionListFragment extends Fragment implements View.OnClickListener {
    Context context;
    View optionView;
    Button[] optionButtons;
    int[] optionIds;
    /**
     * Stays null if the attached context does not implement MainMenuCallback, because onAttach
     * only logs the failed cast.
     */
    private MainMenuCallback listener;
    /**
     * Starts empty so the handler's replace call never sees null. The download thread writes this
     * field and the main-thread handler reads it.
     */
    String messageBoard="";

    /**
     * Static, with only a weak reference to the fragment, so a message still in the queue does not
     * keep a destroyed fragment alive.
     */
    private static class MessageHandler extends Handler {
        private WeakReference<OptionListFragment> fragmentRef;

        MessageHandler(OptionListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            OptionListFragment fragment = fragmentRef.get();
            // The fragment may already have been garbage-collected by the time the download
            // finishes; the message is then dropped.
            if (fragment != null) {
                switch (msg.what) {
                    case 0:
                        // The downloaded text carries literal two-character backslash-n sequences,
                        // which are turned into real line breaks here before display.
                        fragment.messageBoard = fragment.messageBoard.replace("\\n", "\n");
                        ((TextView) fragment.optionView.findViewById(R.id.tv_Option_MessageBoard)).setText(fragment.messageBoard);
                        break;
                }
            }
        }
    }

    private Handler messageHandler = new MessageHandler(this);
    /**
     * Runs on the worker thread started in onCreateView, so the network call stays off the main
     * thread. Message 0 passes the result to the handler, because views may only be touched on the
     * main thread.
     */
    private Runnable messageLoader = new Runnable() {
        @Override
        public void run() {
            try {
                messageBoard=HttpUtils.getUrlContent("https://messages.example/stock/message_board_young_utf8.csv","");
                messageHandler.sendEmptyMessage(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * The slots are filled in the order 00, 01, 02, 03, 05, 04, 06, 07, 08. Clicks are routed by
     * view id in onClick, not by array position, so this order does not affect which action runs.
     */
    private void bindButtons() {
        optionButtons[0] = (Button) optionView.findViewById(R.id.btn_Option_00);
        optionButtons[1] = (Button) optionView.findViewById(R.id.btn_Option_01);
        optionButtons[2] = (Button) optionView.findViewById(R.id.btn_Option_02);
        optionButtons[3] = (Button) optionView.findViewById(R.id.btn_Option_03);
        optionButtons[4] = (Button) optionView.findViewById(R.id.btn_Option_05);
        optionButtons[5] = (Button) optionView.findViewById(R.id.btn_Option_04);
        optionButtons[6] = (Button) optionView.findViewById(R.id.btn_Option_06);
        optionButtons[7] = (Button) optionView.findViewById(R.id.btn_Option_07);
        optionButtons[8] = (Button) optionView.findViewById(R.id.btn_Option_08);
        // The bound of 9 matches the array size set in onCreate.
        for (int i = 0; i < 9; i++) optionButtons[i].setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        optionView = inflater.inflate(R.layout.fragment_option, container, false);
        bindButtons();
        // A new download thread starts every time the view is created, for example after the
        // fragment returns from the back stack.
        new Thread(messageLoader).start();
        return optionView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        try {
            // Assigns the callback only when the host activity implements MainMenuCallback;
            // otherwise the cast throws and the failure is only logged.
            listener = (MainMenuCallback) context;
        } catch (Exception e) {
            log("Error");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        optionButtons = new Button[9];
        optionIds = new int[9];

    }


    /**
     * Writes a debug line only when either the global debug flag or this class's own flag is true
     * in the resources.
     */
    void log(String s) {
        if ((getResources().getBoolean(R.bool.LOG_DEBUG)) || (getResources().getBoolean(R.bool.LOG_DEBUG_OptionListFragment)))
            Log.d("StockDev", "OptionListFragment:" + s);
    }

    @Override
    public void onClick(View v) {
        // One Intent is built per click but used only by the cases that open an activity.
        Intent myIntent = new Intent();
        switch (v.getId()) {
            case R.id.btn_Option_00:
                listener.showStockList();
                break;
            case R.id.btn_Option_01:
                listener.showYahooNews();
                break;
            case R.id.btn_Option_02:
                myIntent.setClass(context, DeleteFragmentAty.class);
                startActivity(myIntent);
                break;
            case R.id.btn_Option_03:
                myIntent.setClass(context, AddByNumberFragmentAty.class);
                startActivity(myIntent);
                break;
            case R.id.btn_Option_04:
                myIntent.setClass(context, AddByBoPoMoFragmentAty.class);
                startActivity(myIntent);
                break;
            case R.id.btn_Option_05:
                myIntent.setClass(context, AddByNameFragmentAty.class);
                startActivity(myIntent);
                break;
            case R.id.btn_Option_06:
                myIntent.setClass(context, LoginFragmentAty.class);
                startActivity(myIntent);
                break;
            case R.id.btn_Option_07:
                myIntent.setClass(context, SettingsFragmentAty.class);
                startActivity(myIntent);
                break;
            case R.id.btn_Option_08:
                log("Finish");
                // Closes the hosting activity, which leaves this screen.
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Shows the signed-in label only when a token exists and has not expired. A missing or
        // expired token gives the not-signed label.
        if ((accessToken != null) && (!accessToken.isExpired()))
            ((Button) optionView.findViewById(R.id.btn_Option_06)).setText(R.string.Option_Signed_in);
        else
            ((Button) optionView.findViewById(R.id.btn_Option_06)).setText(R.string.Option_Not_signed);


        // The link string is HTML; LinkMovementMethod makes its anchors respond to taps.
        Spanned msg = Html.fromHtml(getString(R.string.Option_link));
        ((TextView) optionView.findViewById(R.id.tv_Option_link)).setText(msg);
        ((TextView) optionView.findViewById(R.id.tv_Option_link)).setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onPause() {
        super.onPause();
    }


}
