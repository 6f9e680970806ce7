/*
 * Keeps the logged-in user's profile in public static fields that mirror the "UserInfo"
 * preferences file, and sets up the image loaders, xUtils and Timber when the process starts.
 * onCreate opens the preference files first. GetUserInfo then fills the statics from disk if the
 * islogin flag is set. SetUserInfo writes a parsed server reply to both disk and the statics, and
 * logout clears the login keys. Activities passed to addActivity are tracked in a list that drops
 * each one when it is destroyed, so exit can finish the rest before ending the process.
 */
package com.solranex.refractory_of_window_magazine.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.solranex.refractory_of_window_magazine.R;
import com.solranex.refractory_of_window_magazine.beans.UserInfo;
import timber.log.Timber;
import com.github.piasy.biv.BigImageViewer;
import com.github.piasy.biv.loader.glide.GlideImageLoader;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.LinkedList;
import java.util.List;

import org.xutils.x;

/**
 * Application类
 */
public class BaseApplication extends MultiDexApplication {

    /**
     * Set first thing in onCreate, so it is null until the application object has been created.
     */
    public static BaseApplication instance;
    /**
     * 判断是否登录
     */
    public static boolean isLogin = false;
    /**
     * 用户ID
     */
    public static int UserId;

    public static String UserName;

    public static int userType;

    public static String companyName;

    /**
     * Starts as an empty string rather than null, unlike most other profile strings, until
     * GetUserInfo or SetUserInfo fills it.
     */
    public static String logo = "";

    public static String ewm;

    public static String timeStampLogo;

    public static String timeStampEwm;

    public static String mobile;

    public static String mail;

    public static String weixin;
    /**
     * 用户唯一Rcode
     */
    public static String UserRcode = "";

    public static String category = "1";

    public static String srcVal = "2";

    public static int province;

    public static int city;

    public static int county;

    public static String postcode;

    public static String address;

    /**
     * Opened in onCreate before GetUserInfo reads it; editer is a single editor reused by
     * SetUserInfo and logout, and each of them ends with commit.
     */
    public static SharedPreferences sp;

    public static SharedPreferences.Editor editer;

    /**
     * A second preferences file kept apart from the profile, so logout leaves its entries in
     * place.
     */
    public static SharedPreferences sp_jizhumima;
    public static SharedPreferences.Editor editer_jizhumima;

    public static int type;
    public static int model;
    public static String country;
    public static int companyMember;
    public static String fmMember;
    /**
     * Filled as a side effect of getVersionName, so it stays 0 until onCreate has run.
     */
    public static int VersionCode = 0;
    public static String VersionName = "";


