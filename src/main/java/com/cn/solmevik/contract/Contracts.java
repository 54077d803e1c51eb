/*
 * Builds every endpoint once, when the class is initialised, by appending a path to URL, so
 * changing the solmevik.server property after that has no effect on any of them. The cache path is
 * likewise fixed at load from the external storage directory.
 */
package com.cn.solmevik.contract;

import android.os.Environment;

/**
 * 服务器地址、各接口地址与本地缓存目录
 */
public class Contracts {
    /**
     * 服务器地址；系统属性 solmevik.server 可指向别处（运行和测试时指向本机的替身服务器）
     */
    public static final String URL = System.getProperty("solmevik.server",
            "http://www.app-server.example/");
    /** 安装包下载目录 */
    public static final String APK_URL = URL + "apk/";
    /** 图片缓存目录 */
    public static final String cache = Environment.getExternalStorageDirectory()
            + "/solmevik/cache";
    public static final String BAIDU_PUSH_API_KEY = "solmevik";

    /** 版本检查 */
    public static final String UPDATEURL = URL + "version";
    /** 登录与注册（注册带 code） */
    public static final String REGISTERURL = URL + "user/register";
    /** 短信验证码 */
    public static final String SMSURL = URL + "user/sms";
    /** 找回密码 */
    public static final String RETURNPWDURL = URL + "user/returnpwd";
    public static final String Loing_QQ = URL + "user/qq";
    public static final String Loing_Sina = URL + "user/sina";
    /** 个人主页数据 */
    public static final String HOMEURL = URL + "user/home";
    public static final String UNBIND_PUSH = URL + "user/unbind";
    /** 推荐专辑 */
    public static final String REEXAMURL = URL + "index/recommend";
    public static final String BANNERURL = URL + "index/banner";
    /** 分类与标签 */
    public static final String CATEGORYURL = URL + "category";
    /** 分类下的专辑列表 */
    public static final String VIDEOLISTURL = URL + "album/list";
    /** 专辑详情 */
    public static final String VIDEOZHUANJIURL = URL + "album/detail";
    /** 购买专辑 */
    public static final String BUYALBUMURL = URL + "album/buy";
    /**
     * Albums already bought, next to BUYALBUMURL that makes the purchase.
     */
    public static final String BUYLISTURL = URL + "album/bought";
    /**
     * Tag list for search; SEARCHCONTENTTAGURL below returns the albums for a chosen tag.
     */
    public static final String SEARCHTAGURL = URL + "search/tags";
    public static final String SEARCHCONTENTTAGURL = URL + "search";
    /**
     * The three collect endpoints share the collect/ prefix: add an item, list them, and clear
     * one.
     */
    public static final String COLLECTADDURL = URL + "collect/add";
    public static final String COLLECTLISTURL = URL + "collect/list";
    public static final String COLLECTCLEARITEMURL = URL + "collect/clear";
    /** 消息列表 */
    public static final String MSGLIST = URL + "msg/list";
    /** 提问与回复 */
    public static final String BAIDU_PUSH_QUES = URL + "question/send";
    /**
     * List of questions, beside the send endpoint above.
     */
    public static final String BAIDU_PUSH_QUES_LIST = URL + "question/list";
    /** 充值下单 */
    public static final String ALIPAY = URL + "pay/alipay";
    /**
     * These two sit directly under URL with no further path segment.
     */
    public static final String ADVICEURL = URL + "advice";
    public static final String FINDURL = URL + "find";
}
