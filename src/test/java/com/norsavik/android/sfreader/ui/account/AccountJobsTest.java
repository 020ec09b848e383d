/*
 * Drives the account screens end to end through their views: each test types into fields, clicks
 * buttons, then checks the next started activity and the state held by the UserManager singleton
 * and ZQUserInfoDatabase. Every test but the first begins with signInAsGuest, whose login state 3
 * is the baseline a failed attempt must leave unchanged. A finished sign-in moves the state to 1
 * and, in the password and enterprise tests, saves exactly one account row.
 */
package com.norsavik.android.sfreader.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.norsavik.android.core.UserManager;
import com.norsavik.android.core.database.ZQUserInfoDatabase;
import com.norsavik.android.core.model.bean.ChangeUserBean;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.ShellTestBase;
import com.norsavik.android.sfreader.ui.ZQMainActivity;
import com.norsavik.android.sfreader.ui.ZQStubActivity;
import com.norsavik.android.sfreader.ui.setting.GuideActivity;
import com.norsavik.android.sfreader.ui.setting.SplashActivity;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Sign-in: the guest at first start, an account with its password, the choice among several
 * enterprises, and the accounts saved for switching.
 */
public class AccountJobsTest extends ShellTestBase {

    @Test
    public void firstStartSignsInAsGuestThenGuidesToTheMainScreen() throws Exception {
        // Starts from the package's launch intent, so the whole entry chain of stub, splash and
        // guide is run rather than one screen opened directly.
        Activity stub = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertTrue(stub instanceof ZQStubActivity);
        Activity splash = next(stub);
        assertTrue(splash instanceof SplashActivity);
        // The guest sign-in finishes in the background, so the test waits for state 3 before
        // checking for a token and moving past the splash.
        waitFor(() -> UserManager.getInstance().getLoginState() == 3);
        assertTrue(UserManager.getInstance().getUserToken().length() > 0);

        Activity guide = next(splash);
        assertTrue(guide instanceof GuideActivity);
        View buttons = guide.findViewById(R.id.guide_btn_layout);
        // The enter buttons stay hidden until the pager reaches page index 2; the checks before
        // and after setCurrentItem pin that switch.
        assertEquals(View.GONE, buttons.getVisibility());
        ((ViewPager) guide.findViewById(R.id.guide_vp)).setCurrentItem(2);
        assertEquals(View.VISIBLE, buttons.getVisibility());
        click(guide, R.id.guide_enter_btn);
        assertTrue(next(guide) instanceof ZQMainActivity);
    }

    @Test
    public void signInWithPasswordSavesTheAccount() throws Exception {
        signInAsGuest();
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.login_phone_et, "13800000002");
        type(login, R.id.login_pwd_et, "wrong");
        click(login, R.id.login_btn);
        // A wrong password only shows the error toast, and the guest state 3 must survive it.
        waitFor(() -> "用户名或密码错误".equals(toast()));
        assertEquals(3, UserManager.getInstance().getLoginState());

        type(login, R.id.login_pwd_et, "123456");
        click(login, R.id.login_btn);
        // The test waits on the saved row, then checks that state, enterprise id, phone and token
        // all agree with it.
        waitFor(() -> ZQUserInfoDatabase.getAll().size() == 1);
        assertEquals(1, UserManager.getInstance().getLoginState());
        assertEquals("1", UserManager.getInstance().getEid());
        ChangeUserBean saved = ZQUserInfoDatabase.getAll().get(0);
        assertEquals("13800000002", saved.getPhone());
        assertEquals(UserManager.getInstance().getUserToken(), saved.getToken());
        assertTrue(next(login) instanceof ZQMainActivity);
    }

    @Test
    public void anAccountOfTwoEnterprisesChoosesOne() throws Exception {
        signInAsGuest();
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.login_phone_et, "13800000001");
        type(login, R.id.login_pwd_et, "123456");
        click(login, R.id.login_btn);
        // This phone belongs to two enterprises, so login stops at the chooser with the state
        // still 3 and hasMulti set.
        ChooseEnterpriseActivity choose = next(login);
        assertEquals(3, UserManager.getInstance().getLoginState());
        assertTrue(UserManager.getInstance().hasMulti());

        // Confirming with no row picked only shows a toast, and the chooser stays open.
        click(choose, R.id.enterprise_confirm_btn);
        assertEquals("请选择一个企业", toast());
        android.widget.ListView list = choose.findViewById(R.id.enterprise_list_view);
        assertEquals(2, list.getCount());
        // Row index 1 is the second enterprise, which is why the eid becomes "2" and the saved row
        // is marked multi.
        pick(list, 1);
        click(choose, R.id.enterprise_confirm_btn);
        waitFor(() -> ZQUserInfoDatabase.getAll().size() == 1);
        assertEquals(1, UserManager.getInstance().getLoginState());
        assertEquals("2", UserManager.getInstance().getEid());
        assertEquals("13800000001", UserManager.getInstance().getPhoneNumber());
        assertTrue(ZQUserInfoDatabase.getAll().get(0).isMulti());
        assertTrue(next(choose) instanceof ZQMainActivity);
    }

    @Test
    public void activatingAnAccountSetsItsPasswordAndSignsIn() throws Exception {
        signInAsGuest();
        ActiveActivity active = open(ActiveActivity.class);
        type(active, R.id.forget_phone_et, "13800000003");
        click(active, R.id.forget_get_code_btn);
        // The code is read back from the server, so the test never needs to know it in advance.
        waitFor(() -> server.verifyCode("13800000003") != null);
        // Once a code has been requested, its button is disabled.
        assertTrue(!active.findViewById(R.id.forget_get_code_btn).isEnabled());
        // Picks a code that surely differs from the real one: if the server sent 000000 the test
        // types 111111, otherwise 000000.
        type(active, R.id.forget_code_et, "000000".equals(server.verifyCode("13800000003")) ? "111111" : "000000");
        type(active, R.id.forget_pwd_et, "654321");
        click(active, R.id.forget_submit_btn);
        waitFor(() -> "验证码错误".equals(toast()));

        type(active, R.id.forget_code_et, server.verifyCode("13800000003"));
        click(active, R.id.forget_submit_btn);
        // With the real code, activation ends fully signed in (state 1) as the typed phone.
        waitFor(() -> UserManager.getInstance().getLoginState() == 1);
        assertEquals("13800000003", UserManager.getInstance().getUser().getPhoneNumber());
        assertTrue(next(active) instanceof ZQMainActivity);
    }
}
