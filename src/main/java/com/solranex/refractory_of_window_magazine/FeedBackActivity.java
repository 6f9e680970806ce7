/*
 * Runs a feedback chat screen. It loads the user's message history from a server into a list,
 * sends typed text as a form POST, and records press-and-hold voice clips into a single MP3 file
 * that can be previewed and then uploaded on a background thread. A timer thread and two
 * main-thread handlers share static recording state (state flag, elapsed seconds, volume) to drive
 * the level dialog and a 60 second cap. A successful text send, or a yijianfankui broadcast whose
 * YESorNO extra is YES, reloads the history, which rebuilds the list with a welcome entry at index
 * 0.
 */
package com.solranex.refractory_of_window_magazine;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.solranex.refractory_of_window_magazine.base.BaseActivity;
import com.solranex.refractory_of_window_magazine.base.BaseApplication;
import com.solranex.refractory_of_window_magazine.beans.Yijianfankui;
import com.solranex.refractory_of_window_magazine.utils.DisplayUtils;
import com.solranex.refractory_of_window_magazine.utils.HttpURLConnectionPost;
import timber.log.Timber;
import com.solranex.refractory_of_window_magazine.widget.CustomToast;
import com.solranex.refractory_of_window_magazine.widget.MMediaPlayer;
import com.czt.mp3recorder.MP3Recorder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class FeedBackActivity extends BaseActivity {

    /**
     * Mode toggle icon; tapping it swaps between the text input row (editWenZi plus txtSend) and
     * the hold-to-talk bar (txtTalk).
     */
    private ImageView imgYuYin;
    private EditText editWenZi;
    private TextView txtTalk, txtSend;
    /**
     * True while the text input row is shown; the toggle handler uses it to pick which row to show
     * next.
     */
    private boolean iswenzi = true;
    /**
     * Static, so preview playback state is shared by every instance of this screen; set when the
     * preview player starts and cleared on completion or on a stopping tap.
     */
    private static boolean playState = false;
    /**
     * The single preview player; stopplay and onDestroy release and null it, so code must check
     * for null before use.
     */
    private static MediaPlayer media = null;
    /**
     * Written by the timer thread from the recorder volume and read on the main thread in
     * setDialogImage; volatile so the main thread sees the latest write.
     */
    private static volatile double voiceValue = 0.0;
    /**
     * Message code that the preview dialog's send button posts to handler, which then starts the
     * upload thread.
     */
    protected static final int TO_UPLOAD_FILE = 1;
    protected static final int UPLOAD_FILE_DONE = 2;  //  上传文件响应
    private Dialog dialog;
    private ImageView dialog_image;
    /**
     * Absolute path of the recorded clip, set in initView to the external storage root plus
     * /myvoice/voice.mp3: the same file that start records into and that the preview plays.
     */
    private static String FileName;             //文件名字
    /**
     * Elapsed recording seconds, advanced by 0.2 every 200 ms in the timer thread and reset to
     * zero each time a new timer thread starts.
     */
    private static volatile float recodeTime = 0.0f;    //计时
    /**
     * Recording cap in seconds, also the divisor in getPopWidth; the timer loop treats 0 as no
     * cap.
     */
    private static int MAX_TIME = 60;
    /**
     * Shared by the touch handler, timer thread and imageHandler: 0 before any recording,
     * RECORD_ING while recording, RECODE_ED after a stop.
     */
    private static volatile int RECODE_STATE = 0;
    private static int RECODE_ED = 2;           //停止录音
    private static int RECORD_ING = 1;
    private Thread timeThread;
    private MP3Recorder mp3Recorder;
    /**
     * Whole recorded seconds, copied from recodeTime on each level tick; start resets it to 0.
     */
    private int result;
    private ListView listviewYuYin;
    /**
     * Backing list shared with MyAdaper by reference, so getData edits it in place and then
     * notifies the adapter instead of replacing it.
     */
    private List<Yijianfankui> fankuis = new ArrayList<>();
    private MyAdaper adapter;
    private MMediaPlayer player;
    /**
     * Lets onRequestPermissionsResult tell whether the finger is still down when the permission
     * dialog returns.
     */
    private boolean isTouching;   //手指是否按在“按住说话”上

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        BaseApplication.instance.addActivity(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();

        txtTitle.setText(R.string.feedback);


        imgYuYin = (ImageView) findViewById(R.id.imgYuYin);
        editWenZi = (EditText) findViewById(R.id.editWenZi);
        txtTalk = (TextView) findViewById(R.id.txtTalk);
        txtSend = (TextView) findViewById(R.id.txtSend);

        // Obtained once and passed to every voice row's click handler for list playback.
        player = MMediaPlayer.getInstace();

        listviewYuYin = (ListView) findViewById(R.id.listviewYuYin);

        listviewYuYin.setDividerHeight(0);

        //创建默认的欢迎数据
        Yijianfankui y = new Yijianfankui();
        y.setSpeaker(getResources().getString(R.string.Default));
        y.setAudioPath(getResources().getString(R.string.magazine));
        fankuis.add(0, y);

        adapter = new MyAdaper(fankuis, this);
        listviewYuYin.setAdapter(adapter);


        FileName = Environment.getExternalStorageDirectory().getAbsolutePath();
        FileName += "/myvoice/voice.mp3";

        //注册广播
        IntentFilter intentFilter = new IntentFilter("yijianfankui");
        registerReceiver(broadcastReceiver, intentFilter);

        ///按住说话
        txtTalk.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    isTouching = true;

                    // Without the microphone grant, the request is sent now, and recording starts
                    // from onRequestPermissionsResult only if the finger is still down then.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (FeedBackActivity.this.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                            requestMultiplePermissions();
                        } else
                            start();
                    } else
                        start();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    isTouching = false;
                    // stop does nothing unless a recording is running, so a release after a denied
                    // permission only reaches the length check below.
                    stop();

                    // result holds truncated whole seconds: a 1.8 second hold gives 1 and shows
                    // the message toast, while a 2.4 second hold gives 2 and opens the preview
                    // dialog.
                    if (result > 1) {
                        System.out.println("recodeTime+" + result);
                        tishi(FeedBackActivity.this);
                    } else {
                        CustomToast.showToast(FeedBackActivity.this.getResources().getString(R.string.Message));
                    }
                }
                // Consuming ACTION_DOWN is what makes the view receive the matching ACTION_UP.
                return true;
            }
        });

        ///获取聊天记录
        String url = "http://api.feedback.example/App/FeedbackHistory15?compid=" + BaseApplication.UserId + "&rcode=" + BaseApplication.UserRcode + "&pageSize=9999"+"&domain=耐材杂志";
        getData(url);

        ///切换语音
        imgYuYin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iswenzi) {
                    imgYuYin.setBackgroundResource(R.mipmap.jianpan);
                    iswenzi = false;
                    editWenZi.setVisibility(View.GONE);
                    txtSend.setVisibility(View.GONE);
                    txtTalk.setVisibility(View.VISIBLE);
                } else {
                    imgYuYin.setBackgroundResource(R.mipmap.yijianfankui_yuyin);
                    iswenzi = true;
                    editWenZi.setVisibility(View.VISIBLE);
                    txtSend.setVisibility(View.VISIBLE);
                    txtTalk.setVisibility(View.GONE);
                }
            }
        });


        ///发送文字
        txtSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blank or whitespace-only input is rejected with a toast and nothing is posted.
                if (TextUtils.isEmpty(editWenZi.getText().toString().trim())) {
                    CustomToast.showToast(FeedBackActivity.this.getResources().getString(R.string.enter_feedback));
                } else {
                    ///发送文字内容
                    toupContent();
                }
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,
                permissions, grantResults);
        //授权时手指仍按着才开始录音
        if (isTouching && FeedBackActivity.this.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
            start();
    }

    /**
     * Asks for both microphone and storage access under request code 1; the result callback checks
     * only the microphone grant, not the code.
     */
    private void requestMultiplePermissions() {
        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }

    /**
     * Posts to the history URL. On a success status it replaces the list contents with the parsed
     * data array plus the welcome entry at index 0, then scrolls using totalCount. A null body or
     * a network error shows the server failure toast; any other status changes nothing.
     */
    private void getData(String url) {
        System.out.println(url);

        final RequestParams params = new RequestParams(url);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                if (result != null) {
                    // Read before the status check and used only for scrolling: with totalCount 5,
                    // setSelection(count - 1) selects position 4.
                    int count = JSON.parseObject(result).getIntValue("totalCount");

                    if (JSON.parseObject(result).getString("status").equals("success")) {

                        String data = JSON.parseObject(result).getString("data");
                        // Cleared and refilled in place because the adapter holds this same list
                        // object.
                        fankuis.clear();
                        List<Yijianfankui> ys = parseData(data);
                        fankuis.addAll(ys);
                        //创建一个默认的记录
                        Yijianfankui y = new Yijianfankui();
                        y.setSpeaker(getResources().getString(R.string.Default));
                        y.setAudioPath(getResources().getString(R.string.magazine));
                        fankuis.add(0, y);
                        // Must follow the list edits so the ListView redraws from the updated
                        // shared list.
                        adapter.notifyDataSetChanged();
                        listviewYuYin.setSelection(count - 1);
                        Timber.d("@@@@@@@@@@" + result);
                    }
                } else {
                    CustomToast.showToast(FeedBackActivity.this.getResources().getString(R.string.server_fail));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                CustomToast.showToast(FeedBackActivity.this.getResources().getString(R.string.server_fail));
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {


            }

            @Override
            public void onFinished() {

            }
        });
    }


    ///广播接收
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getStringExtra("YESorNO").equals("YES")) {
                CustomToast.showToast(FeedBackActivity.this.getResources().getString(R.string.Sent_successfully));
                String url = "http://api.feedback.example/App/FeedbackHistory15?compid=" + BaseApplication.UserId + "&rcode=" + BaseApplication.UserRcode + "&pageSize=9999"+"&domain=耐材杂志";
                getData(url);
            } else {
                CustomToast.showToast(FeedBackActivity.this.getResources().getString(R.string.Send_failed));
            }
        }
    };


    //上传文字
    private void toupContent() {
        RequestParams params = new RequestParams("http://api.feedback.example/App/UploadText");
        params.addBodyParameter("compid", "" + BaseApplication.UserId);
        params.addBodyParameter("rcode", "" + BaseApplication.UserRcode);
        params.addBodyParameter("message", editWenZi.getText().toString().trim());
        params.addBodyParameter("srcVal", " 9");
        params.addBodyParameter("mobile", BaseApplication.mobile);
        params.addBodyParameter("domain","耐材杂志");

        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // A null body ends the callback with no toast.
                if (s != null) {

                    if (JSON.parseObject(s).getString("status").equals("success")) {
                        CustomToast.showToast(FeedBackActivity.this.getResources().getString(R.string.Sent_successfully));
                        editWenZi.setText("");
                        String url = "http://api.feedback.example/App/FeedbackHistory15?compid=" + BaseApplication.UserId + "&rcode=" + BaseApplication.UserRcode + "&pageSize=9999"+"&domain=耐材杂志";
                        getData(url);
                    } else {
                        CustomToast.showToast(FeedBackActivity.this.getResources().getString(R.string.Send_failed));
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                CustomToast.showToast(FeedBackActivity.this.getResources().getString(R.string.server_fail));

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });


    }

    /**
     * Parses the text into a generic JSONArray, serialises it back, and maps that string onto
     * Yijianfankui objects with fastjson; an empty array yields an empty list.
     */
    public static List<Yijianfankui> parseData(String jsonData) {
        JSONArray jsonArray = JSONArray.parseArray(jsonData);
        String jsonString = jsonArray.toJSONString();
        return JSON.parseArray(jsonString, Yijianfankui.class);
    }


    /**
     * Bubble width grows linearly with the clip length in seconds from the 60 dp minimum, capped
     * at half the screen minus 10 dp. Example: with a 1080 px screen and the dp values coming out
     * as 180 and 30 px, maxWidth is 540 - 180 - 30 = 330 and averageWidth is 330 / 60 = 5. A 10
     * second clip then gets 180 + 50 = 230 px, and a 66 second clip reaches the 510 px cap.
     */
    private int getPopWidth(int recodeTime) {
        int screenWidth = DisplayUtils.getScreenWidthPixels(this);
        int miniWidth = DisplayUtils.dp2px(this, 60);
        int paddingWidth = DisplayUtils.dp2px(this, 10);
        int maxWidth = (screenWidth / 2) - miniWidth - paddingWidth;
        // Integer division truncates the per-second step, so a 60 second clip can stop short of
        // maxWidth.
        int averageWidth = maxWidth / MAX_TIME;
        int popWidth = miniWidth + averageWidth * recodeTime;
        if (popWidth > (screenWidth / 2 - paddingWidth)) {
            popWidth = screenWidth / 2 - paddingWidth;
        }
        return popWidth;
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver, then ends any live recording (recorder and timer thread), then
        // frees the preview player.
        unregisterReceiver(broadcastReceiver);
        stop();
        if (media != null) {
            media.release();
            media = null;
        }
        super.onDestroy();
    }

    /**
     * 录音Button按下响应事件
     */
    public void start() {

        System.out.println("开始录音");
        // Runs only when no recording is in progress. It makes sure the myvoice folder exists,
        // points a new MP3Recorder at voice.mp3, marks the state as recording, resets result and
        // shows the level dialog, and only then starts the recorder and the timer thread.
        if (RECODE_STATE != RECORD_ING) {
            File f = new File(Environment.getExternalStorageDirectory(), "myvoice/voice.mp3");

            // The folder and an empty file are created only when the folder is missing; an
            // existing voice.mp3 is reused and recorded over.
            if (!f.getParentFile().exists()) {
                try {
                    f.getParentFile().mkdirs();
                    f.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            mp3Recorder = new MP3Recorder(f);
            // Must be set before the timer thread starts, because its loop runs only while the
            // state equals RECORD_ING.
            RECODE_STATE = RECORD_ING;
            result = 0;
            showVoiceDialog();
            try {
                mp3Recorder.start();
            } catch (IOException e) {
                // If the recorder cannot start, the state is rolled back and the dialog closed
                // without creating a timer thread, so a later stop finds nothing to do.
                e.printStackTrace();
                RECODE_STATE = RECODE_ED;
                dialog.dismiss();
                return;
            }
            myThread();
        }
    }

    /**
     * Builds a fresh full-screen dialog with no title for each recording; dialog_image is the icon
     * that setDialogImage swaps as the volume changes.
     */
    private void showVoiceDialog() {
        dialog = new Dialog(this, R.style.DialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.talk_layout);
        dialog_image = (ImageView) dialog.findViewById(R.id.talk_log);
        dialog.show();
    }

    /**
     * A new thread per recording; stop keeps the reference so it can interrupt it.
     */
    private void myThread() {
        timeThread = new Thread(ImageThread);
        timeThread.start();
    }


    /**
     * 用于检测是否开始录音以及录音时间
     */
    private Runnable ImageThread = new Runnable() {

        @Override
        public void run() {
            // Every 200 ms the loop adds 0.2 s, reads the recorder volume and posts message 17 for
            // a level update. Once recodeTime reaches MAX_TIME, it posts message 16 on each pass
            // until imageHandler switches the state, which ends the loop.
            recodeTime = 0.0f;
            while (RECODE_STATE == RECORD_ING) {
                if (recodeTime >= MAX_TIME && MAX_TIME != 0) {
                    imageHandler.sendEmptyMessage(16);
                } else {
                    try {
                        Thread.sleep(200);
                        recodeTime += 0.2;

                        // Checked again after the sleep because stop may have ended the recording
                        // meanwhile, so no level update follows a stop.
                        if (RECODE_STATE == RECORD_ING) {
                            voiceValue = mp3Recorder.getVolume();
                            imageHandler.sendEmptyMessage(17);
                        }
                    } catch (InterruptedException e) {
                        //松开后本次计时结束
                        return;
                    }
                }
            }
        }
    };

    /**
     * Created during construction on the main thread, so it handles the timer's messages there.
     * Message 17 copies the truncated seconds into result and refreshes the level icon; message 16
     * stops the recorder at the time cap.
     */
    private Handler imageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 17:
                    result = (int) recodeTime;
                    setDialogImage();
                    break;

                case 16:
                    // The timer can post several 16 messages before it sees the new state; this
                    // guard makes only the first one stop the recorder. The timer thread is not
                    // interrupted here and exits once it reads RECODE_ED.
                    if (RECODE_STATE == RECORD_ING) {
                        RECODE_STATE = RECODE_ED;
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        mp3Recorder.stop();
                        voiceValue = 0.0f;
                    }
                    break;
            }
        }
    };


    /**
     * Maps voiceValue onto seven level images, with thresholds at 200, 400, 600, 800, 1100 and
     * 1500; a volume of 650 shows yin4, and anything from 1500 up shows yin7.
     */
    void setDialogImage() {
        if (voiceValue < 200.0) {
            dialog_image.setImageResource(R.mipmap.yin1);
        } else if (voiceValue >= 200.0 && voiceValue < 400) {
            dialog_image.setImageResource(R.mipmap.yin2);
        } else if (voiceValue >= 400.0 && voiceValue < 600) {
            dialog_image.setImageResource(R.mipmap.yin3);
        } else if (voiceValue >= 600.0 && voiceValue < 800) {
            dialog_image.setImageResource(R.mipmap.yin4);
        } else if (voiceValue >= 800.0 && voiceValue < 1100) {
            dialog_image.setImageResource(R.mipmap.yin5);
        } else if (voiceValue >= 1100.0 && voiceValue < 1500) {
            dialog_image.setImageResource(R.mipmap.yin6);
        } else if (voiceValue >= 1500.0) {
            dialog_image.setImageResource(R.mipmap.yin7);
        }
    }

    /**
     * 录音Button抬起响应事件
     */
    public void stop() {

        System.out.println("结束录音");
        // Acts only while recording, so calls from onDestroy or after the time cap do nothing. The
        // interrupt makes a sleeping timer thread return at once instead of finishing its 200 ms
        // wait.
        if (RECODE_STATE == RECORD_ING) {
            RECODE_STATE = RECODE_ED;
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            mp3Recorder.stop();
            timeThread.interrupt();
            voiceValue = 0.0;

        }
    }

    /**
     * Static so the completion callback and onDestroy can free the shared player; it does nothing
     * when no player exists.
     */
    public static void stopplay() {

        System.out.println("tingzhi");
        if (media != null) {
            media.release();
            media = null;
        }
    }

    /**
     * PostUtils runs on a new thread, given the file path, this activity and the duration in whole
     * seconds as text. recodeTime still holds the last clip's length here, because only a new
     * timer thread resets it: 0.8 s gives 0, raised to 1, and 5.6 s gives 5. Exceptions are
     * printed and dropped.
     */
    private void toUploadFile() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    System.out.println(FileName);
                    int br = (int) recodeTime;
                    if (br < 1) {
                        br += 1;
                    }
                    HttpURLConnectionPost.PostUtils(FileName, FeedBackActivity.this, br + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * Shows the preview and send dialog for the recorded clip. Cancel just closes it, Send posts
     * TO_UPLOAD_FILE to handler, and the imgChongTing icon plays voice.mp3 through the static
     * media player.
     */
    public void tishi(Context context) {
        final View view = LayoutInflater.from(context).inflate(R.layout.list_item_feedback_tishi, null);

        final ImageView chongting = (ImageView) view.findViewById(R.id.imgChongTing);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
        builder.setPositiveButton(getResources().getString(R.string.send), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                handler.sendEmptyMessage(TO_UPLOAD_FILE);
            }
        });

        AlertDialog dialog1 = builder.create();
        // Zero spacing lets the inflated layout fill the dialog's content area.
        dialog1.setView(view, 0, 0, 0, 0);

        dialog1.show();

        chongting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                chongting.setImageResource(R.mipmap.chongting2);
                // When nothing is playing, a tap creates a player on voice.mp3, prepares it and
                // starts it; playState turns true only after start returns, which the check below
                // relies on.
                if (!playState) {
                    media = new MediaPlayer();
                    File file = new File(Environment.getExternalStorageDirectory(), "myvoice/voice.mp3");

                    try {
                        media.setDataSource(file.getAbsolutePath());
                        media.prepare();

                        media.start();
                        playState = true;
                        // On completion the listener clears playState, restores the icon, releases
                        // the player and makes the button clickable again.
                        media.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {

                                if (playState) {

                                    playState = false;
                                }
                                System.out.println(2);
                                Log.d("done", "完成播放");
                                chongting.setImageResource(R.mipmap.chongting);
                                stopplay();

                                chongting.setClickable(true);

                            }
                        });

                    } catch (
                            IllegalArgumentException e)

                    {
                        e.printStackTrace();
                    } catch (
                            SecurityException e)

                    {
                        e.printStackTrace();
                    } catch (
                            IllegalStateException e)

                    {
                        e.printStackTrace();
                    } catch (
                            IOException e)

                    {
                        e.printStackTrace();
                    }
                    // Any of the caught exceptions leaves playState false at this point.
                    if (!playState) {
                        //准备播放失败：释放播放器，恢复试听按钮
                        stopplay();
                        chongting.setImageResource(R.mipmap.chongting);
                        return;
                    }

                } else {
                    // When playState is set, a tap stops playback if it is still playing and
                    // clears the flag either way; the player is not released here.
                    if (media.isPlaying()) {
                        media.stop();

                        playState = false;
                    } else {
                        playState = false;
                    }
                }
                // Disabled while a preview plays; the completion listener turns it back on.
                chongting.setClickable(false);
            }
        });
    }


    /**
     * Main-thread handler that acts only on TO_UPLOAD_FILE; other codes go straight to the default
     * handling.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == TO_UPLOAD_FILE) {
                toUploadFile();
            }

            super.handleMessage(msg);

        }
    };


    /**
     * Draws three row layouts from the shared fankuis list: the user's voice clips, the user's
     * text messages, and a reply row for every other speaker.
     */
    class MyAdaper extends BaseAdapter {

        final int TYPE_ziji_yuyin = 0;

        final int TYPE_ziji_wenzi = 1;

        final int TYPE_huifu = 2;

        private LayoutInflater flater;

        private List<Yijianfankui> fankuis;

        public MyAdaper(List<Yijianfankui> fankuis, Context context) {
            this.fankuis = fankuis;
            this.flater = LayoutInflater.from(context);
        }

        @Override
        public int getViewTypeCount() {
            // Must match the three type constants so the ListView recycles a row only into a view
            // of the same type.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // A record is the user's own only when speaker equals self; then messageType audio
            // picks the voice layout and any other value the text layout. Every other speaker, the
            // welcome entry included unless its speaker string is self, gets the reply layout.
            if (fankuis.get(position).getSpeaker().equals("self")) {
                if (fankuis.get(position).getMessageType().equals("audio")) {

                    return TYPE_ziji_yuyin;
                } else {

                    return TYPE_ziji_wenzi;
                }
            } else
                return TYPE_huifu;
        }

        @Override
        public int getCount() {
            return fankuis == null ? 0 : fankuis.size();
        }

        @Override
        public Object getItem(int position) {
            return fankuis.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            int type = getItemViewType(position);
            // Inflates only for new rows; a recycled convertView already has this type's layout,
            // so later binding can look up its views directly.
            if (convertView == null) {
                switch (type) {
                    case TYPE_huifu:
                        view = flater.inflate(R.layout.list_item_feedback_history_huifu, null);
                        break;

                    case TYPE_ziji_wenzi:
                        view = flater.inflate(R.layout.list_item_feedback_history_wenzi, null);
                        break;

                    case TYPE_ziji_yuyin:
                        view = flater.inflate(R.layout.list_item_feedback_history_yuyin, null);

                        break;
                }
            }


            // 【客服】回复
            if (type == TYPE_huifu) {

                TextView txtContent = (TextView) view.findViewById(R.id.txtContent);
                // Reply and text rows show the record's audioPath field as the message text; the
                // welcome entry keeps its text there too.
                txtContent.setText(fankuis.get(position).getAudioPath());


            }
            // 【自己】文字
            else if (type == TYPE_ziji_wenzi) {
                TextView txtContentWenZi = (TextView) view.findViewById(R.id.txtContentWenZi);
                TextView txtTime = (TextView) view.findViewById(R.id.txtTimeWenZi);
                txtContentWenZi.setText(fankuis.get(position).getAudioPath());

                txtTime.setText(fankuis.get(position).getFeedBackTime());
            }
            // 【自己】语音
            else if (type == TYPE_ziji_yuyin) {
                TextView txtYuYinTime = (TextView) view.findViewById(R.id.txtYuYinTime);
                TextView txtYuYinLength = (TextView) view.findViewById(R.id.txtYuYinLength);
                final ImageView imgYuYin = (ImageView) view.findViewById(R.id.imgYuYin);
                final LinearLayout linearLayoutYuBg = (LinearLayout) view.findViewById(R.id.linearLayoutYuBg);

                txtYuYinTime.setText(fankuis.get(position).getFeedBackTime());
                // Duration in seconds followed by a double quote mark as the seconds sign.
                txtYuYinLength.setText(fankuis.get(position).getDuration() + "\"");

                ViewGroup.LayoutParams layoutParams = linearLayoutYuBg.getLayoutParams();
                // Edits the existing layout params in place; for example, a 10 second clip gets
                // 230 px under the numbers worked in getPopWidth.
                layoutParams.width = getPopWidth(fankuis.get(position).getDuration());

                // A new listener on each bind captures this row's position and icon; playback goes
                // through MMediaPlayer.PlayListAudio with the shared player and this adapter.
                linearLayoutYuBg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MMediaPlayer.PlayListAudio(imgYuYin, position, FeedBackActivity.this.player, fankuis.get(position).getAudioPath(), FeedBackActivity.this, FeedBackActivity.this.adapter);

                    }
                });
            }
            return view;
        }
    }
}
