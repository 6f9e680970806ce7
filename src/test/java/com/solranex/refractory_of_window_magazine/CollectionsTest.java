/*
 * Covers the two lists reached from MineActivity. The collections test seeds three collections on
 * the server through addCollect, opens the list, checks the first row and the image a tap on it
 * opens, then uses edit mode to delete two rows and confirms through getCollect that only journal
 * 304 is left. The readingHistory test writes two serialized Detail entries into ACache under
 * "yuedulishi", opens the history screen, and checks that a row opens JournalActivity at its saved
 * page. It then deletes a row and restarts YuedulishiActivity to prove the deletion was stored.
 */
package com.solranex.refractory_of_window_magazine;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solranex.refractory_of_window_magazine.JournalView.JournalActivity;
import com.solranex.refractory_of_window_magazine.base.BaseApplication;
import com.solranex.refractory_of_window_magazine.beans.Detail;
import com.solranex.refractory_of_window_magazine.utils.ACache;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CollectionsTest extends AppTest {
    /**
     * Prefix for the desc.json, zip and thumbnail URLs written into the seeded history entries.
     */
    private static final String CN = "http://www.magazine-portal.example/Upload/Magazine/cn/";

    /** Collections listed from Mine; a page opens its image; two selected are deleted, the third stays. */
    @Test
    public void collections() {
        JSONObject u = loggedInAs("13900060001", "123456");
        // The same id and rcode suffix goes on addCollect and getCollect, so both act on this
        // test's account.
        String auth = "&compid=" + u.getString("id") + "&rcode=" + u.getString("rcode") + "&srcVal=2";
        // Each entry carries a journalId and a page number: 305 twice, at pages 2 and 3, and 304
        // once at page 1.
        for (String c : new String[]{"305&page=2", "305&page=3", "304&page=1"}) server("/Journal/addCollect?journalId=" + c + auth);
        Activity mine = start(MineActivity.class);
        mine.findViewById(R.id.linearLayoutCollect).performClick();
        Activity list = next(mine);
        RecyclerView rv = list.findViewById(R.id.recyclerViewMyCollectionsList);
        // Rows are addressed by child index from here on, so all three must be laid out before any
        // click.
        waitFor(() -> rv.getChildCount() == 3);
        assertEquals(Arrays.asList("第144期", "2026-02"), texts(rv.getChildAt(0)));
        rv.getChildAt(0).performClick();
        Activity show = next(list);
        // The expected image URL is built on HOST with the issue number 144, not on CN.
        assertEquals("the page's image opens", HOST + "/Upload/Magazine/cn/144/thumbnail/page1.jpg",
                shadowOf((WebView) show.findViewById(R.id.wvShowBigImg)).getLastLoadedUrl());
        list.findViewById(R.id.txtEdit).performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.llBottom).getVisibility());
        list.findViewById(R.id.llDelete).performClick();
        // With nothing selected, delete only shows a toast and edit mode stays on.
        assertEquals("nothing selected", "请先选择要删除的内容", ShadowToast.getTextOfLatestToast());
        rv.getChildAt(1).performClick();
        rv.getChildAt(2).performClick();
        // Waiting for row 2's select mark makes sure both selection clicks were handled before
        // delete is pressed.
        waitFor(() -> rv.getChildAt(2).findViewById(R.id.imgMagazineSelect).getVisibility() == View.VISIBLE);
        list.findViewById(R.id.llDelete).performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("edit mode left", View.GONE, list.findViewById(R.id.llBottom).getVisibility());
        JSONArray left = JSON.parseObject(server("/Journal/getCollect?pageIndex=1&pageSize=10" + auth)).getJSONArray("data");
        assertEquals("the stand-in keeps only the unselected one", 1, left.size());
        // Row 0 showed issue 144, which is journal 304 (the history seeding below uses n + 160,
        // and 144 + 160 = 304). So deleting rows 1 and 2 removed the two 305 pages.
        assertEquals(304, left.getJSONObject(0).getIntValue("journalId"));
    }

    /** History (seeded as JournalFragment saves it; ReaderTest covers the saving) opens at its page; a deletion lasts. */
    @Test
    public void readingHistory() {
        loggedInAs("13900060002", "123456");
        List<String> saved = new ArrayList<>();
        // n = 145 and then 144 gives ids 305 and 304, months "2026-0" + (n - 142), that is 2026-03
        // and 2026-02, and pages n - 143, that is 2 and 1. The newest issue is stored first.
        for (int n = 145; n >= 144; n--) {
            Detail d = new Detail(CN + n + "/desc.json", CN + n + ".zip", n + 160, CN + n + "/thumbnail/page1.jpg", "" + n, "2026-0" + (n - 142));
            d.setPage(n - 143);
            saved.add(JSON.toJSONString(d));
        }
        ACache.get(BaseApplication.instance).putList("yuedulishi", saved);
        Activity mine = start(MineActivity.class);
        mine.findViewById(R.id.ll_lishi).performClick();
        Activity history = next(mine);
        RecyclerView rv = history.findViewById(R.id.recyclerView);
        waitFor(() -> rv.getChildCount() == 2);
        assertEquals(Arrays.asList("第145期", "2026-03"), texts(rv.getChildAt(0)));
        // The click goes on rlMagazineBg inside the row, not on the row view itself.
        rv.getChildAt(0).findViewById(R.id.rlMagazineBg).performClick();
        Intent open = shadowOf(history).getNextStartedActivity();
        assertEquals(JournalActivity.class.getName(), open.getComponent().getClassName());
        Detail d = (Detail) open.getSerializableExtra("detail");
        // "145@2" matches the page 2 set on issue 145 when it was seeded.
        assertEquals("reader opens issue 145 at its page", "145@2", d.getJournalISSN() + "@" + d.getPage());
        history.findViewById(R.id.txtEdit).performClick();
        // In edit mode this tap selects the second row, issue 144, instead of opening it.
        rv.getChildAt(1).findViewById(R.id.rlMagazineBg).performClick();
        history.findViewById(R.id.llDelete).performClick();
        waitFor(() -> rv.getChildCount() == 1);
        // A fresh activity reads the list from storage again, so a count of 1 shows the deletion
        // was saved and not only dropped from the adapter.
        RecyclerView again = start(YuedulishiActivity.class).findViewById(R.id.recyclerView);
        waitFor(() -> again.getChildCount() > 0);
        assertEquals("the deletion lasts", 1, again.getAdapter().getItemCount());
        assertEquals(Arrays.asList("第145期", "2026-03"), texts(again.getChildAt(0)));
    }
}