    /**
     * Holds only activities passed to addActivity; the lifecycle callback in onCreate removes each
     * one on destroy, so destroyed screens do not stay referenced here.
     */
    private List<Activity> activityList = new LinkedList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        //获取版本名
        VersionName = getVersionName();
        // These preference fields must be set before GetUserInfo below, which reads sp.
        sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
        editer = sp.edit();
        sp_jizhumima = getSharedPreferences("Name_PW", MODE_PRIVATE);
        editer_jizhumima = sp_jizhumima.edit();
        //只记住手机号：清除以前版本保存的明文密码
        if (sp_jizhumima.contains("PassWord")) {
            editer_jizhumima.remove("PassWord").commit();
        }
        x.Ext.init(this);
        Timber.plant(new Timber.DebugTree());
        // Uses instance, so this call has to stay after instance is assigned.
        BigImageViewer.initialize(GlideImageLoader.with(instance));
        //初始化ImageLoader
        initImageLoader();
        //获取本地用户信息
        GetUserInfo();
        //Activity 销毁后移出容器
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
            @Override public void onActivityStarted(Activity activity) {}
            @Override public void onActivityResumed(Activity activity) {}
            @Override public void onActivityPaused(Activity activity) {}
            @Override public void onActivityStopped(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
            @Override
            public void onActivityDestroyed(Activity activity) {
                // Called for every activity in the app, including ones never added; for those,
                // remove simply returns false.
                activityList.remove(activity);
            }
        });
    }

    /**
     * 初始化ImageLoader
     */
    private void initImageLoader() {
        // The same placeholder drawable is shown while loading, for an empty URI and on failure;
        // IN_SAMPLE_POWER_OF_2 decodes at a scale of 1/2, 1/4 and so on, and images are cached
        // both in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.zwtt)
                .showImageOnFail(R.mipmap.zwtt)
                .showImageOnLoading(R.mipmap.zwtt)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.ARGB_8888).cacheInMemory(true)
                .cacheOnDisc(true).build();

        // Decode threads run at NORM_PRIORITY - 2, that is 5 - 2 = 3; LIFO serves the newest
        // request first, memory keeps one size per image URI, and disk cache files are named by
        // the MD5 of the URI.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(options)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * 获取用户信息
     */
    public void GetUserInfo() {
        // Without the islogin flag nothing is loaded and the statics keep their current values;
        // missing keys fall back to 0 or an empty string.
        if (sp.getBoolean("islogin", false)) {
            isLogin = true;
            UserId = sp.getInt("id", 0);
            UserName = sp.getString("name", "");
            userType = sp.getInt("userType", 0);
            companyName = sp.getString("companyName", "");
            logo = sp.getString("logo", "");
            ewm = sp.getString("ewm", "");
            timeStampLogo = sp.getString("timeStampLogo", "");
            timeStampEwm = sp.getString("timeStampEwm", "");
            mobile = sp.getString("mobile", "");
            mail = sp.getString("mail", "");
            weixin = sp.getString("weixin", "");
            UserRcode = sp.getString("UserRcode", "");
            province = sp.getInt("province", 0);
            city = sp.getInt("city", 0);
            county = sp.getInt("county", 0);
            postcode = sp.getString("postcode", "");
            address = sp.getString("address", "");
            type = sp.getInt("type", 0);
            model = sp.getInt("model", 0);
            country = sp.getString("country", "");
            companyMember = sp.getInt("companyMember", 0);
        }
    }

    /**
     * 保存用户信息
     */
    public void SetUserInfo(String data) {
        // data must be a JSON array of user objects; only its first element is used, and an empty
        // array makes get(0) throw IndexOutOfBoundsException.
        List<UserInfo> userInfoList = parseData(data);
        UserInfo userInfo = userInfoList.get(0);

        editer.putBoolean("islogin", true);
        editer.putInt("id", userInfo.getId());
        editer.putString("name", userInfo.getName());
        editer.putInt("userType", userInfo.getUserType());
        editer.putString("companyName", userInfo.getCompanyName());
        editer.putString("logo", userInfo.getLogo());
        editer.putString("ewm", userInfo.getEwm());
        editer.putString("timeStampLogo", userInfo.getTimeStampLogo());
        editer.putString("timeStampEwm", userInfo.getTimeStampEwm());
        editer.putString("mobile", userInfo.getMobile());
        editer.putString("mail", userInfo.getMail());
        editer.putString("weixin", userInfo.getWeixin());
        editer.putString("UserRcode", userInfo.getRcode());
        editer.putInt("province", userInfo.getProvince());
        editer.putInt("city", userInfo.getCity());
        editer.putInt("county", userInfo.getCounty());
        editer.putString("postcode", userInfo.getPostcode());
        editer.putString("address", userInfo.getAddress());
        editer.putInt("type", userInfo.getType());
        editer.putInt("model", userInfo.getModel());
        editer.putString("country", userInfo.getCountry());
        editer.putInt("companyMember", userInfo.getCompanyMember());

        // commit writes synchronously, so the profile is on disk before the statics below change;
        // these keys match the ones GetUserInfo reads.
        editer.commit();

        isLogin = true;
        UserId = userInfo.getId();
        UserName = userInfo.getName();
        userType = userInfo.getUserType();
        companyName = userInfo.getCompanyName();
        logo = userInfo.getLogo();
        ewm = userInfo.getEwm();
        timeStampLogo = userInfo.getTimeStampLogo();
        timeStampEwm = userInfo.getTimeStampEwm();
        mobile = userInfo.getMobile();
        mail = userInfo.getMail();
        weixin = userInfo.getWeixin();
        UserRcode = userInfo.getRcode();
        province = userInfo.getProvince();
        city = userInfo.getCity();
        county = userInfo.getCounty();
        postcode = userInfo.getPostcode();
        address = userInfo.getAddress();
        type = userInfo.getType();
        model = userInfo.getModel();
        country = userInfo.getCountry();
        companyMember = userInfo.getCompanyMember();
    }

    /**
     * Reads the installed package's version through PackageManager; besides returning versionName,
     * it stores versionCode in VersionCode.
     */
    public String getVersionName() {
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String name = info.versionName;
        VersionCode = info.versionCode;
        return name;
    }

    /**
     * Masks out the size bits of screenLayout and compares them with SCREENLAYOUT_SIZE_LARGE (3):
     * large (3) and xlarge (4) screens give true, while normal (2) and small (1) give false.
     */
    public static boolean isPad(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 用户注销
     */
    public void logout() {
        // Only the login flag, id and Rcode keys are removed; name, mobile and the other keys stay
        // on disk and in their statics, but GetUserInfo skips them on the next start because
        // islogin is gone.
        editer.remove("islogin");
        editer.remove("id");
        editer.remove("UserRcode");
        isLogin = false;
        UserId = 0;
        UserRcode = "";
        editer.commit();
    }

    /**
     * 用户数据解析
     */
    public static List<UserInfo> parseData(String data) {
        // Parses the text to a JSONArray, writes it back to a string and parses that into UserInfo
        // objects, so the input has to be a JSON array.
        JSONArray array = JSONArray.parseArray(data);
        String str = array.toJSONString();
        return JSON.parseArray(str, UserInfo.class);
    }

    /**
     * 添加Activity到容器中
     */
    public void addActivity(Activity activity) {
        // There is no duplicate check: adding the same activity twice stores two entries, and
        // onActivityDestroyed removes only one of them.
        activityList.add(activity);
    }

    /**
     * 退出应用：遍历所有Activity并finish
     */
    public void exit() {
        // finish only asks each activity to close; System.exit then ends the whole process whether
        // or not they have finished.
        for (Activity activity : activityList) {
            activity.finish();
        }
        System.exit(0);
    }
}
