/*
 * Tests FeedBackActivity's text and voice feedback against the server. textFeedback checks the
 * empty-text toast, a send refused because of a stale rcode, and a send after the user is
 * reloaded, which leaves a two-row history. voiceFeedback follows the RECORD_AUDIO request, a
 * grant that arrives after the finger is up, a recording that is too short, and a longer one whose
 * dialog replays it through ShadowMediaPlayer before uploading. It then plays the uploaded row
 * through MMediaPlayer. Helpers build rows from the adapter, send bare touch events, read the
 * private "result" field by reflection and read drawable resource ids.
 */
package com.solranex.refractory_of_window_magazine;

import android.Manifest;
import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.solranex.refractory_of_window_magazine.base.BaseApplication;
import com.solranex.refractory_of_window_magazine.beans.Yijianfankui;
import com.solranex.refractory_of_window_magazine.widget.MMediaPlayer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FeedbackTest extends AppTest {

    private static List<String> row(ListView list, int i) {
        // Builds a fresh row view from the adapter instead of reading laid-out children, so any
        // position can be read.
        return texts(list.getAdapter().getView(i, null, list));
    }

    private static void touch(View v, int action) {
        // One event at (0, 0), with down time and event time both set to now; the view gets no
        // other history.
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 0, 0, 0));
    }

    private static int result(FeedBackActivity a) throws Exception {
        // Reflection ties the test to the private int field named "result", so renaming it breaks
        // voiceFeedback.
        Field f = FeedBackActivity.class.getDeclaredField("result");
        f.setAccessible(true);
        return f.getInt(a);
    }

    private static int drawableRes(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /** Feedback text: empty refused, server refusal shown, sent text in the history after the welcome row. */
    @Test
    public void textFeedback() {
        loggedInAs("13900050011", "pw0011");
        FeedBackActivity a = start(FeedBackActivity.class);
        ListView list = (ListView) a.findViewById(R.id.listviewYuYin);
        EditText edit = (EditText) a.findViewById(R.id.editWenZi);
        a.findViewById(R.id.txtSend).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        edit.setText("希望增加夜间模式");
        // With a wrong rcode the server refuses the send; GetUserInfo is then called so the next
        // send goes out with the stored user again.
        BaseApplication.UserRcode = "stale";
        a.findViewById(R.id.txtSend).performClick();
        waitFor(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
        BaseApplication.instance.GetUserInfo();
        a.findViewById(R.id.txtSend).performClick();
        // The two rows are the welcome row, whose first text is the magazine string, and the sent
        // message.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        assertEquals("", edit.getText().toString());
        assertEquals(a.getString(R.string.magazine), row(list, 0).get(0));
        assertTrue(row(list, 1).toString(), row(list, 1).contains("希望增加夜间模式"));
    }

    /** Feedback voice: a grant after the finger is up records nothing; too short refused; a 2 s recording replays, uploads and plays. */
    @Test
    public void voiceFeedback() throws Exception {
        loggedInAs("13900050012", "pw0012");
        FeedBackActivity a = start(FeedBackActivity.class);
        ListView list = (ListView) a.findViewById(R.id.listviewYuYin);
        a.findViewById(R.id.imgYuYin).performClick();
        View talk = a.findViewById(R.id.txtTalk);
        assertEquals(View.VISIBLE, talk.getVisibility());
        touch(talk, MotionEvent.ACTION_DOWN);
        // Pressing before the permission is granted only requests it.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        touch(talk, MotionEvent.ACTION_UP);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // requestCode 1 with result 0, which is PERMISSION_GRANTED, is delivered after ACTION_UP,
        // and no recording dialog may appear.
        a.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{0});
        assertNull("recording with no finger down", ShadowDialog.getLatestDialog());
        touch(talk, MotionEvent.ACTION_DOWN);
        touch(talk, MotionEvent.ACTION_UP);
        // An immediate press and release is refused as too short.
        assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());

        touch(talk, MotionEvent.ACTION_DOWN);
        // The finger stays down until the private result field exceeds 1, then is released.
        waitFor(() -> result(a) > 1);
        touch(talk, MotionEvent.ACTION_UP);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("send dialog shown", dialog.isShowing());
        File voice = new File(Environment.getExternalStorageDirectory(), "myvoice/voice.mp3");
        assertTrue("recorded", voice.length() > 0);
        // ShadowMediaPlayer can only prepare sources that were registered: here 1000 ms long with
        // no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ImageView replay = (ImageView) dialog.findViewById(R.id.imgChongTing);
        replay.performClick();
        assertEquals(R.mipmap.chongting2, drawableRes(replay));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After idling 2 s, past the 1000 ms length, completion has switched the icon from
        // chongting2 back to chongting.
        assertEquals("replay played to its end", R.mipmap.chongting, drawableRes(replay));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        ListAdapter ad = list.getAdapter();
        String url = ((Yijianfankui) ad.getItem(1)).getAudioPath();
        assertTrue(url, "audio".equals(((Yijianfankui) ad.getItem(1)).getMessageType()));
        View voiceRow = ad.getView(1, null, list);
        // The duration is shown followed by a double quote, for example 2".
        assertTrue(texts(voiceRow).toString(), texts(voiceRow).contains(((Yijianfankui) ad.getItem(1)).getDuration() + "\""));
        assertTrue("duration", ((Yijianfankui) ad.getItem(1)).getDuration() >= 2);
        // The uploaded row plays from the server URL, so that source needs its own media info.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
        voiceRow.findViewById(R.id.linearLayoutYuBg).performClick();
        // Idling lets the player's prepare and start callbacks run before isPlaying is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("voice row plays", MMediaPlayer.getInstace().isPlaying());
        assertEquals(R.mipmap.chongting2, drawableRes((ImageView) voiceRow.findViewById(R.id.imgYuYin)));
    }
}
