/*
 * Robolectric tests drive the Mine screen and the pages it opens against the test server that
 * AppTest's server helper reaches. They check the Android side (started intents, toasts, view
 * state) and then what the server stored. Each test logs in with loggedInAs as its own phone
 * number. Screens started for a result get their pickers built from the captured intent, and each
 * picker's result is handed back by hand through receiveResult.
 */
package com.solranex.refractory_of_window_magazine;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solranex.refractory_of_window_magazine.base.BaseApplication;
import com.solranex.refractory_of_window_magazine.base.BaseConstants;
import com.solranex.refractory_of_window_magazine.widget.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MineTest extends AppTest {

    /**
     * Reads the profile the server holds by logging in again with the user's mobile and rcode as
     * password, then returns the first record of the data array, so saved fields are checked at
     * the server and not only in the app's statics.
     */
    private static JSONObject serverUser(JSONObject u) {
        return JSON.parseObject(server("/App/Login?username=" + u.getString("mobile") + "&password=" + u.getString("rcode")))
                .getJSONArray("data").getJSONObject(0);
    }

    /**
     * Clicks a view and returns the next intent the activity started, taking it off Robolectric's
     * queue so the next click sees only its own intent; if nothing started, the result is null and
     * a caller's getComponent would throw.
     */
    private static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    /** Mine logged out and logged in: entries, name, dot, phone popup, rating (also with no app store). */
    @Test
    public void mineEntries() {
        // Each row pairs a clickable view id with the activity it opens once logged in; one table
        // drives both the logged-out and the logged-in loops.
        Object[][] entries = {
                {R.id.linearLayoutDownload, MyDownloadsActivity.class}, {R.id.linearLayoutCollect, MyCollectionsActivity.class},
                {R.id.linearLayoutMessage, MyMessagesActivity.class}, {R.id.ll_lishi, YuedulishiActivity.class},
                {R.id.relativeLayoutFeedback, FeedBackActivity.class}, {R.id.txtBaseDetail, BasicInformationActivity.class},
                {R.id.linearLayoutHead, BasicInformationActivity.class},
                {R.id.relativeLayoutNew, NewEventActivity.class}, {R.id.relativeLayoutWomen, AboutUsActivity.class},
                {R.id.relativeLayoutBanben, BanBenJiLuActivity.class}};
        MineActivity out = start(MineActivity.class);
        assertEquals("点击登录", ((TextView) out.findViewById(R.id.txtUserName)).getText().toString());
        for (Object[] e : entries) {
            // Logged out, only the new-event, women and banben rows open their own page; the other
            // seven must redirect, e.g. the download row yields LoginsActivity here but
            // MyDownloadsActivity after login.
            String want = (e[0].equals(R.id.relativeLayoutNew) || e[0].equals(R.id.relativeLayoutWomen)
                    || e[0].equals(R.id.relativeLayoutBanben) ? (Class<?>) e[1] : LoginsActivity.class).getName();
            assertEquals("logged out " + e[1], want, click(out, (Integer) e[0]).getComponent().getClassName());
        }
        loggedInAs("13900050001", "pw0001");
        MineActivity mine = start(MineActivity.class);
        assertEquals("读者13900050001", ((TextView) mine.findViewById(R.id.txtUserName)).getText().toString());
        // The new-message dot is set after an asynchronous fetch, so the test polls instead of
        // asserting at once.
        waitFor(() -> mine.findViewById(R.id.imgNewMessage).getVisibility() == View.VISIBLE);
        for (Object[] e : entries) {
            assertEquals(((Class<?>) e[1]).getName(), click(mine, (Integer) e[0]).getComponent().getClassName());
        }
        mine.findViewById(R.id.relativeLayoutTele).performClick();
        // The phone row opens a popup rather than dialing; the call button is found in the content
        // view of the application's latest popup window.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.txtCall).performClick();
        Intent dial = shadowOf(mine).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel", dial.getData().getScheme());
        Intent rate = click(mine, R.id.relativeLayoutHaoping);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + mine.getPackageName(), rate.getDataString());
        // With activity checking on, Robolectric throws when no activity resolves an intent, so
        // the same market intent finds no handler and the app must answer with its toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        mine.findViewById(R.id.relativeLayoutHaoping).performClick();
        assertEquals("未找到应用市场", ShadowToast.getTextOfLatestToast());
    }

    /** News, about us and version log pages load their URLs; only back leaves the news page; a closed Mine is let go. */
    @Test
    public void webPages() throws Exception {
        // A controller is used instead of start so the test can drive Mine through pause, stop and
        // destroy itself.
        ActivityController<MineActivity> mc = Robolectric.buildActivity(MineActivity.class).setup();
        MineActivity mine = mc.get();
        int[] ids = {R.id.relativeLayoutNew, R.id.relativeLayoutWomen, R.id.relativeLayoutBanben};
        String[] urls = {BaseConstants.NewEvent, BaseConstants.MagazineAbout, BaseConstants.BanBen};
        for (int i = 0; i < ids.length; i++) {
            mine.findViewById(ids[i]).performClick();
            Activity page = next(mine);
            WebView web = (WebView) page.findViewById(R.id.webviewNew);
            assertEquals(urls[i], shadowOf(web).getLastLoadedUrl());
            // Key handling is checked only for index 0, the news page.
            if (i > 0) continue;
            // A non-back key must leave the page open; back alone finishes it.
            page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
            assertFalse("a volume key closed the news page", page.isFinishing());
            page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertTrue(page.isFinishing());
        }
        mc.pause().stop().destroy();
        // activityList is private, so reflection reads it to check that destroying Mine removed it
        // from the application's list.
        Field f = BaseApplication.class.getDeclaredField("activityList");
        f.setAccessible(true);
        assertFalse("destroyed Mine still held", ((List<?>) f.get(BaseApplication.instance)).contains(mine));
    }

    /** Messages list, refused empty delete, server refusal, select all, delete; Mine's dot follows the count. */
    @Test
    public void messages() {
        loggedInAs("13900050002", "pw0002");
        // Kept as a controller so Mine can later be paused and resumed to re-check the message
        // dot.
        ActivityController<MineActivity> mc = Robolectric.buildActivity(MineActivity.class).setup();
        View dot = mc.get().findViewById(R.id.imgNewMessage);
        waitFor(() -> dot.getVisibility() == View.VISIBLE);
        mc.get().findViewById(R.id.linearLayoutMessage).performClick();
        Activity msgs = next(mc.get());
        RecyclerView list = (RecyclerView) msgs.findViewById(R.id.recyclerViewMyMessagesList);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // Robolectric does not lay views out on its own; measuring and laying out makes the list
        // create its rows so texts can read them.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        assertTrue(texts(list).toString(), texts(list).contains("第145期上线"));
        // Coming back to Mine after the list was shown must hide the dot.
        mc.pause().resume();
        waitFor(() -> dot.getVisibility() == View.GONE);

        msgs.findViewById(R.id.txtEdit).performClick();
        // Delete with nothing selected is refused with a toast.
        msgs.findViewById(R.id.llDelete).performClick();
        assertEquals("请先选择要删除的内容", ShadowToast.getTextOfLatestToast());
        msgs.findViewById(R.id.llSelectAll).performClick();
        // A bad rcode makes the server refuse the delete, and the app must show the login-expired
        // message.
        BaseApplication.UserRcode = "stale";
        msgs.findViewById(R.id.llDelete).performClick();
        waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // The retry below is expected to succeed, so GetUserInfo has to leave a working rcode in
        // the application state.
        BaseApplication.instance.GetUserInfo();
        msgs.findViewById(R.id.llDelete).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, msgs.findViewById(R.id.txtNoContent).getVisibility());
        // A server count of zero shows the delete reached the server, not just the adapter.
        assertEquals(0, JSON.parseObject(server("/Journal/getMessageList?compid=" + BaseApplication.UserId + "&pageSize=99"))
                .getIntValue("totalCount"));
    }

    /** Avatar picked, compressed, uploaded, shown; stale login refused with the server's Msg; details saved. */
    @Test
    public void personalDetails() throws Exception {
        JSONObject u = loggedInAs("13900050003", "pw0003");
        Activity person = start(BasicInfoPersonActivity.class);
        person.findViewById(R.id.imgHead).performClick();
        // The avatar click starts the picker for a result; the picker is built from that intent
        // and its result later passed back by hand.
        Intent toPicker = shadowOf(person).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(SelectPicActivity.class, toPicker).setup().get();
        File png = new File(RuntimeEnvironment.getApplication().getFilesDir(), "big.png");
        ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "png", png);
        // Answers the request the picker itself started with the file's URI, the way a gallery app
        // would.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png)));
        assertTrue("picker finished", picker.isFinishing());
        shadowOf(person).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitFor(() -> !"".equals(BaseApplication.logo));
        assertEquals(serverUser(u).getString("logo"), BaseApplication.logo);
        BufferedImage up = ImageIO.read(new URL(BaseApplication.logo));
        // A 1600 by 1200 image goes in and an 800-wide one comes back, so the upload must have
        // been scaled to half width.
        assertEquals("uploaded as a JPEG of 800 px", 800, up.getWidth());

        ((EditText) person.findViewById(R.id.editName)).setText("张三");
        ((EditText) person.findViewById(R.id.editMail)).setText("z@example.com");
        ((EditText) person.findViewById(R.id.editWeiXin)).setText("wx3");
        ((EditText) person.findViewById(R.id.editCom)).setText("耐材公司");
        // A stale rcode must make the save fail with the server's message and leave the screen
        // open.
        BaseApplication.UserRcode = "stale";
        person.findViewById(R.id.btnPersonSave).performClick();
        waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(person.isFinishing());
        BaseApplication.instance.GetUserInfo();
        person.findViewById(R.id.btnPersonSave).performClick();
        // A successful save finishes the screen, so finishing marks that the request returned.
        waitFor(person::isFinishing);
        JSONObject s = serverUser(u);
        // Joining the four server fields checks them in one assertion and shows every mismatch at
        // once.
        assertEquals("张三|z@example.com|wx3|耐材公司", s.getString("name") + "|" + s.getString("mail") + "|"
                + s.getString("weixin") + "|" + s.getString("companyName"));
        assertEquals("张三", BaseApplication.UserName);
        assertEquals("耐材公司", BaseApplication.companyName);
    }

    /** Company details with a type from the type picker, saved. */
    @Test
    public void companyDetails() {
        JSONObject u = loggedInAs("13900050004", "pw0004");
        Activity com = start(BasicInfoComActivity.class);
        com.findViewById(R.id.txtType).performClick();
        Intent toPicker = shadowOf(com).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(SelectTypeActivity.class, toPicker).setup().get();
        ((WheelView) picker.findViewById(R.id.wvType)).setCurrentItem(7);
        picker.findViewById(R.id.txtFinishType).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(com).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("水泥企业", ((TextView) com.findViewById(R.id.txtType)).getText().toString());
        ((EditText) com.findViewById(R.id.editAddress)).setText("郑州");
        ((EditText) com.findViewById(R.id.editPostcode)).setText("450000");
        com.findViewById(R.id.btnComSave).performClick();
        waitFor(com::isFinishing);
        JSONObject s = serverUser(u);
        assertEquals("7|郑州|450000", s.getString("type") + "|" + s.getString("address") + "|" + s.getString("postcode"));
        assertEquals(7, BaseApplication.type);
    }
}
