/*
 * Holds the app's server addresses as interface constants, which are implicitly public static
 * final, each built by joining a host base with a path.
 */
package com.solranex.refractory_of_window_magazine.base;

import android.os.Environment;

public interface BaseConstants {

    /**
     * Login, ResetPassword, FeedbackHistory15 and BanBen are built on IP and every other endpoint
     * on IP2, so the two bases currently hold the same host, and changing one moves only its own
     * group.
     */
    String IP = "http://www.magazine-host.example";

    String IP2 = "http://www.magazine-host.example";

    /**
     * Evaluated once when the interface is first initialized, from the external storage root at
     * that moment.
     */
    String SAVE_APK_PATH = Environment.getExternalStorageDirectory() + "/NCMLDownloads";

    /**
     * Ends in img=, so any value concatenated onto it becomes that query parameter.
     */
    String Shared = "http://www.magazine-host.example/app/MagazinePage?img=";
    //用户登录
    String Login = IP + "/App/Login";
    //重置密码
    String ResetPassword = IP + "/App/ResetPassword";
    /**
     * 用户注册
     * POST
     */
    String register = IP2 + "/App/register";
    /**
     * 显示所有年份
     */
    String getJournalYears = IP2 + "/Journal/getJournalYears";
    /**
     * 获取期刊列表
     */
    String getJournalList = IP2 + "/Journal/getJournalList";
    /**
     * 期刊广告标签
     */
    String Advertisement = IP2 + "/Journal/Advertisement";
    /**
     * 获取收藏列表
     */
    String getCollect = IP2 + "/Journal/getCollect";
    /**
     * 保存收藏/移除收藏
     */
    String removeCollect = IP2 + "/Journal/removeCollect";
    /**
     * Shares the comment on removeCollect above; adding and removing a favourite use separate
     * paths.
     */
    String addCollect = IP2 + "/Journal/addCollect";
    /**
     * 浏览记录
     */
    String Browse = IP2 + "/Journal/browse";
    /**
     * 获取收藏状态
     */
    String getCollectStatus = IP2 + "/Journal/getCollectStatus";
    /**
     * 获取消息列表
     */
    String getMessageList = IP2 + "/Journal/getMessageList";
    /**
     * 删除消息
     */
    String removeMessage = IP2 + "/Journal/removeMessage";
    /**
     * 校验手机号是否注册或可用
     * POST
     */
    String CheckUser2 = IP2 + "/App/CheckUser2";
    /**
     * 获取短信验证码
     * POST
     */
    String GetVerifyCode2 = IP2 + "/App/GetVerifyCode2";
    /**
     * 修改密码
     * POST
     */
    String ModifyPw = IP2 + "/App/ModifyPw";
    /**
     * 获取应用图标
     */
    String ICON = "http://WWW.MAGAZINE-HOST.EXAMPLE/CONTENT/APP/MAGAZINE/NCZZ_LOGO.png";
    /**
     * 上传语音容器
     * POST
     */
    String UploadAudio = IP2 + "/App/UploadAudio";
    /**
     * 上传文本容器
     * POST
     */
    String UploadText = IP2 + "/App/UploadText";
    /**
     * 期刊简介
     */
    String MagazineAbout= IP2 + "/App/MagazineAbout";
    /**
     * 新闻动态
     */
    String NewEvent= IP2 + "/App/NewEvent";
    /**
     * 期刊下载
     */
    String MagazineDownload= IP2 + "/App/MagazineDownload";

    /**
     * 修改用户信息
     */
    String Modify= IP2 + "/App/Modify";
    /**
     * 上传头像
     */
    String AvatarUpload= IP2 + "/App/AvatarUpload";
    /**
     * 修改用户名
     */
    String ModifyUserName= IP2 + "/App/ModifyUserName";
    /**
     * 意见反馈
     */
    String FeedbackHistory15= IP + "/App/FeedbackHistory15";


    /**
     * 版本对比
     */
    String CHECK_UP_URL = IP2 + "/Journal/Version";

    /**
     * Unlike the others, it already carries a query string, tp=1, so further parameters need &
     * rather than ?.
     */
    String BanBen= IP + "/Manager/JournalApp/GetRecordLog?tp=1";
}
