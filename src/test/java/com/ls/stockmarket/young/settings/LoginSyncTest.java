/*
 * Robolectric tests of sign-in and favourites sync: the sign-in screen's button toggles the main
 * menu's option label, and the main screen's resume starts MainService, which the tests run by
 * hand. The tests share three pieces of state. The "DATA" preferences hold the NEED_SYNC_STOCKLIST
 * flag, the LocalServer's uploads map records what was sent per user id, and the stub
 * LoginManager's static token decides whether a user is signed in. The map is cleared before each
 * test and the token is dropped after it, so each test starts signed out with no uploads.
 */
package com.ls.stockmarket.young.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;

import com.facebook.login.LoginManager;
import com.ls.stockmarket.young.AppTestSupport;
import com.ls.stockmarket.young.main.MainMenuFragmentAty;
import com.ls.stockmarket.young.main.MainService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import localserver.LocalServer;
import ls.com.stockmarkettw_young.R;

@RunWith(RobolectricTestRunner.class)
public class LoginSyncTest {
    private LocalServer server;
    /**
     * Mode 0 is MODE_PRIVATE; the tests set NEED_SYNC_STOCKLIST here and then check that the
     * service turned it off.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("DATA", 0);

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.server();
        // The map keeps every upload for as long as the server lives, so it is emptied here;
        // otherwise the signed-out test could see an earlier test's upload.
        server.uploads().clear();
    }

    @After
    public void tearDown() {
        // The token lives in a static field of the stub AccessToken, so without this a sign-in
        // would carry into the next test.
        LoginManager.getInstance().logOut();
    }

    private String optionLabel(MainMenuFragmentAty main) {
        return ((Button) main.findViewById(R.id.btn_Option_06)).getText().toString();
    }

    @Test
    public void signingInAndOutChangesTheOptionsLabel() throws Exception {
        ActivityController<MainMenuFragmentAty> main = Robolectric.buildActivity(MainMenuFragmentAty.class).setup();
        AppTestSupport.settle();
        // The label is read only after settle, once the main screen's start-up work has run.
        assertEquals("未登入", optionLabel(main.get()));

        LoginFragmentAty login = Robolectric.buildActivity(LoginFragmentAty.class).setup().get();
        login.findViewById(R.id.btn_Login).performClick();
        assertEquals("登出", ((Button) login.findViewById(R.id.btn_Login)).getText().toString());
        // The label is expected to change only after pause and resume, so the main screen picks up
        // the new sign-in state on resume.
        main.pause().resume();
        assertEquals("已登入", optionLabel(main.get()));

        // A second click on the same button, now labelled "登出", signs out again.
        login.findViewById(R.id.btn_Login).performClick();
        main.pause().resume();
        assertEquals("未登入", optionLabel(main.get()));
    }

    /** Starts the service as the main screen's resume asks for it, and waits for its thread. */
    private void runSyncFromMainScreen() throws Exception {
        MainMenuFragmentAty main = Robolectric.buildActivity(MainMenuFragmentAty.class).setup().get();
        AppTestSupport.settle();
        // Robolectric records a started service but does not run it, so the recorded intent is
        // taken and the service is built and given startCommand(flags 0, startId 1) by hand.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MainService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(MainService.class, start).create().startCommand(0, 1);
        AppTestSupport.settle();
    }

    @Test
    public void resumeStartsNoServiceWhileItRuns() throws Exception {
        // Reporting MainService as already running must make the main screen's resume skip
        // starting it, which shows as no recorded started service.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(RuntimeEnvironment.getApplication(), MainService.class);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(List.of(running));
        Robolectric.buildActivity(MainMenuFragmentAty.class).setup();
        AppTestSupport.settle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void signedInSyncUploadsEveryFavoriteAndClearsTheFlag() throws Exception {
        // The stub ignores both arguments and signs in "local-user" for sixty days, unless the
        // facebook.user.id property names another user; that id is the key checked in uploads.
        LoginManager.getInstance().logInWithReadPermissions(null, null);
        AppTestSupport.addFavorite("2330", "台積電", "1");
        prefs.edit().putBoolean("NEED_SYNC_STOCKLIST", true).commit();
        runSyncFromMainScreen();
        // The expected upload is comma-joined triples of number, name and "1", one per favourite:
        // 0050 is already listed before 2330 is added, giving two triples.
        assertEquals("0050,元大台灣50,1,2330,台積電,1", server.uploads().get("local-user"));
        // The default of true makes this fail if the key were removed instead of being set to
        // false.
        assertFalse(prefs.getBoolean("NEED_SYNC_STOCKLIST", true));
    }

    @Test
    public void signedOutSyncUploadsNothingAndClearsTheFlag() throws Exception {
        prefs.edit().putBoolean("NEED_SYNC_STOCKLIST", true).commit();
        runSyncFromMainScreen();
        // LocalServer stores an upload only under a non-empty id, so with no signed-in user the
        // map must stay empty.
        assertTrue(server.uploads().isEmpty());
        assertFalse(prefs.getBoolean("NEED_SYNC_STOCKLIST", true));
    }
}
