/*
 * Tests magazine downloads started from HomeActivity's grid, from the reader screen that a cover
 * opens, and from MyDownloadsActivity. The server's /__stub/slow setting holds responses open so
 * running and paused states can be observed, and each test resets it to 0 in a finally block. Each
 * test logs in, opens home and builds the service home started. Results are read from toast text
 * formatted from string resources, progress bars, icon resource ids, and files in the external
 * cache dir: zips in NCZZDownloads and unzipped pages in magazine_open. Grid cells and list rows
 * are located by their "第N期" label.
 */
package com.solranex.refractory_of_window_magazine;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solranex.refractory_of_window_magazine.JournalView.model.entity.JournalDateilBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DownloadTest extends AppTest {

    /** A download from the reader, read offline; another issue's download leaves the reader's bar alone; both donwload()s' running / downloaded branches; JieyaLoader on a damaged zip or by file name. */
    @Test
    public void readerDownloadsAnIssueThenReadsItOffline() throws Exception {
        loggedInAs("13900030001", "123456");
        Activity home = home();
        // Robolectric does not create started services itself, so the service home asked for is
        // built here before any download is tapped.
        startedService();
        Activity reader;
        try {
            // 5000 ms responses keep 144 running while the second tap and the reader's opening are
            // checked.
            server("/__stub/slow?ms=5000");
            assertEquals(str(R.string.startdownload, "144"), tap(cell(home, "144").findViewById(R.id.xiazai)));
            // A second tap while 144 is running must answer with the loading toast and not start
            // it again.
            assertEquals("a running download is not started again", str(R.string.loading), tap(cell(home, "144").findViewById(R.id.xiazai)));
            cell(home, "145").findViewById(R.id.imgItemZaZhi).performClick();
            reader = next(home);
            // The reader must open before 144 finishes, so the later completion can be checked
            // against this reader's bar.
            assertNotEquals("144 still downloading while the reader opens", str(R.string.completed, "144"), toast());
        } finally {
            server("/__stub/slow?ms=0");
        }
        waitFor(() -> str(R.string.completed, "144").equals(toast()));
        ProgressBar bar = (ProgressBar) reader.findViewById(R.id.barDownload);
        // The bar belongs to issue 145's reader, and 144 finishing must not hide it.
        assertEquals("another issue's download hid this reader's bar", View.VISIBLE, bar.getVisibility());
        assertEquals(str(R.string.startdownload, "145"), tap(reader.findViewById(R.id.imgDownload)));
        assertEquals(str(R.string.loading), tap(reader.findViewById(R.id.imgDownload)));
        waitFor(() -> str(R.string.completed, "145").equals(toast()));
        // When the download finishes, progress sits at 100 and the bar is GONE.
        assertEquals(100, bar.getProgress());
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals("a finished download is not started again", str(R.string.yixiazai), tap(reader.findViewById(R.id.imgDownload)));
        // The home grid also knows 145 is finished and answers with the same yixiazai toast.
        assertEquals(str(R.string.yixiazai), tap(cell(home, "145").findViewById(R.id.xiazai)));

        // A new HomeActivity rebuilds the grid from stored state, so the wancheng icon shows the
        // finished state was persisted.
        Activity again = home();
        assertEquals("grid shows it done", R.mipmap.wancheng, icon(cell(again, "145").findViewById(R.id.xiazai)));
        cell(again, "145").findViewById(R.id.imgItemZaZhi).performClick();
        ViewPager pages = (ViewPager) next(again).findViewById(R.id.viewpagerDateil);
        waitFor(() -> pages.getChildCount() > 0);
        // JournalDateilBean.isnet is a static flag; false here means the pages came from local
        // files.
        assertFalse("read offline", JournalDateilBean.isnet);
        String url = shadowOf((WebView) pages.getChildAt(0)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/magazine_open/145/page1.html") && new File(url.replaceFirst("file:/+", "/")).isFile());

        // 100 zero bytes overwrite 144's zip so it can no longer be read as an archive.
        Files.write(new File(again.getExternalCacheDir(), "NCZZDownloads/144.zip").toPath(), new byte[100]);
        // AsyncTasks now run on the calling thread, so the unzip attempt finishes inside the
        // click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        cell(again, "144").findViewById(R.id.imgItemZaZhi).performClick();
        Activity damaged = next(again);
        // Always true, so this only drains the main looper once.
        waitFor(() -> true);
        assertNull("a damaged download shows no pages", ((ViewPager) damaged.findViewById(R.id.viewpagerDateil)).getAdapter());
        // The loader from HomeActivity.onCreateLoader is run directly on the test thread, and "2"
        // is the result the assertion expects when loading by file name fails.
        assertEquals("the loader by file name fails, not crashes", "2", ((JieyaLoader) ((HomeActivity) again).onCreateLoader(0, null)).loadInBackground());
    }

    /** Downloads screen, both tabs, empty at first, tabs rebuilt; deleting an opened download removes its unzipped folder. */
    @Test
    public void downloadsScreenOpensPausesResumesAndDeletes() throws Exception {
        loggedInAs("13900030002", "123456");
        Activity home = home();
        startedService();
        // This first screen opens while nothing is downloaded, to check that edit and select-all
        // on empty lists do not fail.
        ActivityController<MyDownloadsActivity> empty = downloadsFrom(home);
        empty.get().findViewById(R.id.txtEdit).performClick();
        tab(empty.get(), R.id.recyclerViewDownloadedList).findViewById(R.id.llSelectAll).performClick();
        empty.get().findViewById(R.id.txtEdit).performClick();
        FragmentManager fm = empty.get().getSupportFragmentManager();
        // Detaching and reattaching each fragment with commitNow rebuilds its views synchronously,
        // so the empty screen's lists are recreated.
        for (Fragment f : fm.getFragments()) {
            fm.beginTransaction().detach(f).commitNow();
            fm.beginTransaction().attach(f).commitNow();
        }
        // 143 is downloaded while the rebuilt screen is alive, and its Downloaded list must pick
        // it up without being reopened.
        cell(home, "143").findViewById(R.id.xiazai).performClick();
        waitFor(() -> str(R.string.completed, "143").equals(toast()));
        waitFor(() -> item(tab(empty.get(), R.id.recyclerViewDownloadedList), "143") != null);
        empty.pause().stop().destroy();
        try {
            server("/__stub/slow?ms=5000");
            cell(home, "142").findViewById(R.id.xiazai).performClick();
            // 142 starts under slow mode so it is still listed on the Downloading tab.
            ActivityController<MyDownloadsActivity> screen = downloadsFrom(home);
            Activity downloads = screen.get();
            TextView edit = (TextView) downloads.findViewById(R.id.txtEdit);
            TabLayout tabs = (TabLayout) downloads.findViewById(R.id.tablayout);
            View done = tab(downloads, R.id.recyclerViewDownloadedList), running = tab(downloads, R.id.recyclerViewDownloadingList);
            assertNotNull("Downloaded tab lists 143", item(done, "143"));
            edit.performClick();
            assertEquals(View.VISIBLE, done.findViewById(R.id.llBottom).getVisibility());
            tabs.getTabAt(1).select();
            // Leaving edit mode resets the edit label to the delete text and hides the bottom bar.
            assertEquals("switching tabs leaves edit mode", str(R.string.delete), edit.getText().toString());
            assertEquals(View.GONE, done.findViewById(R.id.llBottom).getVisibility());

            // zanting marks a running row, and clicking it pauses the download, which switches the
            // icon to jixu.
            waitFor(() -> state(running, "142") == R.mipmap.zanting);
            item(running, "142").performClick();
            waitFor(() -> state(running, "142") == R.mipmap.jixu);
            server("/__stub/slow?ms=0");
            // resumed clicks the row again whenever it shows jixu and succeeds once the row has
            // left the running list, which happens after slow is back to 0.
            waitFor(() -> resumed(running, "142"));
            assertEquals(str(R.string.completed, "142"), toast());

            tabs.getTabAt(0).select();
            item(done, "143").performClick();
            Activity reader = next(downloads);
            // Opening 143 in the reader unzips it into this folder, which the later delete must
            // remove.
            File folder = new File(reader.getExternalCacheDir(), "magazine_open/143");
            waitFor(() -> ((ViewPager) reader.findViewById(R.id.viewpagerDateil)).getAdapter() != null);
            assertTrue(new File(folder, "desc.json").isFile());
            reader.findViewById(R.id.imgBack).performClick();
            // The screen goes through onPause and onResume as it would when the reader closes over
            // it.
            screen.pause().resume();
            edit.performClick();
            item(done, "143").performClick();
            done.findViewById(R.id.llDelete).performClick();
            waitFor(() -> item(done, "143") == null);
            assertFalse("deleting an opened download removes its unzipped pages", folder.exists());

            server("/__stub/slow?ms=5000");
            cell(home, "141").findViewById(R.id.xiazai).performClick();
            Activity again = downloadsFrom(home).get();
            View list = tab(again, R.id.recyclerViewDownloadingList);
            ((TabLayout) again.findViewById(R.id.tablayout)).getTabAt(1).select();
            // Waiting for progress above 0 makes sure a partial 141.zip.tmp exists before the
            // delete.
            waitFor(() -> progress(list, "141") > 0);
            again.findViewById(R.id.txtEdit).performClick();
            // state reports 0 once edit mode hides the loading icon.
            waitFor(() -> state(list, "141") == 0);
            item(list, "141").performClick();
            list.findViewById(R.id.llDelete).performClick();
            assertEquals(View.VISIBLE, list.findViewById(R.id.txtNoContent).getVisibility());
            assertFalse("deleting a running download removes its file", new File(again.getExternalCacheDir(), "NCZZDownloads/141.zip.tmp").exists());
        } finally {
            server("/__stub/slow?ms=0");
        }
    }

    private static ActivityController<MyDownloadsActivity> downloadsFrom(Activity home) {
        home.findViewById(R.id.imgMine).performClick();
        Activity mine = next(home);
        mine.findViewById(R.id.linearLayoutDownload).performClick();
        // The controller is returned instead of the activity, so callers can pause, stop or
        // destroy the screen later.
        return Robolectric.buildActivity(MyDownloadsActivity.class, shadowOf(mine).getNextStartedActivity()).setup();
    }

    private static Activity home() {
        Activity home = start(HomeActivity.class);
        // The grid counts as loaded once issue 141's cell is visible.
        waitFor(() -> cell(home, "141") != null);
        return home;
    }

    private static View cell(Activity home, String number) {
        // Returns the parent of the matching txtQiShu label, or null if no visible cell has that
        // label.
        return parentOf(find(home.getWindow().getDecorView(), R.id.txtQiShu, "第" + number + "期"));
    }

    private static View tab(Activity downloads, int listId) {
        // Two levels above the RecyclerView is the tab's root, which also holds that tab's
        // llBottom, llDelete and txtNoContent.
        return (View) downloads.findViewById(listId).getParent().getParent();
    }

    private static View item(View tab, String number) {
        return parentOf(find(tab, R.id.txtMagazinePhase, "第" + number + "期"));
    }

    private static int state(View tab, String number) {
        View v = item(tab, number).findViewById(R.id.imgLoadingState);
        // Returns 0 while the icon is hidden, so callers can compare against resource ids without
        // a null check.
        return v.getVisibility() == View.VISIBLE ? icon(v) : 0;
    }

    private static int progress(View tab, String number) {
        return ((ProgressBar) item(tab, number).findViewById(R.id.pbDownload)).getProgress();
    }

    private static boolean resumed(View tab, String number) {
        // item is looked up on every use because the list can rebuild its rows between calls.
        if (item(tab, number) != null && state(tab, number) == R.mipmap.jixu) item(tab, number).performClick();
        return item(tab, number) == null;
    }

    private static View parentOf(View v) {
        return v == null ? null : (View) v.getParent();
    }

    private static TextView find(View v, int id, String text) {
        // A hidden view stops the search of its whole subtree, and the first depth-first match
        // wins; a view with the given id is cast to TextView.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v.getId() == id && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = find(((ViewGroup) v).getChildAt(i), id, text);
            if (t != null) return t;
        }
        return null;
    }

    private static int icon(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    private static String tap(View v) {
        // Resetting first means the result is the toast from this click only, or null if the click
        // shows none.
        ShadowToast.reset();
        v.performClick();
        return toast();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static String str(int id, Object... args) {
        // args fill the resource's format placeholders, for example the issue number in completed
        // or startdownload.
        return RuntimeEnvironment.getApplication().getString(id, args);
    }
}
