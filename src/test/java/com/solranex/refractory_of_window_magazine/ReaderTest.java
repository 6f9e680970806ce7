/*
 * Robolectric tests cover the magazine reader, JournalActivity: opening it online from home or
 * history, showing and hiding its bars, collecting, sharing, and reading downloaded issues. The
 * reader gets a Detail extra built by readerIntent, and its pages appear as WebViews inside a
 * ViewPager. Index 1 is the directory page, where collect and share are refused. Several waits go
 * through expect, which polls a condition and names what was awaited if it times out. The server
 * is checked through its stub and list calls after the app acts.
 */
package com.solranex.refractory_of_window_magazine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solranex.refractory_of_window_magazine.JournalView.JournalActivity;
import com.solranex.refractory_of_window_magazine.base.BaseApplication;
import com.solranex.refractory_of_window_magazine.beans.Detail;
import com.solranex.refractory_of_window_magazine.beans.DownloadedInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.x;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class ReaderTest extends AppTest {
    /**
     * Base of the test server's magazine files; an issue's pages, desc.json, zip and thumbnails
     * sit under CN plus its number.
     */
    private static final String CN = "http://www.magazine-portal.example/Upload/Magazine/cn/";

    /** Home tap opens the reader online; bars, directory, browse record, history with jump, hint once. */
    @Test
    public void readerFromHomeAndHistory() {
        JSONObject user = loggedInAs("13900020001", "123456");
        Activity home = start(HomeActivity.class);
        // The home list fills asynchronously with nested item views, so the test polls a recursive
        // search for the first magazine image.
        waitFor(() -> find(home.getWindow().getDecorView(), R.id.imgItemZaZhi) != null);
        find(home.getWindow().getDecorView(), R.id.imgItemZaZhi).performClick();
        Activity reader = next(home);
        // On its first open the reader queues the hint page; the intent is taken here and started
        // on its own.
        Intent hint = shadowOf(reader).getNextStartedActivity();
        assertEquals("first open shows the hint", HintActivity.class.getName(), hint.getComponent().getClassName());
        startIntent(hint);
        ViewPager pager = reader.findViewById(R.id.viewpagerDateil);
        // Pages are WebViews; a page counts as shown once a child WebView has loaded its URL.
        expect("page 1 loads online", () -> page(pager, CN + "145/page1.html") != null);
        assertEquals(3, pager.getAdapter().getCount());
        page(pager, CN + "145/page1.html").performClick();
        // A tap on a page toggles both bars, and a second tap restores them.
        assertEquals("a tap hides the bars", View.GONE, reader.findViewById(R.id.rlTopLayout).getVisibility());
        assertEquals(View.GONE, reader.findViewById(R.id.llBottomLayout).getVisibility());
        page(pager, CN + "145/page1.html").performClick();
        assertEquals("a second tap shows them", View.VISIBLE, reader.findViewById(R.id.llBottomLayout).getVisibility());
        reader.findViewById(R.id.imgDirectory).performClick();
        assertEquals("directory is index 1", 1, pager.getCurrentItem());
        // The pattern requires, inside this user's array in the browse stub's dump, an entry with
        // journal 305 and page 2. Server pages run one above the pager index, as collectPages
        // shows with index 0 stored as page 1, so the directory at index 1 records page 2.
        String browse = "(?s).*\"" + user.getString("id") + "\":\\[[^\\]]*\\{\"journalId\":305,\"page\":2,.*";
        expect("browse of page 2 recorded", () -> server("/__stub/browse").matches(browse));
        pager.setCurrentItem(2);
        Activity history = start(YuedulishiActivity.class);
        RecyclerView list = history.findViewById(R.id.recyclerView);
        waitFor(() -> list.getChildCount() > 0);
        // Several pages read in one issue must still give a single history row.
        assertEquals("one entry per issue", 1, list.getAdapter().getItemCount());
        list.getChildAt(0).findViewById(R.id.rlMagazineBg).performClick();
        Activity again = next(history);
        Dialog jump = ShadowDialog.getLatestDialog();
        assertEquals("您上次阅读到第2页，是否跳转？", ((TextView) jump.findViewById(R.id.tv_number)).getText().toString());
        ViewPager pager2 = again.findViewById(R.id.viewpagerDateil);
        waitFor(() -> pager2.getAdapter() != null);
        // The jump is clicked only after the pager has an adapter, since it sets the pager's
        // current item.
        jump.findViewById(R.id.tv_hujiao).performClick();
        assertEquals("jumped to the saved page", 2, pager2.getCurrentItem());
        // The second open must queue no hint.
        assertNull("the hint shows once only", shadowOf(again).getNextStartedActivity());
    }

    /** Page 0 collected beforehand shows on opening and uncollects; collect; directory refuses. */
    @Test
    public void collectPages() {
        JSONObject u = loggedInAs("13900020002", "123456");
        // Query suffix shared by the collect calls; compid and rcode identify the user.
        String auth = "&compid=" + u.getString("id") + "&rcode=" + u.getString("rcode") + "&srcVal=2";
        // Collects journal 304's page 1, which is pager index 0, before the reader opens, so the
        // icon must show it on arrival.
        server("/Journal/addCollect?journalId=304&page=1" + auth);
        Activity reader = startIntent(readerIntent(144, 304, "2026-02"));
        ImageView collect = reader.findViewById(R.id.imgCollect);
        expect("page 0's collection shows on opening", () -> icon(collect) == R.mipmap.yishou);
        collect.performClick();
        expect("uncollect turns the icon back", () -> icon(collect) == R.mipmap.shoucang);
        String list = "/Journal/getCollect?pageIndex=1&pageSize=10" + auth;
        assertEquals("uncollect removed page 0's collection", 0, JSON.parseObject(server(list)).getIntValue("totalCount"));
        collect.performClick();
        expect("collect turns the icon", () -> icon(collect) == R.mipmap.yishou);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        JSONObject c = JSON.parseObject(server(list)).getJSONArray("data").getJSONObject(0);
        assertEquals(304, c.getIntValue("journalId"));
        assertEquals(1, c.getIntValue("page"));
        // On the directory, index 1, collect must refuse with a toast and the server count stays
        // at 1.
        reader.findViewById(R.id.imgDirectory).performClick();
        collect.performClick();
        assertEquals("目录页不能收藏", ShadowToast.getTextOfLatestToast());
        assertEquals(1, JSON.parseObject(server(list)).getIntValue("totalCount"));
    }

    /** Reader share sends the page's link (not the directory's); Mine's share sends the app's link. */
    @Test
    public void shareSheets() {
        loggedInAs("13900020003", "123456");
        Activity reader = startIntent(readerIntent(143, 303, "2026-01"));
        ViewPager pager = reader.findViewById(R.id.viewpagerDateil);
        waitFor(() -> pager.getAdapter() != null);
        // Drains the hint intent queued on opening so sharedText reads the share chooser instead.
        shadowOf(reader).getNextStartedActivity();
        reader.findViewById(R.id.imgShare).performClick();
        assertTrue("the page's link is shared", sharedText(reader).contains(CN + "143/page1.html"));
        reader.findViewById(R.id.imgDirectory).performClick();
        reader.findViewById(R.id.imgShare).performClick();
        assertEquals("目录页不能分享", ShadowToast.getTextOfLatestToast());
        reader.findViewById(R.id.imgMine).performClick();
        Activity mine = next(reader);
        mine.findViewById(R.id.relativeLayoutFenxiang).performClick();
        assertTrue("the app's link is shared", sharedText(mine).contains("http://www.magazine-site.example/App/MagazineDownload"));
    }

    /** Reader branches: a download not yet unzipped is unzipped and read offline; once unzipped it is read from its folder; a one-page issue. */
    @Test
    public void readerReadsDownloads() throws Exception {
        loggedInAs("13900020004", "123456");
        // Archives sit in NCZZDownloads and unzipped issues in magazine_open, both under the
        // external cache dir.
        String cache = BaseApplication.instance.getExternalCacheDir().toString();
        File zip = new File(cache + "/NCZZDownloads/142.zip");
        zip.getParentFile().mkdirs();
        try (InputStream in = new URL(CN + "142.zip").openStream()) {
            Files.copy(in, zip.toPath());
        }
        DbManager db = x.getDb(new DbManager.DaoConfig().setDbName("download").setDbVersion(1));
        DownloadedInfo row = new DownloadedInfo();
        row.setUrl(CN + "142/desc.json");
        row.setZippath(zip.getAbsolutePath());
        row.setFilename("142.zip");
        row.setNumber("142");
        row.setChanId("302");
        // A row with isunZip false selects the branch where the reader must unzip before reading.
        row.setIsunZip(false);
        db.save(row);
        try {
            String offline = "file:///" + cache + "/magazine_open/142/page1.html";
            ViewPager pager = startIntent(readerIntent(142, 302, "2025-12")).findViewById(R.id.viewpagerDateil);
            // Loading the file URL under magazine_open shows the issue was unzipped and read
            // locally rather than from CN.
            expect("unzipped and read offline", () -> page(pager, offline) != null);
            // page3 existing shows the whole archive was extracted, not only the first page.
            assertTrue(new File(cache + "/magazine_open/142/page3.html").isFile());
            assertFalse("zip removed", zip.exists());
            DownloadedInfo saved = db.selector(DownloadedInfo.class).where("url", "=", CN + "142/desc.json").findFirst();
            // The flag set and the zip gone mean the next open takes the already-unzipped branch,
            // checked just below.
            assertTrue(saved.isunZip());
            ViewPager pager2 = startIntent(readerIntent(142, 302, "2025-12")).findViewById(R.id.viewpagerDateil);
            expect("read offline from the unzipped folder", () -> page(pager2, offline) != null);
        } finally {
            // The row is removed even when an assertion fails, so later tests see no download for
            // issue 142.
            db.delete(DownloadedInfo.class, WhereBuilder.b("url", "=", CN + "142/desc.json"));
        }
        File one = new File(cache, "one/desc.json");
        one.getParentFile().mkdirs();
        // A desc.json listing a single page, read through a file URI, checks that an issue of one
        // page still shows.
        Files.write(one.toPath(), ("{\"meta\":{\"number\":\"145\"},\"pages\":[{\"name\":\"page1\",\"type\":\"html\",\"path\":\""
                + CN + "145/page1.html\"}]}").getBytes("UTF-8"));
        Detail d = new Detail(one.toURI().toString(), CN + "145.zip", 305, CN + "145/thumbnail/page1.jpg", "145", "2026-03");
        ViewPager pager3 = startIntent(new Intent(BaseApplication.instance, JournalActivity.class).putExtra("detail", d))
                .findViewById(R.id.viewpagerDateil);
        expect("a one-page issue shows", () -> page(pager3, CN + "145/page1.html") != null);
    }

    /**
     * Builds the reader intent for one issue; the Detail points at that issue's desc.json, zip and
     * first thumbnail under CN, with journal id and year-month.
     */
    private static Intent readerIntent(int number, int id, String ym) {
        Detail d = new Detail(CN + number + "/desc.json", CN + number + ".zip", id, CN + number + "/thumbnail/page1.jpg", number + "", ym);
        return new Intent(BaseApplication.instance, JournalActivity.class).putExtra("detail", d);
    }

    /**
     * Returns the shared text: the next started intent must be a chooser wrapping an ACTION_SEND,
     * so any intent queued earlier has to be drained first.
     */
    private static String sharedText(Activity from) {
        Intent chooser = shadowOf(from).getNextStartedActivity();
        assertEquals("share sheet", Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    /**
     * Resource id the drawable was created from, letting icons be compared to mipmap ids.
     */
    private static int icon(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /**
     * Only the pager's direct children are searched; null means no page has loaded that URL yet,
     * which the polling callers treat as keep waiting.
     */
    private static WebView page(ViewPager pager, String url) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View v = pager.getChildAt(i);
            if (v instanceof WebView && url.equals(shadowOf((WebView) v).getLastLoadedUrl())) return (WebView) v;
        }
        return null;
    }

    /**
     * Depth-first search that checks v itself first and returns the first match in pre-order, or
     * null.
     */
    private static View find(View v, int id) {
        if (v.getId() == id) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), id);
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * Turns the AssertionError that waitFor raises into a failure carrying what.
     */
    private static void expect(String what, Callable<Boolean> condition) {
        try {
            waitFor(condition);
        } catch (AssertionError e) {
            fail(what);
        }
    }
}
