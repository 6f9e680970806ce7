package com.solranex.refractory_of_window_magazine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solranex.refractory_of_window_magazine.base.BaseConstants;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateTest extends AppTest {
    /** An older version is silent; a newer one prompts; a download not signed like the app is refused. */
    @Test
    public void updateCheck() throws Exception {
        JSONObject v = JSON.parseObject(server("/__stub/version"));
        PrintStream out = System.out;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        System.setOut(new PrintStream(seen, true, "UTF-8"));
        try {
            server("/__stub/version?code=0&name=0.9");
            start(HomeActivity.class);
            waitFor(() -> seen.toString("UTF-8").contains("\"VersionCode\":0"));
            assertNull("an older version does not prompt", ShadowAlertDialog.getLatestAlertDialog());
            server("/__stub/version?code=2&name=2.0&message=" + enc("2.0 新版")
                    + "&download=" + enc(HOST + "/Upload/Magazine/cn/141.zip"));
            Activity home = start(HomeActivity.class);
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("发现新版本", shadowOf(prompt).getTitle().toString());
            assertEquals("2.0 新版", shadowOf(prompt).getMessage().toString());
            prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            File apk = new File(BaseConstants.SAVE_APK_PATH + "/nczczz_1.0.apk");
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing()
                    && ShadowToast.shownToastCount() > 0);
            long settle = System.currentTimeMillis() + 300;
            waitFor(() -> System.currentTimeMillis() > settle);
            assertTrue("the download was saved in " + apk.getParent(), apk.getParentFile().isDirectory());
            assertFalse("the refused file is deleted", apk.exists());
            assertEquals("下载出错，请稍后再试", ShadowToast.getTextOfLatestToast());
            assertNull("nothing is installed", shadowOf(home).getNextStartedActivity());
        } finally {
            System.setOut(out);
            server("/__stub/version?code=1&name=1.0&message=" + enc(v.getString("Message")) + "&download=" + enc(v.getString("DownLoad")));
        }
    }
}
