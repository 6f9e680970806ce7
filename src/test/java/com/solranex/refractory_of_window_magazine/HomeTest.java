package com.solranex.refractory_of_window_magazine;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solranex.refractory_of_window_magazine.JournalView.JournalActivity;
import com.solranex.refractory_of_window_magazine.beans.Detail;
import com.solranex.refractory_of_window_magazine.utils.ACache;
import com.solranex.refractory_of_window_magazine.widget.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {
    /**
     * Prefix of the desc.json and thumbnail URLs expected in the Detail extra.
     */
    private static final String PORTAL = "http://www.magazine-portal.example/Upload/Magazine/cn/";

    /** First run → guide, dots follow the page → last page → home; a second start goes straight home. */
    @Test
    public void firstRunGuideThenHome() {
        Activity guide = next(start(SplashActivity.class));
        ViewPager pages = (ViewPager) guide.findViewById(R.id.viewpager);
        ViewGroup dots = (ViewGroup) guide.findViewById(R.id.ll);
        // Four dots for four pages, and only the dot of the current page is disabled.
        assertEquals("dots on page 0", "[false, true, true, true]", enabled(dots));
        pages.setCurrentItem(2);
        assertEquals("dots on page 2", "[true, true, false, true]", enabled(dots));
        pages.setCurrentItem(3);
        assertEquals("dots on page 3", "[true, true, true, false]", enabled(dots));
        waitFor(() -> guide.findViewById(R.id.btnStart) != null);
        guide.findViewById(R.id.btnStart).performClick();
        assertTrue("guide closes", guide.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // A second splash start goes straight to HomeActivity, so the guide's completion was
        // stored.
        Activity again = start(SplashActivity.class);
        assertEquals("second start", HomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /** Issues by year, ads, load more adds a page, the end's Msg, refresh reloads and pages again, cover taps, first back. */
    @Test
    public void homeListsLoadsMoreRefreshesOpensAndWarns() {
        server("/__stub/issues?extra=30");
        HomeActivity home;
        try {
            home = start(HomeActivity.class);
            // Waits for all three: loading finished, the ad pager filled, and the top year label
            // set.
            waitFor(() -> loaded(home) && ads(home) > 0 && text(home, R.id.txtTimeTop).length() > 0);
            assertEquals("top year label", "2026年", text(home, R.id.txtTimeTop));
            assertEquals("ads in the carousel", 2, ads(home));
            assertEquals(View.VISIBLE, home.findViewById(R.id.icAd).getVisibility());
            assertEquals(View.GONE, home.findViewById(R.id.imgAd).getVisibility());
            // With extra=30, the first page yields 16 year headers; labels leaves out the fixed
            // top label.
            assertEquals("first page: 16 years", 16, labels(home).size());
            assertEquals("[2026, 2025, 2019]", labels(home).subList(0, 3).toString());
            // 9001 follows 141, so the extra issues come after the regular ones.
            assertEquals("[第145期, 第144期, 第143期, 第142期, 第141期, 第9001期]", texts(home, R.id.txtQiShu).subList(0, 6).toString());
            // A negative dy scrolls to the bottom and drags upward, which loads the next page: 16
            // labels grow to 32 and the first header is still 2026.
            pull(home, -300);
            assertEquals("load more adds page 2", "32 2026", labels(home).size() + " " + labels(home).get(0));
            pull(home, -300);
            // Past the last page, the server's Msg is shown and no labels are added.
            assertEquals("the server's Msg past the end", "暂无期刊", ShadowToast.getTextOfLatestToast());
            assertEquals(32, labels(home).size());
        } finally {
            server("/__stub/issues?extra=0");
        }
        pull(home, 300);
        // With extra back at 0, a refresh shows just 2026 and 2025 with five issues.
        assertEquals("refresh reloads page 1", "[2026, 2025]", labels(home).toString());
        assertEquals("[2026-03, 2026-02, 2026-01, 2025-12, 2025-11]", texts(home, R.id.txtTime).toString());
        try {
            server("/__stub/issues?extra=30");
            pull(home, 300);
            pull(home, -300);
            // After a short page and a refresh, load more must fetch a second page again.
            assertEquals("load more after a short page and a refresh", 32, labels(home).size());
        } finally {
            server("/__stub/issues?extra=0");
        }
        pull(home, 300);
        View cover = byId(home.findViewById(R.id.exZaZhi), R.id.imgItemZaZhi).get(0);
        cover.performClick();
        // While logged out, a cover tap starts LoginsActivity instead of the reader.
        assertEquals("logged out", LoginsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        loggedInAs("13900010001", "123456");
        cover.performClick();
        Intent reader = shadowOf(home).getNextStartedActivity();
        assertEquals(JournalActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(PORTAL + "145/desc.json", ((Detail) reader.getSerializableExtra("detail")).getJson());
        // Guards the premise named in the message, that the clock is already past 2000 ms, before
        // the first back press is checked.
        assertTrue("clock past the 2 s window", System.currentTimeMillis() > 2000);
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(home.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
        assertFalse("first back stays", home.isFinishing());
    }

    /** Search → picker (first open caches the years) → only the picked month, also after load more; month "不限" → the whole year, also from the cache alone. */
    @Test
    public void searchShowsPickedMonthOrYear() {
        HomeActivity home;
        try {
            server("/__stub/issues?extra=30");
            home = start(HomeActivity.class);
            waitFor(() -> loaded(home));
            pull(home, -300);
        } finally {
            server("/__stub/issues?extra=0");
        }
        home.findViewById(R.id.imgSearch).performClick();
        // Taken with getNextStartedActivityForResult because the picker returns its choice as an
        // activity result.
        Activity first = startIntent(shadowOf(home).getNextStartedActivityForResult().intent);
        assertTrue("no cached years: closes at once", first.isFinishing());
        // Home stores the years under "time" in ACache, and later picker openings depend on that.
        waitFor(() -> ACache.get(home).getAsString("time") != null);
        // Index 0 of the month wheel is the buxian entry, so month index 3 is the third month, and
        // only issue 145 is shown.
        pick(home, 0, 3);
        assertEquals("2026 / 3月", "[2026]", labels(home).toString());
        assertEquals("[第145期]", texts(home, R.id.txtQiShu).toString());
        pick(home, 1, 0);
        assertEquals("2025年 / 不限", "[2025]", labels(home).toString());
        assertEquals("[第142期, 第141期]", texts(home, R.id.txtQiShu).toString());
        // Only created, with no network wait, so the years must come from the cache; year index 1
        // with the month wheel untouched returns "2025年" and an empty month.
        Activity cached = Robolectric.buildActivity(SelectTimeActivity.class).create().get();
        ((WheelView) cached.findViewById(R.id.wvYear)).setCurrentItem(1);
        cached.findViewById(R.id.txtFinish).performClick();
        Intent picked = shadowOf(cached).getResultIntent();
        assertEquals("cached 2025年 / 不限", "2025年/", picked.getStringExtra("year") + "/" + picked.getStringExtra("month"));
    }

    /** A nczz://journal VIEW link with num, p, id, Ym opens the reader on that issue; one without id opens home. */
    @Test
    public void viewLinkOpensReader() {
        // The BROWSABLE category is needed for resolveActivity to match the manifest's link
        // filter.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("nczz://journal?num=145&p=3&id=305&Ym=2026-03"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(HomeActivity.class.getName(), target.activityInfo.name);
        // setClassName makes the intent explicit, so startIntent can load the class.
        Activity home = startIntent(link.setClassName(target.activityInfo.packageName, target.activityInfo.name));
        Intent reader = shadowOf(home).getNextStartedActivity();
        assertEquals(JournalActivity.class.getName(), reader.getComponent().getClassName());
        Detail d = (Detail) reader.getSerializableExtra("detail");
        // The image is built from num and p (145, page 3), and id and Ym are passed through
        // unchanged.
        assertEquals(PORTAL + "145/desc.json " + PORTAL + "145/thumbnail/page3.jpg 305 2026-03",
                d.getJson() + " " + d.getImage() + " " + d.getId() + " " + d.getYm());
        // The same intent is reused with only id removed from the link.
        Activity noId = startIntent(link.setData(Uri.parse("nczz://journal?num=145&p=3&Ym=2026-03")));
        assertNull("a link without id opens no reader", shadowOf(noId).getNextStartedActivity());
        assertEquals(View.VISIBLE, noId.findViewById(R.id.exZaZhi).getVisibility());
    }

    private static void pick(HomeActivity home, int year, int month) {
        home.findViewById(R.id.imgSearch).performClick();
        // The original request is kept because receiveResult needs it to route the picker's
        // result.
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        Activity picker = startIntent(request);
        WheelView years = (WheelView) picker.findViewById(R.id.wvYear), months = (WheelView) picker.findViewById(R.id.wvMonth);
        assertFalse("cached years: stays open", picker.isFinishing());
        // Waits until the month wheel is filled, with buxian as its first entry.
        waitFor(() -> texts(months).get(0).equals(picker.getString(R.string.buxian)));
        years.setCurrentItem(year);
        months.setCurrentItem(month);
        picker.findViewById(R.id.txtFinish).performClick();
        assertTrue(picker.isFinishing());
        // Hands the picker's result code and intent back to home, since the two built activities
        // are not linked.
        shadowOf(home).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitFor(() -> loaded(home));
    }

    private static void pull(HomeActivity home, int dy) {
        ViewGroup scroll = (ViewGroup) home.findViewById(R.id.scrollViewMain);
        // dy < 0 scrolls to the bottom (child height minus viewport height) for load more;
        // otherwise to the top for refresh.
        scroll.scrollTo(0, dy < 0 ? scroll.getChildAt(0).getHeight() - scroll.getHeight() : 0);
        View layout = home.findViewById(R.id.mrlRefresh);
        long t = SystemClock.uptimeMillis();
        // Down at y 200, a move by a tenth of dy, a move by all of dy, then up; for dy = -300 that
        // is 200, 170, -100, -100, all at x 100.
        int[][] moves = {{MotionEvent.ACTION_DOWN, 200}, {MotionEvent.ACTION_MOVE, 200 + dy / 10},
                {MotionEvent.ACTION_MOVE, 200 + dy}, {MotionEvent.ACTION_UP, 200 + dy}};
        for (int[] m : moves) {
            MotionEvent e = MotionEvent.obtain(t, t, m[0], 100, m[1], 0);
            layout.dispatchTouchEvent(e);
            e.recycle();
        }
        // Every pull must show the progress bar, or the gesture started no load.
        assertEquals("pull starts a load", View.VISIBLE, home.findViewById(R.id.progressbar).getVisibility());
        waitFor(() -> loaded(home));
    }

    private static boolean loaded(HomeActivity home) {
        return home.findViewById(R.id.progressbar).getVisibility() == View.GONE;
    }

    private static int ads(HomeActivity home) {
        ViewPager pager = (ViewPager) ((ViewGroup) home.findViewById(R.id.icAd)).getChildAt(0);
        // Returns 0 while the pager has no adapter yet.
        return pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static List<String> labels(HomeActivity home) {
        // The first txtTimeTop view is the fixed label above the list, so only the per-year
        // headers remain.
        return texts(home, R.id.txtTimeTop).subList(1, texts(home, R.id.txtTimeTop).size());
    }

    private static List<String> texts(Activity a, int id) {
        List<String> out = new ArrayList<>();
        // Every view with this id is cast to TextView.
        for (View v : byId(a.getWindow().getDecorView(), id)) out.add(((TextView) v).getText().toString());
        return out;
    }

    private static List<View> byId(View v, int id) {
        List<View> out = new ArrayList<>();
        // Unlike texts(View), hidden views are included here.
        if (v.getId() == id) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(byId(((ViewGroup) v).getChildAt(i), id));
        }
        return out;
    }

    private static String enabled(ViewGroup dots) {
        List<Boolean> out = new ArrayList<>();
        for (int i = 0; i < dots.getChildCount(); i++) out.add(dots.getChildAt(i).isEnabled());
        return out.toString();
    }
}
