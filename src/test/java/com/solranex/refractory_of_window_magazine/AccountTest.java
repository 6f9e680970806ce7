/*
 * Robolectric tests for the account screens: login, registration, forgotten password, the basic
 * information menu and changing phone or password. Each test sets up its users on the server first
 * with its own phone numbers, so tests share no accounts. It then types into EditText fields by
 * view id, clicks views and checks the latest toast text, the static login state on
 * BaseApplication and the activities started. Helpers from the base class start screens, call
 * server endpoints, read SMS codes and wait for conditions.
 */
package com.solranex.refractory_of_window_magazine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solranex.refractory_of_window_magazine.base.BaseApplication;
import com.solranex.refractory_of_window_magazine.utils.Md5;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTest {

    /** Login refuses empty fields, shows the server's Msg on a wrong password, stores the user, remembers the number only. */
    @Test
    public void login() {
        // u is the user record the server returned; its id is compared with the logged-in id
        // later.
        JSONObject u = registered("13900040001", "pass01");
        LoginsActivity a = start(LoginsActivity.class);
        // Clicking with both fields empty shows that the phone check comes before the password
        // check.
        click(a, R.id.btnLogin);
        toast("请输入手机号");
        type(a, R.id.editLogin, "13900040001");
        click(a, R.id.btnLogin);
        toast("请输入密码");
        type(a, R.id.editPassword, "wrong1");
        click(a, R.id.btnLogin);
        toast("用户名或密码错误");
        // The wrong password is sent to the server, whose reply is the toast checked just above.
        assertFalse("a wrong password logged in", BaseApplication.isLogin);
        logIn(a, "13900040001", "pass01");
        assertTrue("login screen still open", a.isFinishing());
        assertEquals("logged-in user", (int) u.getInteger("id"), BaseApplication.UserId);
        // Mode 0 is MODE_PRIVATE; the stored flag and id must match the in-memory login.
        SharedPreferences sp = a.getSharedPreferences("UserInfo", 0);
        assertTrue("user not stored", sp.getBoolean("islogin", false) && sp.getInt("id", 0) == BaseApplication.UserId);
        // A fresh login screen must prefill the number but not the password.
        LoginsActivity again = start(LoginsActivity.class);
        assertEquals("remembered name", "13900040001", text(again, R.id.editLogin));
        assertEquals("password not kept", "", text(again, R.id.editPassword));
        assertFalse("password stored", BaseApplication.sp_jizhumima.contains("PassWord"));
    }

    /** Register refuses a bad phone, starts the countdown, offers login for a taken number, logs in on success. */
    @Test
    public void register() {
        // This number is registered in advance so that the code request further down takes the
        // taken-number path.
        registered("13900040011", "pass11");
        RegisterActivity a = start(RegisterActivity.class);
        TextView code = (TextView) a.findViewById(R.id.txtGetVerificationcCode);
        code.performClick();
        toast("请输入手机号");
        // Ten digits, so the format check refuses it before any server call.
        type(a, R.id.editPhoneNumber, "1390004001");
        code.performClick();
        toast("请输入正确的手机号");
        type(a, R.id.editPhoneNumber, "13900040011");
        code.performClick();
        // The popup appears only after the server replies, so the test polls until it shows.
        waitFor(() -> popup() != null && popup().isShowing());
        popup().getContentView().findViewById(R.id.txtLogin).performClick();
        // getNextStartedActivity returns the intent started by the popup's login link.
        assertEquals("taken number's popup leads to", LoginsActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        type(a, R.id.editPhoneNumber, "13900040012");
        code.performClick();
        // While the countdown runs the button text ends with the countdown suffix.
        waitFor(() -> code.getText().toString().endsWith("秒后重试"));
        assertFalse("code button clickable during the countdown", code.isClickable());
        click(a, R.id.btnRegister);
        toast("请输入验证码");
        // "0" serves as a wrong code; the toasts show the order of checks: the code, then the
        // password, then the server's check of the code.
        type(a, R.id.editVerificationcode, "0");
        click(a, R.id.btnRegister);
        toast("请输入密码");
        type(a, R.id.editPassword, "pass12");
        click(a, R.id.btnRegister);
        toast("验证码错误");
        assertFalse("a wrong code registered", BaseApplication.isLogin);
        // smsCode supplies the valid code for this number.
        type(a, R.id.editVerificationcode, smsCode("13900040012"));
        click(a, R.id.btnRegister);
        toast("注册成功");
        assertTrue("not logged in as the new user", BaseApplication.isLogin && "13900040012".equals(BaseApplication.mobile));
        // The screen closes after the success handling, so the test waits for it.
        waitFor(a::isFinishing);
    }

    /** Forgot password from the login screen: code, reset, then log in with the new password. */
    @Test
    public void forgotPassword() {
        registered("13900040021", "pass21");
        LoginsActivity login = start(LoginsActivity.class);
        click(login, R.id.txtForgetPassword);
        // next returns the activity started from login, here the reset screen.
        Activity a = next(login);
        TextView code = (TextView) a.findViewById(R.id.txtGetVerificationcCode);
        // An unregistered number must be refused before any countdown starts.
        type(a, R.id.editPhoneNumber, "13900040022");
        code.performClick();
        toast("该手机号未注册");
        type(a, R.id.editPhoneNumber, "13900040021");
        code.performClick();
        waitFor(() -> code.getText().toString().endsWith("秒后重试") && !code.isClickable());
        type(a, R.id.editVerificationcode, "0");
        type(a, R.id.editPassword, "new021");
        click(a, R.id.btnSave);
        toast("验证码错误");
        type(a, R.id.editVerificationcode, smsCode("13900040021"));
        click(a, R.id.btnSave);
        toast("密码重置成功");
        waitFor(a::isFinishing);
        // Logging in on the original login screen proves the new password works.
        logIn(login, "13900040021", "new021");
    }

    /** The basic information menu opens person/company details, phone and password; log out clears the login. */
    @Test
    public void basicInformation() {
        JSONObject u = loggedInAs("13900040031", "pass31");
        BasicInformationActivity a = start(BasicInformationActivity.class);
        click(a, R.id.relativeLayoutBasicInfo);
        assertTrue("person details", next(a) instanceof BasicInfoPersonActivity);
        click(a, R.id.relativeLayoutChangePhone);
        assertTrue("change phone", next(a) instanceof ChangePhotoNumActivity);
        click(a, R.id.relativeLayoutChangePassword);
        assertTrue("change password", next(a) instanceof ChangePasswordActivity);
        // Fetches the user through /App/Modify with userType=2 and stores it with SetUserInfo,
        // after which the same menu row must open the company screen.
        BaseApplication.instance.SetUserInfo(JSON.parseObject(server("/App/Modify?compid=" + u.get("id") + "&rcode="
                + u.get("rcode") + "&userType=2")).getString("data"));
        click(a, R.id.relativeLayoutBasicInfo);
        assertTrue("company details", next(a) instanceof BasicInfoComActivity);
        click(a, R.id.btnInforSave);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the dialog before the checks below.
        shadowOf(Looper.getMainLooper()).idle();
        // Both the in-memory flag and the stored "islogin" must be cleared.
        assertFalse("still logged in", BaseApplication.isLogin || BaseApplication.sp.getBoolean("islogin", false));
        assertTrue("screen still open", a.isFinishing());
    }

    /** Change phone refuses a wrong password locally; the code button comes back after the countdown; code + save changes the number. */
    @Test
    public void changePhone() {
        loggedInAs("13900040041", "pass41");
        ChangePhotoNumActivity a = start(ChangePhotoNumActivity.class);
        TextView code = (TextView) a.findViewById(R.id.txtGetVerificationcCode);
        type(a, R.id.editLoginPassword, "wrong41");
        type(a, R.id.editNewPhoneNumber, "13900040042");
        // The code field is filled so that the password check is the one that fails.
        type(a, R.id.editVerificationcode, "0");
        click(a, R.id.btnSave);
        toast("登录密码错误");
        code.performClick();
        waitFor(() -> code.getText().toString().endsWith("秒后重试") && !code.isClickable());
        // Advances the looper's clock by 61 seconds, past the countdown, so the button text and
        // clickability come back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("code button after the countdown", "获取验证码", code.getText().toString());
        assertTrue("code button not clickable again", code.isClickable());
        type(a, R.id.editLoginPassword, "pass41");
        click(a, R.id.btnSave);
        toast("验证码错误");
        type(a, R.id.editVerificationcode, smsCode("13900040042"));
        click(a, R.id.btnSave);
        toast("保存成功");
        assertEquals("mobile after the change", "13900040042", BaseApplication.mobile);
        // The id is kept so that logging in with the new number must return the same user.
        int id = BaseApplication.UserId;
        loggedOut();
        logIn(start(LoginsActivity.class), "13900040042", "pass41");
        assertEquals("logged in with the new number as", id, BaseApplication.UserId);
    }

    /** Change password refuses each bad entry locally, then changes it for real (log in with the new one). */
    @Test
    public void changePassword() {
        loggedInAs("13900040051", "pass51");
        ChangePasswordActivity a = start(ChangePasswordActivity.class);
        // Each row is old password, new password, confirmation and expected toast; only the last
        // row succeeds, so every earlier row still uses pass51 as the current password.
        String[][] steps = {{"", "", "", "请输入登录密码"}, {"pass51", "", "", "请输入新密码"},
                {"pass51", "new051", "", "请再次输入新密码"}, {"pass51", "pass51", "pass51", "新密码不能与原密码相同"},
                {"pass51", "new051", "new052", "两次输入的新密码不一致"}, {"wrong51", "new051", "new051", "原密码错误"},
                {"pass51", "new051", "new051", "密码修改成功"}};
        for (String[] s : steps) {
            type(a, R.id.editPassword, s[0]);
            type(a, R.id.editNewPassword, s[1]);
            type(a, R.id.editNewPasswordQueRen, s[2]);
            click(a, R.id.btnSave);
            toast(s[3]);
        }
        // UserRcode must hold the MD5 of the new password.
        assertEquals("stored password after the change", Md5.md5("new051"), BaseApplication.UserRcode);
        loggedOut();
        logIn(start(LoginsActivity.class), "13900040051", "new051");
    }

    /**
     * Asks the server for a code, then registers with it, and returns the first element of the
     * "data" array.
     */
    private static JSONObject registered(String mobile, String password) {
        server("/App/GetVerifyCode2?mobile=" + mobile);
        return JSON.parseObject(server("/App/register?mobile=" + mobile + "&code=" + smsCode(mobile) + "&pwd=" + password))
                .getJSONArray("data").getJSONObject(0);
    }

    private static void logIn(Activity login, String mobile, String password) {
        type(login, R.id.editLogin, mobile);
        type(login, R.id.editPassword, password);
        click(login, R.id.btnLogin);
        // Waiting for the success toast comes before the isLogin check.
        toast("登录成功");
        assertTrue("not logged in", BaseApplication.isLogin);
    }

    private static PopupWindow popup() {
        // Reads the most recent popup through the shadow of the test application.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * If waiting fails with an AssertionError, assertEquals repeats the check so the failure shows
     * the expected and actual toast text.
     */
    private static void toast(String want) {
        try {
            waitFor(() -> want.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            assertEquals("toast", want, ShadowToast.getTextOfLatestToast());
        }
    }
}
