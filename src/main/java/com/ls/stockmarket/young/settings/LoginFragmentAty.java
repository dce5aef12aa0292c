/*
 * The shown state is never stored: showState reads the SDK's current access token each time, on
 * every resume and after every press, and sets the status text and the button label from it.
 */
package com.ls.stockmarket.young.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.ls.stockmarket.young.base.BaseActivity;

import java.util.Collections;

import ls.com.stockmarkettw_young.R;

/**
 * Shows whether the user is signed in, with one button that signs in or out.
 */
public class LoginFragmentAty extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragmentactivity_login);
        findViewById(R.id.btn_Login).setOnClickListener(this);
    }

    @Override
    protected void onResume() {

        super.onResume();
        showState();
    }

    @Override
    public void onClick(View v) {

        if (signedIn()) {
            LoginManager.getInstance().logOut();
        } else {
            // Login finishes in another screen, so the showState call below still shows the
            // signed-out state; onResume updates it on return.
            LoginManager.getInstance().logInWithReadPermissions(this, Collections.singletonList("public_profile"));
        }
        showState();
    }

    private boolean signedIn() {

        // An expired token counts as signed out, so the button then offers sign-in again.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && !accessToken.isExpired();
    }

    private void showState() {

        boolean signedIn = signedIn();
        ((TextView) findViewById(R.id.tv_Login_Status)).setText(signedIn ? R.string.Option_Signed_in : R.string.Option_Not_signed);
        ((Button) findViewById(R.id.btn_Login)).setText(signedIn ? R.string.Login_Sign_out : R.string.Login_Sign_in);
    }
}
