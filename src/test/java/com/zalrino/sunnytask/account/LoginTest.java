/*
 * Covers the pupil's ways in: account and password on LoginActivity, checks the screen makes
 * before any request, and the two-step true-name login. In the true-name login, LoginTruthActivity
 * picks a school through cascading popups and LoginTruthActivityDetails takes name and password.
 * Outcomes are read from the intent the screen starts (through Screens.next), from
 * SharedPreferencesUtil, and from the pupil records in StandInServer.state(). trueNameLogin and
 * pupil are package helpers that BindPhoneTest and PasswordTest also call.
 */
package com.zalrino.sunnytask.account;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.AppTestRunner;
import com.zalrino.sunnytask.Host;
import com.zalrino.sunnytask.activity.CompleteUserInfoActivity;
import com.zalrino.sunnytask.activity.LoginActivity;
import com.zalrino.sunnytask.activity.LoginTruthActivity;
import com.zalrino.sunnytask.activity.LoginTruthActivityDetails;
import com.zalrino.sunnytask.activity.MainActivity;
import com.zalrino.sunnytask.utils.MyProgressDialog;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubserver.StandInServer;

import static com.zalrino.sunnytask.account.Screens.intent;
import static com.zalrino.sunnytask.account.Screens.next;
import static com.zalrino.sunnytask.account.Screens.start;
import static com.zalrino.sunnytask.account.Screens.tap;
import static com.zalrino.sunnytask.account.Screens.text;
import static com.zalrino.sunnytask.account.Screens.type;
import static com.zalrino.sunnytask.account.Screens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class LoginTest {

    /** A2: account and password; then the stored login goes straight to the main screen. */
    @Test
    public void accountLoginOpensMainAndIsRemembered() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_account, "pupil01");
        type(login, R.id.et_password, "123456");
        tap(login, R.id.btn_login);
        // The progress dialog is read right after the tap, so it is shown before the server
        // replies.
        assertEquals("登录中...", ((MyProgressDialog) ShadowDialog.getLatestDialog()).tv_msg.getText().toString());
        Intent main = next(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("1001", SharedPreferencesUtil.getUserID());
        // The stored token must equal the token the server holds for user 1001.
        assertEquals(pupil("1001").get("Token"), SharedPreferencesUtil.getToken());
        Host.screen(MainActivity.class, main);

        // A fresh login screen, with nothing typed, opens the main screen by itself from the user
        // id and token the first login stored.
        LoginActivity again = start(LoginActivity.class);
        assertEquals(MainActivity.class.getName(), next(again).getComponent().getClassName());
    }

    @Test
    public void loginChecksInputBeforeCallingServer() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        // Each row is account, password and the expected toast. An account of two spaces draws the
        // same toast as an empty one, and five characters is below the password minimum.
        String[][] cases = {{"  ", "123456", "请输入账号"}, {"pupil01", "  ", "请输入密码"}, {"pupil01", "12345", "密码不能少于6位"}};
        // All cases run on one screen in order, each overwriting both fields. Afterwards the
        // account still reads pupil01, which the network check below relies on.
        for (String[] c : cases) {
            type(login, R.id.et_account, c[0]);
            type(login, R.id.et_password, c[1]);
            tap(login, R.id.btn_login);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the screen sees no network at all.
        shadowOf(cm).setActiveNetworkInfo(null);
        // With a valid account and a six-character password, the missing network is the only check
        // left to fail.
        type(login, R.id.et_password, "123456");
        tap(login, R.id.btn_login);
        assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
        // Lets pending work run once, so a login that slipped through would have started its
        // screen before the check below.
        Host.waitFor(() -> true, 0);
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_account, "pupil01");
        // Seven characters passes the length check, so this refusal comes from the server and not
        // from the screen.
        type(login, R.id.et_password, "1234567");
        tap(login, R.id.btn_login);
        waitForToast("用户名或密码错误");
        assertNull(shadowOf(login).getNextStartedActivity());
        // A refused login stores no user id.
        assertNull(SharedPreferencesUtil.getUserID());
    }

    /** A3: province, city, district and school from the server's tree, each list narrowed by the pick before. */
    @Test
    public void trueNameStepOnePicksSchool() throws Exception {
        LoginTruthActivity step1 = start(LoginTruthActivity.class);
        // Step one's loading dialog closes once the region tree has arrived; the popups are only
        // tapped after that.
        Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000);
        // pick returns the names listed before its choice. Index 0 here chooses 湖南省, which narrows
        // the next list to that province's cities.
        assertEquals(Arrays.asList("湖南省", "广东省"), pick(step1, R.id.tv_text_province, 0));
        assertEquals(Arrays.asList("长沙市", "株洲市"), pick(step1, R.id.tv_text_city, 0));
        assertEquals(Arrays.asList("芙蓉区", "岳麓区"), pick(step1, R.id.tv_text_distract, 0));
        // Position 1 of the school list chooses 芙蓉路小学.
        assertEquals(Arrays.asList("第一实验小学", "芙蓉路小学"), pick(step1, R.id.tv_text_school, 1));
        assertEquals("芙蓉路小学", text(step1, R.id.tv_text_school));
        tap(step1, R.id.btn_l_t);
        Intent details = next(step1);
        assertEquals(LoginTruthActivityDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("芙蓉路小学", details.getStringExtra("s"));
        // The school's id travels to step two as a string extra, next to its name in "s".
        assertEquals("2", details.getStringExtra("id"));

        // Changing the province to 广东省 clears the school already chosen and leaves 广州市 as its only
        // city.
        pick(step1, R.id.tv_text_province, 1);
        assertEquals("", text(step1, R.id.tv_text_school));
        assertEquals(Arrays.asList("广州市"), pick(step1, R.id.tv_text_city, 0));
        // login_l1 leads back to the account login screen.
        tap(step1, R.id.login_l1);
        assertEquals(LoginActivity.class.getName(), next(step1).getComponent().getClassName());
    }

    /** A4: true name and password at the chosen school; a pupil without a bound phone completes the info first. */
    @Test
    public void trueNameLoginGoesToMainOrToCompleteInfo() throws Exception {
        // 李小明 has a bound phone, so the login goes straight to the main screen and stores the
        // login type.
        Intent main = trueNameLogin("李小明", "123456");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("trueNameLogin", SharedPreferencesUtil.getLoginType());

        // 王小红 has no bound phone. The user id 1002 is stored even though the main screen is not
        // reached yet.
        Intent complete = trueNameLogin("王小红", "654321");
        assertEquals(CompleteUserInfoActivity.class.getName(), complete.getComponent().getClassName());
        assertEquals("CompleteUserInfo", complete.getStringExtra("tag"));
        assertEquals("1002", SharedPreferencesUtil.getUserID());
    }

    /**
     * Skips step one by starting step two with the extras step one would send (school 第一实验小学, id
     * "1"). It types name and password and returns the intent of the screen step two opens. It
     * also checks that step two finishes itself with its loading dialog dismissed; callers either
     * start the returned intent or check its class.
     */
    static Intent trueNameLogin(String name, String password) throws Exception {
        LoginTruthActivityDetails step2 = start(intent(LoginTruthActivityDetails.class).putExtra("s", "第一实验小学").putExtra("id", "1"));
        assertEquals("第一实验小学", text(step2, R.id.login_d_school_tv));
        type(step2, R.id.et_account, name);
        type(step2, R.id.et_password, password);
        tap(step2, R.id.btn_login);
        Intent next = next(step2);
        // step 2 closes with its loading dialog
        assertTrue(step2.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return next;
    }

    /** Taps a field, reads the names its popup lists, picks one. */
    private static List<String> pick(LoginTruthActivity a, int field, int position) {
        // Tapping the field opens a popup whose content view is the ListView read below.
        tap(a, field);
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        List<String> names = new ArrayList<>();
        // Each row is built fresh through the adapter's getView, so the names are read without the
        // popup having been laid out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.login_item_lv)).getText().toString());
        }
        // performItemClick is given a null view and uses the position as the item id.
        list.performItemClick(null, position, position);
        return names;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> pupil(String userId) {
        // A linear search of the server's "pupils" list by UserID. The method returns null when no
        // pupil has that id.
        for (Map<String, Object> p : (List<Map<String, Object>>) StandInServer.state().get("pupils")) {
            if (userId.equals(p.get("UserID"))) return p;
        }
        return null;
    }
}
