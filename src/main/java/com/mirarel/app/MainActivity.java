/*
 * Hosts a screen that answers named calls from the other side of several channels and pushes
 * events back to it. onCreate lays a splash overlay with a countdown over the content, keeps the
 * three event sinks once their listeners attach, and sends every incoming call through one if-else
 * chain keyed on the call name. Push and notification extras are held in the activity's intent
 * until newsSink exists; a later "news" call with action "checkNews" hands them on. IM observers
 * are kept in fields so that each new registration first removes the old one. onResume uploads a
 * cached error log and reports a pending WeChat payment result.
 */
package com.mirarel.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import lib.tools.core.badge.BadgeHelper;
import lib.tools.core.text.ParseUtil;
import lib.tools.core.util.AppInfoUtil;
import lib.tools.core.util.DisplayUtil;
import lib.tools.core.util.FileUtil;
import lib.tools.core.util.ImageUtil;
import lib.tools.core.util.LayoutUtil;
import lib.tools.core.util.LogViewUtil;
import lib.tools.core.util.PrefHelper;
import lib.tools.update.ApkDownloader;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.mirarel.qimopei.im.ChatAction;
import com.mirarel.qimopei.pay.AliPayHelper;
import com.mirarel.qimopei.pay.WxPayHelper;
import com.mirarel.qimopei.push.PushManager;
import com.mirarel.qimopei.receiver.MyReceiver;
import com.mirarel.qimopei.service.AppService;
import com.mirarel.qimopei.share.ShareInfo;
import com.mirarel.qimopei.util.AppLogger;
import com.mirarel.qimopei.util.GetRequest;
import com.mirarel.qimopei.util.HttpRequest;
import com.mirarel.qimopei.util.VideoImageLoader;
import com.mirarel.qimopei.view.CountdownView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.xl.game.service.MyService;

import d.a.d.a.l;
import d.a.d.a.m;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Implements CountdownView.OnTimerDownListener so the splash countdown can hide rootLayout through
 * onTimerDown when it reaches its end.
 */
public class MainActivity extends d.a.c.a_2 implements CountdownView.OnTimerDownListener {

    /**
     * The name constants are compared with methodCall.a by exact equals, so each must match the
     * caller's string character for character, odd case included ("showStartIMage", "Log",
     * "AliPay").
     */
    private static final String ACTIVITY_CHANNEL = "FlutterActivity";
    private static final String SHOW_START_IMAGE = "showStartIMage";
    private static final String HIDE_START_IMAGE = "hideStartIMage";
    private static final String SWITCH_VIEW = "switchView";
    private static final String TOAST_METHOD = "toast";
    private static final String LOG_METHOD = "Log";
    private static final String SHOW_LOG = "showLog";
    private static final String HIDE_LOG = "hideLog";
    private static final String SHARE_APP = "shareApp";
    private static final String LOGIN_OTHER = "loginOther";
    private static final String TELL_METHOD = "tell";
    private static final String DOWNLOAD_APK = "downloadApk";
    private static final String SWIPE_LANGUAGE = "swipeLanguage";
    private static final String ALI_PAY = "AliPay";
    private static final String WX_PAY = "WXPay";
    private static final String NEWS_CHANNEL = "news";
    private static final String JPUSH_CHANNEL = "jpush";
    private static final String XCONNECT_CHANNEL = "XConnect";
    private static final String IM_CHANNEL = "IM";
    /**
     * Despite its class-like text, this is matched as a call name inside onMethodCall, like the
     * other constants, and not used to open a channel of its own.
     */
    private static final String IMAGE_UTIL_CHANNEL = "com.xl.game.util.ImageUtil";

    /**
     * These four call names also go through the same onMethodCall dispatch.
     */
    private static final String START_APP_SERVICE = "startAppService";
    private static final String APP_INTENT = "app_intent";
    private static final String EX_CALL = "ex_call";
    private static final String APP_PRODUCT = "app_product";
    private static final String APP_GET_VIDEO_IMG = "app_get_video_img";

    /**
     * Call name for opening VRWebViewActivity with a title and url taken from the arguments.
     */
    private static final String WEB_VIEW_ACTIVITY = "WebViewActivity";

    /**
     * Names passed to the three listener registrations in onCreate; the matching sink fields stay
     * null until a listener attaches.
     */
    private static final String TOTAL_UNREAD_COUNT = "totalUnreadCount";
    private static final String EVENT_NEWS = "eventNews";
    private static final String EVENT_PAY = "eventPay";

    /**
     * Value passed to result.a by most UI branches; the tel, swipeLanguage, downloadApk, WXPay,
     * jpush and startAppService branches pass 0 instead, whatever the outcome.
     */
    private static final int SUCCESS_CODE = 1;

    private static final String TAG = "MainActivity";

    /**
     * Set to the activity in onCreate, but changeLanguage replaces it with a context from
     * createConfigurationContext, which is not an Activity; that is why the WebViewActivity branch
     * adds FLAG_ACTIVITY_NEW_TASK before starting from it.
     */
    Context appContext;
    Locale currentLocale;

    /**
     * Static, so it outlives the activity: set true by a successful loginIm and false on login
     * failure, login exception, or a status that wontAutoLogin.
     */
    public static boolean imLoggedIn;

    /**
     * Created in onCreate and cleared in onDestroy; the IM message observer checks it for null
     * before posting the popup.
     */
    Handler handler;

    /*开机画面相关*/
    LinearLayout rootLayout;//开机动画画面
    /**
     * Background behind the countdown; cleared in onCreate and given round_black only once a start
     * image has loaded.
     */
    LinearLayout countdownBackground;
    /**
     * Counts the splash down; loadStartImage changes its remaining time (5000, 1500, 1000 or 0 ms)
     * depending on the server reply and taps.
     */
    CountdownView countdownView;

    //总未读消息数 回调
    private d.a.d.a.f_2.b_2 totalUnreadSink;
    //打开新闻 回调
    private d.a.d.a.f_2.b_2 newsSink;
    //支付回调
    private d.a.d.a.f_2.b_2 paySink;
    /**
     * Company-jump data kept when the start image is tapped before newsSink exists;
     * checkNewsAction sends it once the sink is present.
     */
    private HashMap<String, String> pendingNewsParams;

    /**
     * Share and product callers are stored here; productResult must be set before
     * ProductInfoActivity returns, because onActivityResult answers through it.
     */
    private m.d_2 shareResult;
    private m.d_2 productResult;
    /**
     * Request code used by startActivityForResult in the app_product branch and checked in
     * onActivityResult.
     */
    private static int PRODUCT_REQUEST_CODE = 1002;

    /*日志*/
    boolean logSent = false;

    /*消息弹窗*/
    PopupWindow messagePopup;
    /**
     * The popup and its view are inflated once, on first use in showMessagePopup, and reused for
     * every later message.
     */
    LinearLayout messagePopupView;

    public static final String PLUGIN_CHANNEL = "com.mirarel.qimopei/plugin";
    /**
     * Guards the one-time sending of the splash company-jump data; checkNewsAction and the image
     * tap set it, and onDestroy resets it.
     */
    private boolean newsSent;
    private UMAuthListener authListener;


    /**
     * 消息提示相关
     */
/*消息通知id*/
    private String channelId = "1002";
    /**
     * channelId and channelName are passed to NotificationChannel on Android O and later in
     * showMessageNotification.
     */
    private String channelName = "qimopei";

    /**
     * Looks through the running processes for one whose name equals this package and whose
     * importance is IMPORTANCE_FOREGROUND; a null list or no match gives false.
     */
    private static boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = am.getRunningAppProcesses();
        if (runningAppProcessInfoList == null) {
            Log.d("MainActivity", "runningAppProcessInfoList is null!");
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcessInfoList) {
            if (processInfo.processName.equals(context.getPackageName()) && processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * The order matters: handlePushExtras runs first on the current intent's extras, which may be
     * a bundle kept there earlier while newsSink was still null; then any pendingNewsParams from a
     * start-image tap is sent and newsSent is set.
     */
    private void checkNewsAction() {
        Log.i(TAG, "JIGUANG checkNews: ");
        AppLogger.log(TAG, "JIGUANG checkNews");
        Bundle bundle = getIntent().getExtras();
        handlePushExtras(bundle);

        if (newsSink != null && pendingNewsParams != null) {
            newsSent = true;
            newsSink.a(pendingNewsParams);
        }
    }

    /**
     * Default share data; shareUrl replaces the url and image with the caller's values when these
     * are not null, and keeps the fixed title and content.
     */
    private ShareInfo buildShareContent() {
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.setContent("是一款集合中国所有汽摩配零部件的信息平台，中国汽摩配的传递者");
        shareInfo.setTitle("汽摩配之窗");
        shareInfo.setImage("");
        shareInfo.setUrl("http://www.app-host.example/api/home/index/download");
        return shareInfo;
    }

    /**
     * 开发测试
     */
    private void sendTestNews() {
        // Sends a fixed sample news map through newsSink when the caller asks for "testNews"; with
        // no sink attached it only logs.
        Log.i(TAG, "testNews: ");
        try {
            Intent intent = new Intent();
            JSONObject news = new JSONObject();

            news.put("news_url_en", "http://www.baidu.com");
            news.put("news_url", "http://wap.baidu.com");

            if (newsSink != null) {
                HashMap<String, String> params = new HashMap<>();
                params.put("title", "测试新闻");
                params.put("news_url", "http://wap.baidu.com");
                params.put("news_url_en", "http://www.baidu.com");
                params.put("action", "news");

                newsSink.a(params);
            } else {
                Log.i(TAG, "testNews: event is null");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 上传日志文件 errorLog
     */
    protected void uploadErrorLog(String log) {
        // Builds a POST with the log text and device details (version name and code, package, SDK
        // level, brand, model, ABI), but sends it only once per activity instance because of
        // logSent.
        String vname = AppInfoUtil.getVersionName(getBaseContext());
        int vcode = AppInfoUtil.getVersionCode(getBaseContext());


        // The callback only logs, so the cache file is deleted in onResume whatever the upload's
        // outcome.
        HttpRequest httpRequest = new HttpRequest("http://app.report-host.example/app/qimopei/error.php", new HttpRequest.Callback() {
            @Override
            public void onResponse(String response) {

                Log.e("_ERROR", "onPostGetText: 上传成功");

            }
        });
        try {
            // The log is URL-encoded before it is added; UTF-8 is a charset every JVM must
            // support, so this catch is not expected to run.
            httpRequest.addPost("log", URLEncoder.encode(log, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        httpRequest.addPost("version_name", vname);
        httpRequest.addIntParam("version_code", vcode);
        httpRequest.addPost("package_name", AppInfoUtil.getPackageName(this));
        httpRequest.addPost("platform", "android");
        httpRequest.addIntParam("android_sdk", Build.VERSION.SDK_INT);
        httpRequest.addPost("brand", Build.BRAND);
        httpRequest.addPost("model", Build.MODEL);
        httpRequest.addPost("cpu_abi", Build.CPU_ABI);

        // logSent is set before start, so a second onResume with a new cache file builds a request
        // but does not send it.
        if (!logSent) {
            logSent = true;
            httpRequest.start();
        }
    }

    /**
     * 切换语言 变更界面语言
     *
     * @param lang 语言项
     */
    void changeLanguage(String lang) {
        // lang must not be null. "zh" or "zh-cn" selects Simplified Chinese; any other value, such
        // as "en" or "fr", selects English. The choice is saved to AppConfig before it is applied.
        AppConfig.language = lang;
        Configuration config = getResources().getConfiguration();
        //保存选些的语言
        AppConfig.savePreferences(appContext);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        boolean isEn = !(lang.equals("zh") || lang.equals("zh-cn"));
        if (isEn) {
            currentLocale = Locale.ENGLISH;
        } else {
            currentLocale = Locale.SIMPLIFIED_CHINESE;

        }
        // On N and later the default LocaleList is also replaced; on both branches appContext
        // becomes a configuration context carrying the new locale, so later uses of appContext see
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(currentLocale);
            LocaleList localeList = new LocaleList(currentLocale);
            LocaleList.setDefault(localeList);
            config.setLocales(localeList);
            appContext = appContext.createConfigurationContext(config);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            config.setLocale(currentLocale);
            appContext = appContext.createConfigurationContext(config);
        }

        // The deprecated locale field is set as well and updateConfiguration applies it to this
        // activity's own resources, which the appContext replacement does not change.
        if (isEn) {
            config.locale = Locale.ENGLISH;
        } else {
            config.locale = Locale.SIMPLIFIED_CHINESE;
        }
        getResources().updateConfiguration(config, dm);
    }

    /**
     * Returns early once the activity is finishing or destroyed, because this is called from
     * network and IM callbacks that can arrive after that; otherwise it shows the toast_view
     * layout centred for a short time.
     */
    public void showToast(String message) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        LinearLayout toastView = (LinearLayout) LayoutUtil.inflate(this, R.layout.toast_view);
        ((TextView) toastView.findViewById(R.id.toast_text)).setText(message);

        final Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastView);
        toast.show();
    }

    /**
     * The intent is cleared so that a later app_intent call or checkNews does not re-read extras
     * that were already handled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share library's result handling runs first, so share and third-party login flows
        // that went through another activity can finish.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        setIntent(new Intent());
        try {
            // On RESULT_OK the reply carries the action and company_id extras the product page
            // returned; any other result code gives action "none". Exceptions while building or
            // sending the reply are caught and printed.
            if (requestCode == PRODUCT_REQUEST_CODE) {
                HashMap<String, String> productResultData = new HashMap<>();
                if (resultCode == Activity.RESULT_OK) {
                    productResultData.put("action", data.getStringExtra("action"));
                    productResultData.put("company_id", data.getStringExtra("company_id"));
                    productResult.a(productResultData);
                } else {
                    productResultData.put("action", "none");
                    productResult.a(productResultData);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // appContext starts as the activity itself; changeLanguage may replace it later.
        appContext = this;
        AppLogger.log(TAG, "程序启动");


        currentLocale = Locale.ENGLISH;

        // Preferences are loaded before anything below reads AppConfig.
        AppConfig.loadPreferences(this);

        setTheme(R.style.AppTheme_Light);


        // 加载开机启动画面
        rootLayout = (LinearLayout) LayoutUtil.inflate(this, R.layout.activity_main);
        // The splash layout is added with addContentView at full size, so it sits above the
        // existing content until it is set to GONE.
        countdownBackground = rootLayout.findViewById(R.id.countdown_bg);
        countdownView = rootLayout.findViewById(R.id.text_countdown);
        LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        addContentView(rootLayout, vlp);

        handler = new Handler();

        // The countdown is hidden and its background removed until loadStartImage succeeds, which
        // makes both visible again.
        countdownView.setOnTimerDownListener(this);
        countdownView.setVisibility(View.GONE);
        countdownBackground.setBackgroundResource(0);


        //开启插件
        try {
            // Any exception from this call is caught and logged, so startup goes on without it.
            d.a.e.a_2.b(this);
        } catch (Exception e) {
            Log.e(TAG, "onCreate: 加载插件出错");

        }

        /*开机画面载入完毕--*/

        //设置EvenChannel的消息处理，此处用于获取未读条数。只在未读条数有效或者改变的时候才发送
        new d.a.d.a.f_2(f(), TOTAL_UNREAD_COUNT).a(new d.a.d.a.f_2.d_2() {
            @Override
            public void onListen(Object arguments, d.a.d.a.f_2.b_2 events) {
                // The sink is only kept here; until a listener attaches, code that sends unread
                // counts logs "eventSink is null" and skips the send.
                totalUnreadSink = events;
            }

            @Override
            public void onCancel(Object arguments) {
                Log.i(TAG, "EventChannel total onCancel: ");
            }
        });

        //设置EvenChannel的消息处理，此处为打开新闻 回调
        new d.a.d.a.f_2(f(), EVENT_NEWS).a(new d.a.d.a.f_2.d_2() {
            @Override
            public void onListen(Object arguments, d.a.d.a.f_2.b_2 events) {
                // notifyNewsReady only logs; pending push news is not flushed here and waits for a
                // "news" call with action "checkNews".
                newsSink = events;
                notifyNewsReady(newsSink);
            }

            @Override
            public void onCancel(Object arguments) {
                Log.i(TAG, "EventChannel news onCancel: ");
            }
        });
//支付 回调
        new d.a.d.a.f_2(f(), EVENT_PAY).a(new d.a.d.a.f_2.d_2() {
            @Override
            public void onListen(Object arguments, d.a.d.a.f_2.b_2 events) {
                // Read by onResume to report a WeChat payment outcome; if it is null at that point
                // the outcome is not sent.
                paySink = events;
            }

            @Override
            public void onCancel(Object arguments) {
                Log.i(TAG, "EventChannel pay onCancel: ");
            }
        });

        //方法调度器
        m activityChannel = new m(f(), ACTIVITY_CHANNEL);
        //设置方法调用回调
        activityChannel.a(new m.c_2() {
            // Dispatches on methodCall.a through one if-else chain. Most branches call result.a at
            // once; share, third-party login, AliPay, XConnect, app_product and app_get_video_img
            // call it later from callbacks; unknown names get result.a().
            @Override
            public void onMethodCall(l methodCall, final m.d_2 result) {
                if (methodCall.a.equals(SHOW_START_IMAGE)) {
                    // The argument must be a Map; its "city" value, possibly null, is passed on to
                    // the start-image request.
                    final String city = (String) ((Map) methodCall.b).get("city");
                    // Fallback: hides the overlay after 10200 ms even if the countdown never
                    // reaches onTimerDown, so the splash cannot stay up forever.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rootLayout.setVisibility(View.GONE);
                        }
                    }, 10200);
                    // The reply is sent before the image has loaded; the image and the 6000 ms
                    // countdown start on the UI thread, and loadStartImage later shortens or
                    // resets the time.
                    result.a(SUCCESS_CODE);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ImageView start_image = rootLayout.findViewById(R.id.img_logo);
                            if (start_image != null) {
                                //加载启动图片
                                loadStartImage(start_image, city);
                            }
                            //开始计时
                            Log.i("MYINFO", "计时开始");
                            countdownView.setTimes(6000);
                            countdownView.startCountdown();


                        }
                    });
                } else if (methodCall.a.equals(HIDE_START_IMAGE)) {
                    // Hides the overlay at once; the delayed hide set up by showStartIMage still
                    // runs later and finds it already GONE.
                    rootLayout.setVisibility(View.GONE);
                    result.a(SUCCESS_CODE);
                } else if (methodCall.a.equals(SWITCH_VIEW)) {
                    // The index from methodCall.a() is passed straight to switchView, and success
                    // is returned whatever that does.
                    int index = methodCall.a();
                    switchView(index);
                    result.a(SUCCESS_CODE);
                } else if (methodCall.a.equals(TOAST_METHOD)) {
                    String message = methodCall.a();
                    showToast(message);
                    result.a(SUCCESS_CODE);
                } else if (methodCall.a.equals(LOG_METHOD)) {
                    // Logs the argument under the "flutter" tag; the "" + prefix turns a null
                    // argument into the text "null" instead of throwing.
                    Log.i("flutter", "" + methodCall.a());
                    result.a(SUCCESS_CODE);
                } else if (methodCall.a.equals(SHOW_LOG)) {
                    LogViewUtil.show(MainActivity.this, MainActivity.this);
                    result.a(SUCCESS_CODE);
                } else if (methodCall.a.equals(HIDE_LOG)) {
                    LogViewUtil.hide(MainActivity.this, MainActivity.this);
                    result.a(SUCCESS_CODE);
                } else if (methodCall.a.equals(SHARE_APP)) {

                    // action "url" shares a web link with the caller's title, content, url and
                    // image; action "img" shares the image at img, with content in the title
                    // parameter. action must not be null, and any other action sends no reply.
                    MainActivity.this.shareResult = result;
                    Map argMap = (Map) methodCall.b;
                    String title = (String) argMap.get("title");
                    String content = (String) argMap.get("content");
                    String share_media = (String) argMap.get("share_media");
                    String share_url = (String) argMap.get("share_url");
                    String img = (String) argMap.get("img");
                    String action = (String) argMap.get("action");
                    if (action.equals("url")) {
                        shareUrl(share_media, img, title, content, share_url, result);
                    } else if (action.equals("img")) {
                        shareImage(MainActivity.this, content, img, share_media, result);
                    }

                } else if (methodCall.a.equals(LOGIN_OTHER)) {
                    Map argMap = (Map) methodCall.b;
                    Log.i("Log", "onMethodCall: 第三方登陆" + argMap);

                    // 第三方登陆
                    authListener = new UMAuthListener() {
                        @Override
                        public void onStart(com.umeng.socialize.c.d_2 share_media) {
                            Log.i(TAG, "onStart: 授权开始");
                        }

                        @Override
                        public void onComplete(com.umeng.socialize.c.d_2 platform, int action, Map<String, String> data) {
                            Log.i(TAG, "登陆成功了");
                            data.put("login_result", "success");
                            result.a(data);
                        }

                        @Override
                        public void onError(com.umeng.socialize.c.d_2 platform, int action, Throwable t) {
                            Log.i(TAG, "onError: 授权登陆失败");
                            HashMap<String, String> data = new HashMap<>();
                            data.put("login_result", "error");
                            result.a(data);

                        }

                        @Override
                        public void onCancel(com.umeng.socialize.c.d_2 platform, int action) {
                            Log.i(TAG, "onCancel: 登陆取消");
                            HashMap<String, String> data = new HashMap<>();
                            data.put("login_result", "cancel");
                            result.a(data);

                        }
                    };

                    //指定方式登陆
                    com.umeng.socialize.c.d_2 loginWay = com.umeng.socialize.c.d_2.WEIXIN;
                    // login_type must not be null, since switching on a null String throws; a
                    // value not listed, such as "twitter", keeps the WEIXIN default.
                    switch ((String) argMap.get("login_type")) {
                        case "weiChat":
                            loginWay = com.umeng.socialize.c.d_2.WEIXIN;
                            break;
                        case "QQ":
                            loginWay = com.umeng.socialize.c.d_2.QQ;
                            Log.i(TAG, "Log: 登陆方式QQ");
                            break;
                        case "facebook":
                            loginWay = com.umeng.socialize.c.d_2.FACEBOOK;
                            break;
                        case "whatsapp":
                            loginWay = com.umeng.socialize.c.d_2.WHATSAPP;
                            break;
                    }
                    //开始授权登陆
                    UMShareAPI.get(MainActivity.this).getPlatformInfo(MainActivity.this, loginWay, authListener);
                } else if (methodCall.a.equals(IM_CHANNEL)) {
                    // type must be present, since the switch below throws on null. The IM account
                    // and token are written to AppConfig only when they are given, so a missing
                    // key keeps the value stored before, and both are saved before any login
                    // starts.
                    Map argMap = (Map) methodCall.b;
                    String type = (String) argMap.get("type");
                    String im_token = (String) argMap.get("imToken");
                    String im_appKey = (String) argMap.get("imAppKey");
                    String im_account = (String) argMap.get("imAccount");
                    String session_id = (String) argMap.get("sessionId");
                    String webTitle = (String) argMap.get("title");

                    //保存网易云信配置
                    if (im_account != null)
                        AppConfig.imAccount = im_account;
                    if (im_token != null)
                        AppConfig.imToken = im_token;
                    AppConfig.savePreferences(getActivity());

                    PrefHelper prefs = new PrefHelper(getActivity());

                    //保存标题
                    prefs.set("im_title", webTitle);
                    prefs.apply();

                    HashMap<String, String> data = new HashMap<>();
                    // "login" logs in and observes messages; "contact" logs in if needed and opens
                    // a chat with session_id; "exit" disables notifications, logs out and clears
                    // the account only when one is set.
                    switch (type) {
                        case "login":
                            loginIm(im_account, im_token);
                            break;
                        case "contact":
                            loginAndOpenChat(im_account, im_token, session_id, "");
                            break;
                        case "is_login":
                            //判断是否登陆了云信
                            data.put("is_login", (NimUIKit.getAccount() != null) ? "1" : "0");
                            break;
                        case "conversation_list":
                            Log.i(TAG, "onMethodCall: 获取最近会话列表");
                            Intent intent = new Intent(getActivity(), ConsultationRecordNewActivity.class);
                            startActivity(intent);
                            // 无break，继续附带总未读数
                        case "total_unread_count":
                            data.put("total_unread_count", "" + NIMClient.getService(MsgService.class).getTotalUnreadCount());
                            break;
                        //清除缓存消息通知角标小红点
                        case "clear_all_unread_count":
                            NIMClient.getService(MsgService.class).clearAllUnreadCount();
                            break;
                        case "exit":
                            //登出云信服务
                            if (NimUIKit.getAccount() != null) {
                                Log.i(TAG, "网易im: exit");

                                //取消云信通知栏提示
                                NIMClient.toggleNotification(false);
                                //退出云信登陆
                                NimUIKit.logout();
                                //清除账号
                                NimUIKit.setAccount(null);
                            }
                            break;
                        default:
                            break;
                    }
                    // Every type, including one that matches no case, gets action "success", e.g.
                    // "is_login" while logged in gives {is_login:"1", action:"success"}.
                    data.put("action", "success");

                    result.a(data);


                } else if (methodCall.a.equals(TELL_METHOD)) {
                    Map argMap = (Map) methodCall.b;
                    String tell = (String) argMap.get("tel");
                    // A null or empty "tel" shows the tel_error text instead of dialing; the reply
                    // is 0 in both cases.
                    if (tell != null && tell.length() > 0) {
                        dialPhone(tell);
                    } else {
                        showToast(getResources().getString(R.string.tel_error));
                    }

                    result.a(0);
                } else if (methodCall.a.equals(SWIPE_LANGUAGE)) {
                    Map argMap = (Map) methodCall.b;
                    String language = (String) argMap.get("language");
                    // The language is applied to this activity and stored; the reply does not wait
                    // for any view to refresh.
                    changeLanguage(language);
                    result.a(0);
                } else if (methodCall.a.equals(IMAGE_UTIL_CHANNEL)) {
                    // Image actions work on the file at "path". compression replies with outpath,
                    // which is missing if compression threw; info replies with width and height as
                    // strings; unknown actions get result.a().
                    Map argMap = (Map) methodCall.b;
                    String imageAction = (String) argMap.get("action");
                    String imageSaveType = (String) argMap.get("save_type");
                    String imagePath = (String) argMap.get("path");
                    HashMap<String, String> data = new HashMap<>();
                    if (imageAction.equals("compression")) {
                        String outPath = null;
                        try {
                            outPath = ImageUtil.compressImage(MainActivity.this, imagePath);
                            data.put("outpath", outPath);
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast(e.toString());
                        }
                        result.a(data);
                    } else if (imageAction.equals("info")) {
                        BitmapFactory.Options info = ImageUtil.getBitmapOptions(imagePath);
                        data.put("width", "" + info.outWidth);
                        data.put("height", "" + info.outHeight);
                        result.a(data);
                    } else if (imageAction.equals("rotate")) {
                        String bRotateAngle = (String) argMap.get("rotate");
                        Bitmap bitmap = ImageUtil.decodeFile(imagePath);
                        int rotateAngle = ParseUtil.parseInt(bRotateAngle);
                        Bitmap out = ImageUtil.rotate(bitmap, rotateAngle);
                        // The output name appends to the full input path, e.g. "/s/a.png" becomes
                        // "/s/a.png_r.jpg", saved at quality 90.
                        String outPath = imagePath + "_r.jpg";
                        ImageUtil.saveBitmap(out, 90, outPath);
                        data.put("outpath", outPath);
                        result.a(data);
                    } else if (imageAction.equals("clip")) {
                        String bRotateAngle = (String) argMap.get("rotate");
                        String bx = (String) argMap.get("x");
                        String by = (String) argMap.get("y");
                        String bwidth = (String) argMap.get("width");
                        String bheight = (String) argMap.get("height");
                        int x = ParseUtil.parseInt(bx);
                        int y = ParseUtil.parseInt(by);
                        int width = ParseUtil.parseInt(bwidth);
                        int height = ParseUtil.parseInt(bheight);

                        Bitmap bitmap = ImageUtil.decodeFile(imagePath);
                        Bitmap out = ImageUtil.clip(bitmap, x, y, width, height);
                        // Cropped output goes next to the input, e.g. "/s/a.png" to "/s/a.png.jpg"
                        // at quality 80; the "rotate" value read above does not change this
                        // output.
                        String outPath = imagePath + ".jpg";
                        ImageUtil.saveBitmap(out, 80, outPath);
                        data.put("outpath", outPath);
                        result.a(data);
                    } else if (imageAction.equals("rotateAndClip")) {
                        String bRotateAngle = (String) argMap.get("rotate");
                        String bx = (String) argMap.get("x");
                        String by = (String) argMap.get("y");
                        String bwidth = (String) argMap.get("width");
                        String bheight = (String) argMap.get("height");
                        int x = ParseUtil.parseInt(bx);
                        int y = ParseUtil.parseInt(by);
                        int width = ParseUtil.parseInt(bwidth);
                        int height = ParseUtil.parseInt(bheight);

                        Bitmap bitmap = ImageUtil.decodeFile(imagePath);
                        Bitmap rotate = ImageUtil.rotate(bitmap, ParseUtil.parseInt(bRotateAngle));
                        // The rotated bitmap is also saved on its own, e.g. "/s/a.jpg" with rotate
                        // "90" writes "/s/a.jpg_roate90.jpg", before the crop is taken from the
                        // rotated image and written to "/s/a.jpg.jpg".
                        ImageUtil.saveBitmap(rotate, 80, imagePath + "_roate" + bRotateAngle + ".jpg");

                        Bitmap out = ImageUtil.clip(rotate, x, y, width, height);
                        String outPath = imagePath + ".jpg";
                        ImageUtil.saveBitmap(out, 80, outPath);
                        data.put("outpath", outPath);
                        result.a(data);
                    } else {
                        result.a();
                    }

                } else if (methodCall.a.equals(DOWNLOAD_APK)) {
                    //下载并安装应用
                    Map argMap = (Map) methodCall.b;
                    String info = (String) argMap.get("info");
                    String url = (String) argMap.get("url");
                    // isForceUpdate is false here, so cancelling only closes the dialog; the reply
                    // 0 is sent before the user chooses.
                    showUpdateDialog(info, url, false);
                    result.a(0);
                } else if (methodCall.a.equals(ALI_PAY)) {
                    Map argMap = (Map) methodCall.b;
                    String orderinfo = (String) argMap.get("orderinfo");
                    AliPayHelper aliPay = new AliPayHelper(MainActivity.this, orderinfo);
                    // The AliPay result comes back through this callback: 1 on success, 0 on
                    // failure.
                    aliPay.setCallback(new AliPayHelper.PayCallback() {
                        @Override
                        public void onSuccess() {
                            result.a(1);
                        }

                        @Override
                        public void onFailure() {
                            result.a(0);
                        }
                    });
                    aliPay.start();
                } else if (methodCall.a.equals(WX_PAY)) {
                    Map argMap = (Map) methodCall.b;
                    String orderinfo = (String) argMap.get("orderinfo");
                    String appid = (String) argMap.get("appid");
                    String partnerid = (String) argMap.get("partnerid");
                    String prepayid = (String) argMap.get("prepayid");
                    String timerstamp = (String) argMap.get("timerstamp");
                    String sign = (String) argMap.get("sign");
                    String pack = (String) argMap.get("pack");
                    String noncestr = (String) argMap.get("noncestr");
                    WxPayHelper wxPayHelper = new WxPayHelper(MainActivity.this, appid);
                    wxPayHelper.pay(appid, partnerid, prepayid, timerstamp, sign, pack, noncestr);
                    // 0 is returned as soon as the pay request has been handed off; the outcome
                    // reaches the caller separately, when onResume sends a paytype "wechat" map on
                    // paySink.
                    result.a(0);
                } else if (methodCall.a.equals(NEWS_CHANNEL)) {
                    Map argMap = (Map) methodCall.b;
                    String action = (String) argMap.get("action");
                    if (action != null) {
                        if (action.equals("checkNews")) {
                            checkNewsAction();
                        } else if (action.equals("testNews")) {
                            sendTestNews();
                        }
                    }
                    // The reply is the argument map itself, sent after checkNews or testNews has
                    // run.
                    result.a(argMap);
                } else if (methodCall.a.equals(JPUSH_CHANNEL)) {
                    Map argMap = (Map) methodCall.b;
                    String action = (String) argMap.get("action");
                    // Sets an alias only when action is "alias"; any other action still gets 0.
                    if (action != null && action.equals("alias")) {
                        String alias = (String) argMap.get("alias");
                        setJpushAlias(alias);
                    }
                    result.a(0);
                } else if (methodCall.a.equals(XCONNECT_CHANNEL)) {
                    Map argMap = (Map) methodCall.b;
                    String url = (String) argMap.get("url");
                    String method = (String) argMap.get("method");
// Post请求
                    HttpRequest POST = new HttpRequest(url, new HttpRequest.Callback() {
                        @Override
                        public void onResponse(String response) {
                            result.a(response);

                        }
                    });
                    // Every argument except url, method and null values becomes a POST field, e.g.
                    // {url:u, method:"get", id:"7", q:null} posts only id=7; the values must be
                    // Strings, or the cast when reading them throws.
                    for (Map.Entry<String, String> entry : ((Set<Map.Entry>) argMap.entrySet())) {
                        String k = entry.getKey();
                        String v = entry.getValue();
                        if (v == null)
                            continue;

                        if (k.equals("url"))
                            continue;
                        else if (k.equals("method"))
                            continue;
                        else
                            POST.addPost(k, v);
                    }
                    POST.start();
                } else if (methodCall.a.equals(START_APP_SERVICE)) {
                    Map argMap = (Map) methodCall.b;
                    // Only the exact string "true" starts the service; any other value, or a
                    // missing key, stops it.
                    if ("true".equals(argMap.get("is_start"))) {// 开启
                        startAppService();
                    } else {
                        stopAppService();
                    }
                    result.a(0);
                } else if (methodCall.a.equals(APP_INTENT)) {
                    Intent intent = getIntent();
                    Uri dataUri = intent.getData();
                    Bundle bundle = intent.getExtras();
                    HashMap<String, String> data = new HashMap<>();
                    // Every extra is copied as text: the JPush notification id is read as an int
                    // and the connection-change flag as a boolean; other keys go through
                    // getString, which gives null for extras that are not Strings.
                    if (bundle != null) {
                        for (String key : bundle.keySet()) {
                            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                                int notificationId = bundle.getInt(key);
                                data.put(key, notificationId + "");
                            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                                boolean connectionChange = bundle.getBoolean(key);
                                data.put(key, connectionChange + "");
                            } else {
                                data.put(key, bundle.getString(key));
                            }
                        }
                    }

                    // With a data URI the reply also has action "intent" and the URI's parts; the
                    // port is stored under the key "post" and is "-1" when the URI has none.
                    if (dataUri != null) {
                        String name = dataUri.getQueryParameter("name");
                        String scheme = dataUri.getScheme();
                        String host = dataUri.getHost();
                        String port = dataUri.getPort() + "";
                        String path = dataUri.getPath();
                        String query = dataUri.getQuery();
                        try {
                            data.put("action", "intent");
                            data.put("name", name);
                            data.put("scheme", dataUri.getScheme());
                            data.put("host", dataUri.getHost());
                            data.put("post", port);
                            data.put("path", path);
                            data.put("query", query);
                            result.a(data);
                        } catch (Exception e) {
                            result.a(data);
                            e.printStackTrace();
                            Log.e(TAG, "openIntent: " + e.toString());
                        }
                        Log.i("Log", String.format("收到intent： name=%s,scheme=%s,host=%s,post=%s,path=%s,query=%s",
                                name, scheme, host, port, path, query));

                        // The intent is cleared on both paths, so a second app_intent call gets an
                        // empty map.
                        setIntent(new Intent());

                    } else {
                        result.a(data);
                        setIntent(new Intent());
                    }

                } else if (methodCall.a.equals(EX_CALL)) {
                    Map argMap = (Map) methodCall.b;
                    String action = (String) argMap.get("action");
                    String callArgs = (String) argMap.get("args");
                    //处理 同步rpc
                    String exCall = handleExCall(action, callArgs);
                    result.a(exCall);
                } else if (methodCall.a.equals(APP_PRODUCT)) {
                    Map argMap = (Map) methodCall.b;
                    String url = (String) argMap.get("url");
                    String name = (String) argMap.get("name");
                    String shareUrl = (String) argMap.get("share_url");
                    String companyAccount = (String) argMap.get("company_account");
                    String companyId = (String) argMap.get("company_id");
                    String mainImg = (String) argMap.get("main_img");

                    // The caller's result is kept in productResult until onActivityResult, which
                    // replies with the product page's outcome; the intent is cleared so old extras
                    // are not reread.
                    Intent intent = new Intent(getActivity(), ProductInfoActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("name", name);
                    intent.putExtra("share_url", shareUrl);
                    intent.putExtra("company_account", companyAccount);
                    intent.putExtra("company_id", companyId);
                    intent.putExtra("main_img", mainImg);
                    productResult = result;
                    startActivityForResult(intent, PRODUCT_REQUEST_CODE);
                    setIntent(new Intent());
                } else if (methodCall.a.equals(APP_GET_VIDEO_IMG)) {
                    Map argMap = (Map) methodCall.b;
                    String url = (String) argMap.get("url");

                    // The thumbnail reply arrives later from fetchVideoImage's callback, with type
                    // "success" or "error".
                    fetchVideoImage(url, result);
                } else if (methodCall.a.equals(WEB_VIEW_ACTIVITY)) {
                    Map argMap = (Map) methodCall.b;
                    //跳转到VRWebViewActivity
                    Intent intent = new Intent(appContext, VRWebViewActivity.class);
                    // NEW_TASK is needed because appContext may no longer be an Activity after
                    // changeLanguage; CLEAR_TOP brings back an existing VRWebViewActivity instance
                    // in that task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("title", (String) argMap.get("title"));
                    intent.putExtra("url", (String) argMap.get("url"));
                    appContext.startActivity(intent);
                    result.a(SUCCESS_CODE);
                } else {
                    // Unmatched call names reach here and get result.a() with no arguments.
                    result.a();
                }
            }
        });


        //处理跳转消息传递
        Intent intent = getIntent();
        // The launch intent is handled only when it carries a data URI or extras, covering
        // launches from an IM notification or a push message.
        if (intent.getData() != null || intent.getExtras() != null) {
            handleIntent(intent);
        }
    }


    @Override
    protected void onDestroy() {
        // handler is cleared first so that a popup runnable the message observer posts afterwards
        // is skipped; the three IM observers are then unregistered by passing false.
        handler = null;
        newsSent = false;
        //注销即时通讯观察者
        if (imMessageObserver != null) {
            NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(imMessageObserver, false);
        }
        if (imStatusObserver != null) {
            NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(imStatusObserver, false);
        }
        if (chatStatusObserver != null) {
            NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(chatStatusObserver, false);
        }

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent runs before handleIntent, because handlePushExtras may replace or clear the
        // current intent and later app_intent or checkNews calls read getIntent().
        super.onNewIntent(intent);
        AppLogger.log(TAG, "onNewIntent");
        //从后台重新来到页面，比如JPush 点击时会走到这里
        setIntent(intent);
        //处理jpush
        handleIntent(intent);
    }


    /**
     * Written by the HttpConnect callback in handleExCall; the JSON that handleExCall returns does
     * not include it.
     */
    String responseText;

    /**
     * On O and later startForegroundService is required to start a service from here; Android then
     * expects AppService to call startForeground within a few seconds.
     */
    public void startAppService() {
        Intent intent = new Intent(this, AppService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    public void stopAppService() {
        Intent intent = new Intent(this, AppService.class);
        stopService(intent);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // MobclickAgent onPause and onResume are called in matching lifecycle methods so the
        // analytics sessions pair up.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // An error log cached on disk is read, queued for upload and the file deleted right away,
        // so it is not read twice.
        if (hasCacheFile()) {
            String log = readCacheFile();
            uploadErrorLog(log);
            deleteCacheFile();
        }
        MobclickAgent.onResume(this);

        // A positive AppConfig.lastSyncTime marks a WeChat payment waiting to be reported;
        // launchCount 0 counts as success. Example: lastSyncTime 1700, launchCount 0 and paySink
        // set send {paytype:"wechat", paytime:"1700", code:"0"}.
        if (AppConfig.lastSyncTime > 0) {//跳转支付
            if (AppConfig.launchCount == 0) {//成功
                if (paySink != null) {
                    HashMap<String, String> data = new HashMap<>();
                    data.put("paytype", "wechat");
                    data.put("paytime", AppConfig.lastSyncTime + "");
                    data.put("code", AppConfig.launchCount + "");

                    AppConfig.lastSyncTime = 0;

                    paySink.a(data);

                }
            } else {// 失败
                Log.i(TAG, "onResume: WxPayCode = " + AppConfig.launchCount);
            }

            // Reset in every case, including failure or a null paySink, so each payment is handled
            // by at most one onResume.
            AppConfig.lastSyncTime = 0;
        }

    }

    /**
     * Stores the url under launch_image, the key that loadLaunchImage reads.
     */
    private void saveLaunchImage(String url) {
        PrefHelper prefs = new PrefHelper(this);
        prefs.put("launch_image", url);
    }


    /**
     * 拨打电话
     */
    public void dialPhone(String tel) {
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // needed; the tel: scheme is required for the dialer to take the number.
        Intent dialIntent = new Intent(Intent.ACTION_DIAL);
        dialIntent.setData(Uri.parse("tel:" + tel));
        startActivity(dialIntent);
    }

    public void installApk(String apkUrl) {
        // The download and install are handled by ApkDownloader, started from this activity.
        ApkDownloader downloader = new ApkDownloader(getActivity());
        downloader.install(getActivity(), apkUrl);
    }

    /**
     * Each call increments sequence before use, so every alias request carries a new number, e.g.
     * the first call uses 1 and the second 2; the same number goes to PushManager and to the final
     * b.b.a.c.i_2.b call.
     */
    public void setJpushAlias(String alias) {
        Log.i(TAG, "jpush_setAlias: 极光推送 设置Alias" + alias + " isRun=" + (!b.b.a.c.i_2.i(appContext)));
        b.b.a.c.i_2.m(MainActivity.this);

        PushManager.PushMessage msg = new PushManager.PushMessage();
        msg.action = 2;
        sequence++;
        msg.alias = alias;
        msg.isAlias = true;
        PushManager.getInstance().send(MainActivity.this, sequence, msg);

        b.b.a.c.i_2.b(appContext, sequence, alias);
    }

    /**
     * Starts at 0 and only increases, through setJpushAlias.
     */
    int sequence = 0;

    void deleteCacheFile() {
        // The path is built from BaseApplication.cacheDir and cacheFileName, the same file that
        // hasCacheFile and readCacheFile use; the boolean delete() returns is ignored.
        File cacheFile = new File(BaseApplication.cacheDir, BaseApplication.cacheFileName);
        try {
            cacheFile.delete();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    boolean hasCacheFile() {
        File cacheFile = new File(BaseApplication.cacheDir, BaseApplication.cacheFileName);
        // isFile is false both when the file is missing and when the path is a directory, so
        // onResume skips the upload in either case.
        return cacheFile.isFile();
    }

    int requestCounter = 0;

    //已注册的即时通讯观察者，再次注册前先注销
    Observer<List<IMMessage>> imMessageObserver;
    /**
     * The status observers are kept so loginIm and loginAndOpenChat can remove the previous one
     * before registering again, and onDestroy can remove both.
     */
    Observer<StatusCode> imStatusObserver;
    Observer<StatusCode> chatStatusObserver;


    /**
     * 观察IM消息
     */
    //接受到消息时提醒
    void observeIMMessages() {
        final Observer<List<IMMessage>> incomingMessageObserver = new Observer<List<IMMessage>>() {
            @Override
            public void onEvent(List<IMMessage> imMessages) {
                // Despite the name, lastMessage ends up as the first message in the batch, because
                // the second loop breaks after one pass.
                for (IMMessage msg : imMessages) {
                    Log.i(TAG, "onEvent: 收到消息" + msg.getFromNick() + " " + msg.getContent());
                }
                Log.i(TAG, "onEvent: app状态：" + isAppInForeground(MainActivity.this));
                IMMessage lastMessage = null;
                for (IMMessage msg : imMessages) {
                    lastMessage = msg;
                    break;
                }
                // The popup is posted only while an IM account is set, the handler exists and the
                // activity is alive; after 100 ms the runnable checks the foreground state again,
                // so a batch that arrives in the background shows nothing.
                if (NimUIKit.getAccount() != null && lastMessage != null && handler != null && !isFinishing() && !isDestroyed()) {
                    final IMMessage finalLastMessage = lastMessage;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isAppInForeground(MainActivity.this)) {
                                showMessagePopup(finalLastMessage);
                            }
                        }
                    }, 100);
                }

                // The badge count is the total unread count, raised to 1 when that is 0 so an
                // arriving message still shows a badge; MyService is then started, and a failure
                // to start it is caught and logged.
                MyService.badgeCount = NIMClient.getService(MsgService.class).getTotalUnreadCount();
                if (MyService.badgeCount == 0) {
                    Log.i(TAG, "onEvent: 收到消息数为0");
                    MyService.badgeCount = 1;
                } else
                    Log.i(TAG, "onEvent: 收到消息");


                //显示角标
                Intent badgeIntent = new Intent(MainActivity.this, MyService.class);
                try {
                    startService(badgeIntent);//启动服务

                } catch (Exception e) {
                    Log.i("flutter", "服务启动失败" + e.getMessage());
                }
            }
        };
        //第二个参数，如果为ture增加监听，为false时注销监听
        if (imMessageObserver != null) {
            NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(imMessageObserver, false);
        }
        imMessageObserver = incomingMessageObserver;
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingMessageObserver, true);
    }

    /**
     * 登陆im
     */

    public void loginIm(String account, String token) {


        Log.i(TAG, "loginIM: 登陆网易云信：" + account);

        // Login is asynchronous. On success the message observer is registered and the unread
        // count is sent, but only when it is not 0 and totalUnreadSink is set; the status observer
        // and notifications below are set up at once, without waiting for the login.
        NimUIKit.login(new LoginInfo(account, token), new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo loginInfo) {
                Log.i(TAG, "onSuccess: 网易云信登陆成功" + loginInfo.getAccount());
                //观察即时通讯消息状态
                observeIMMessages();


                HashMap<String, String> data = new HashMap<>();
                //登陆成功时发送未读消息数
                int total_unread_count = NIMClient.getService(MsgService.class).getTotalUnreadCount();
                data.put("total_unread_count", total_unread_count + "");
                Log.i(TAG, "onEvent: total_unread_count");
                if (total_unread_count != 0) {
                    if (totalUnreadSink != null) {
                        totalUnreadSink.a(data);
                    } else {
                        Log.i(TAG, "onEvent: eventSink is null");
                    }
                }

                imLoggedIn = true;
            }

            @Override
            public void onFailed(int code) {
                Log.i(TAG, "onFailed: 网易云信登陆失败" + code);

                imLoggedIn = false;
            }

            @Override
            public void onException(Throwable throwable) {
                Log.i(TAG, "onException: 网易云信登陆出错" + throwable);
                imLoggedIn = false;
            }
        });

        if (imStatusObserver != null) {
            NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(imStatusObserver, false);
        }
        // Any status for which wontAutoLogin is true, such as being kicked offline, shows a toast
        // and marks imLoggedIn false; the previous observer was removed just above.
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(imStatusObserver = new Observer<StatusCode>() {
            @Override
            public void onEvent(StatusCode status) {
                if (status.wontAutoLogin()) {
                    //踢下线处理
                    showToast("im连接出错");
                    Log.i(TAG, "onEvent: 网易云信连接出错");
                    imLoggedIn = false;
                }
            }
        }, true);


//开启云信通知提示
        NIMClient.toggleNotification(true);
    }


    /**
     * 处理云信通知栏点击带来的消息
     */
    private void handleNotificationIntent(Intent intent) {
        // A missing data URI is only logged; the check that matters is the NIM notify-content
        // extra below.
        if (intent.getData() == null) {
            Log.i(TAG, "intent data is null");
        }

        ArrayList<Serializable> messages = (ArrayList<Serializable>)
                intent.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
        if (messages == null) {
            return;
        }
        // Each message in the extra must be an IMMessage; for each, loginAndOpenChat runs with the
        // stored credentials, so a list of two opens two chats one after the other.
        for (int i = 0; i < messages.size(); i++) {
            IMMessage imMessage = (IMMessage) messages.get(i);


            loginAndOpenChat(AppConfig.imAccount, AppConfig.imToken, imMessage.getSessionId(), "");
        }
    }

    /**
     * 打开会话窗口
     */
    public void openChatSession(String account, String sessionID) {
        // Callers pass the session id as the first argument, so account is the peer the P2P chat
        // is opened with; sessionID is not passed on. ChatAction is added to the chat's action
        // list.
        SessionCustomization customization = new SessionCustomization();

        ArrayList<BaseAction> actions = new ArrayList<>();
        actions.add(new ChatAction());
        customization.actions = actions;

        if (NimUIKit.getAccount() != null) {
            Log.i(TAG, "网易云信 打开聊天窗口");
            NimUIKit.startChatting(MainActivity.this, account, SessionTypeEnum.P2P, customization, null);
        } else {
            showToast("未登陆聊天室");
        }
    }

    /**
     * 分享图片
     */

    public static void shareImage(Context context, String title, String path, String share_media, final m.d_2 result) {
        com.umeng.socialize.media.f_2 image;
        // 判断是网络图片还是本地图片
        if (path.startsWith("http://") || path.startsWith("https://")) {
            image = new com.umeng.socialize.media.f_2(context, path);
        } else {
            image = new com.umeng.socialize.media.f_2(context, new File(path));
        }
        // An unmatched share_media value, such as "twitter", keeps QQ; share_media must not be
        // null.
        com.umeng.socialize.c.d_2 share_media_type = com.umeng.socialize.c.d_2.QQ;
// 分享平台
        if (share_media.equals("QQ")) {
            share_media_type = com.umeng.socialize.c.d_2.QQ;
        } else if (share_media.equals("weiChat")) {
            share_media_type = com.umeng.socialize.c.d_2.WEIXIN;
        } else if (share_media.equals("weiChatCircle")) {
            share_media_type = com.umeng.socialize.c.d_2.WEIXIN_CIRCLE;
        } else if (share_media.equals("facebook")) {
            share_media_type = com.umeng.socialize.c.d_2.FACEBOOK;
        } else if (share_media.equals("whatsapp")) {
            share_media_type = com.umeng.socialize.c.d_2.WHATSAPP;
        }
        // The result gets 1 on success, -1 on error and 0 on cancel.
        new ShareAction((Activity) context).setPlatform(share_media_type).withMedia(image).setCallback(new UMShareListener() {
            @Override
            public void onStart(com.umeng.socialize.c.d_2 platform) {
                Log.i(TAG, "onStart: 分享开始");
            }

            @Override
            public void onResult(com.umeng.socialize.c.d_2 platform) {
                {
                    Log.i(TAG, "onResult: 分享成功");
                    result.a(SUCCESS_CODE);
                }
            }

            @Override
            public void onError(com.umeng.socialize.c.d_2 platform, Throwable t) {
                if (t != null) {
                    Log.d("throw", "throw:" + t.getMessage());
                }
                result.a(-1);


            }

            @Override
            public void onCancel(com.umeng.socialize.c.d_2 platform) {
                Log.i(TAG, "onCancel: 分享取消");
                result.a(0);
            }
        }).share();
        return;
    }

    /**
     * 向dart发送消息
     */
    void sendPluginParams(final String url, final String params) {
        // Each call registers a new handler under PLUGIN_CHANNEL; the url and params are sent only
        // when a listener attaches and onListen runs, not at the time of the call.
        final d.a.d.a.f_2 eventChannel = new d.a.d.a.f_2(f(), PLUGIN_CHANNEL);
        eventChannel.a(new d.a.d.a.f_2.d_2() {
            @Override
            public void onListen(Object arguments, d.a.d.a.f_2.b_2 events) {
                final HashMap<String, String> data = new HashMap<>();
                data.put("url", url);
                data.put("params", params);
                events.a(data);
            }

            @Override
            public void onCancel(Object arguments) {

            }
        });
    }

    /**
     * 以通知栏形式显示收到的消息
     */
    void showMessageNotification(IMMessage msg) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent clickIntent = new Intent(getApplicationContext(), NotificationClickReceiver.class);
        // The id is seconds since the epoch, so two messages in the same second share an id and
        // the second notification replaces the first; it is also the broadcast's request code,
        // which keeps each PendingIntent apart.
        int notifyId = (int) (System.currentTimeMillis() / 1000L);
        PendingIntent clickPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), notifyId, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent.getActivity(this, 0, new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), channelId)
                .setContentTitle(msg.getFromNick())
                .setContentText(msg.getContent())
                .setSmallIcon(android.R.drawable.stat_notify_more)
                .setAutoCancel(true)
                .setDefaults(5)
                .setContentIntent(clickPendingIntent);
        // From O on, a channel must exist before posting; this one is created with minimal
        // importance, no lights or badge, and hidden on the lock screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_MIN);
            channel.enableLights(false);
            channel.setShowBadge(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            builder.setChannelId(channelId);
        }
        notificationManager.notify(notifyId, builder.build());
    }


    /**
     * 读取上次保存的错误日志文件
     */
    String readCacheFile() {
        // An IOException leaves the empty string, so onResume may upload an empty log and still
        // delete the file.
        String data = "";
        try {
            File cacheFile = new File(BaseApplication.cacheDir, BaseApplication.cacheFileName);
            data = FileUtil.readFile(cacheFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }

    public void shareUrl(String share_media, String img, String title, String content, String share_url, final m.d_2 result) {


        // Each outcome shows a toast and passes 1, -1 or 0 to the result; onError reads
        // t.getMessage(), so it relies on a non-null Throwable.
        UMShareListener shareListener = new UMShareListener() {

            /**
             * @descrip 分享开始的回调
             * @param platform 平台类型
             */
            @Override
            public void onStart(com.umeng.socialize.c.d_2 platform) {

            }

            /**
             * @descrip 分享成功的回调
             * @param platform 平台类型
             */
            @Override
            public void onResult(com.umeng.socialize.c.d_2 platform) {
                Toast.makeText(MainActivity.this, "分享成功", Toast.LENGTH_LONG).show();
                result.a(SUCCESS_CODE);
            }

            /**
             * @descrip 分享失败的回调
             * @param platform 平台类型
             * @param t 错误原因
             */
            @Override
            public void onError(com.umeng.socialize.c.d_2 platform, Throwable t) {
                Toast.makeText(MainActivity.this, "分享失败" + t.getMessage(), Toast.LENGTH_LONG).show();

                result.a(-1);
            }

            /**
             * @descrip 分享取消的回调
             * @param platform 平台类型
             */
            @Override
            public void onCancel(com.umeng.socialize.c.d_2 platform) {
                Toast.makeText(MainActivity.this, "分享已取消", Toast.LENGTH_LONG).show();
                result.a(0);
            }
        };


        // The same platform mapping as shareImage: unknown share_media values keep QQ.
        com.umeng.socialize.c.d_2 share_media_type = com.umeng.socialize.c.d_2.QQ;
// 分享平台
        if (share_media.equals("QQ")) {
            share_media_type = com.umeng.socialize.c.d_2.QQ;
        } else if (share_media.equals("weiChat")) {
            share_media_type = com.umeng.socialize.c.d_2.WEIXIN;
        } else if (share_media.equals("weiChatCircle")) {
            share_media_type = com.umeng.socialize.c.d_2.WEIXIN_CIRCLE;
        } else if (share_media.equals("facebook")) {
            share_media_type = com.umeng.socialize.c.d_2.FACEBOOK;
        } else if (share_media.equals("whatsapp")) {
            share_media_type = com.umeng.socialize.c.d_2.WHATSAPP;
        }

        // 准备参数，有些参数可以在这里统一更改。
        ShareInfo shareInfo = buildShareContent();
        // Only non-null caller values replace the defaults from buildShareContent; an empty image
        // string then falls back to the launcher icon below.
        if (share_url != null) {
            shareInfo.setUrl(share_url);
        }
        if (img != null) {
            shareInfo.setImage(img);
        }
        com.umeng.socialize.media.i_2 web = new com.umeng.socialize.media.i_2(shareInfo.getLink());
        if (TextUtils.isEmpty(shareInfo.getImage())) {
            web.a(new com.umeng.socialize.media.f_2(this, R.mipmap.ic_launcher));
        } else {
            web.a(new com.umeng.socialize.media.f_2(this, shareInfo.getImage()));
        }
        // An empty url falls back to ShareInfo's default url.
        web.b(TextUtils.isEmpty(shareInfo.getUrl()) ? shareInfo.getDefaultUrl() : shareInfo.getUrl());
        web.b(title);
        web.a(shareInfo.getContent());
        web.a(content);


        new ShareAction(this).setPlatform(share_media_type).withMedia(web).setCallback(shareListener).share();

        return;


    }

    /**
     * 同步调用，结果以JSON字符串返回
     */
    @RequiresApi(api = Build.VERSION_CODES.ECLAIR)
    public String handleExCall(String action, String argsJson) {
        //处理 同步rpc
        //定义传回的消息
        JSONObject data = new JSONObject();
        // argsJson must be valid JSON: a bad string, or a missing required key such as "action" or
        // "url", ends in the catch below with {"action":"error","catch":"JSONException",...}.
        // Commands with nothing to report return "{}".
        try {
            JSONObject args = new JSONObject(argsJson);
            switch (action) {
                case "startActivity": {
                    // "action" is required. "type", "data", "packageName", "className" and
                    // "extras" are optional, and the component is set only when both packageName
                    // and className are given.
                    String activityAction = args.getString("action");

                    Intent intent = new Intent();
                    intent.setAction(activityAction);

                    String packageName = null;
                    String className = null;
                    String type = null;
                    String url = null;

                    if (args.has("packageName")) packageName = args.getString("packageName");
                    if (args.has("className")) className = args.getString("className");
                    if (args.has("type")) type = args.getString("type");
                    if (args.has("data")) url = args.getString("data");

                    if (type != null && url != null) {
                        if (url.startsWith("file://")) {
                            File file = new File(url.substring(7));
                            Uri uri = AppInfoUtil.getFileUri(this, file);
                            intent.setDataAndType(uri, type);
                        } else {
                            intent.setDataAndType(Uri.parse(url), type);
                        }
                    } else if (type != null) {
                        intent.setType(type);
                    } else if (url != null) {
                        if (url.startsWith("file://")) {
                            File file = new File(url.substring(7));
                            Uri uri = AppInfoUtil.getFileUri(this, file);
                            intent.setData(uri);
                        } else {
                            intent.setData(Uri.parse(url));
                        }
                    }

                    if (className != null && packageName != null) {
                        intent.setClassName(packageName, className);
                    }


                    // Every extra is read with getString, so numbers and booleans arrive at the
                    // target activity as their text.
                    if (args.has("extras")) {
                        JSONObject extras = args.getJSONObject("extras");
                        Iterator<String> keys = extras.keys();
                        while (keys.hasNext()) {
                            String k = keys.next();
                            String v = extras.getString(k);
                            intent.putExtra(k, v);
                        }
                    }
                    // A launch failure does not throw out of the method; it is reported as action
                    // "error", catch "ActivityNotFoundException" or "Exception", and the message.
                    try {
                        startActivity(intent);

                    } catch (ActivityNotFoundException e) {
                        data.put("action", "error");
                        data.put("catch", "ActivityNotFoundException");
                        data.put("msg", e.getMessage());
                    } catch (Exception e) {
                        data.put("action", "error");
                        data.put("catch", "Exception");
                        data.put("msg", e.getMessage());
                    }
                    break;
                }
                case "shareImg":

                    break;
                case "runDex":

                    break;
                case "HttpConnect":
                    // "url" is required; optional "head", "post" and "get" objects add headers,
                    // form fields and query parameters. The request runs asynchronously and the
                    // returned JSON stays "{}"; the response only reaches responseText.
                    String url = args.getString("url");
                    HttpRequest httpRequest = new HttpRequest(url, new HttpRequest.Callback() {
                        @Override
                        public void onResponse(String response) {
                            responseText = response;
                        }
                    });

                    if (args.has("head")) {
                        JSONObject head = args.getJSONObject("head");
                        Iterator<String> keys = head.keys();
                        while (keys.hasNext()) {
                            String k = keys.next();
                            String v = head.getString(k);
                            httpRequest.addHeader(k, v);
                        }
                    }
                    if (args.has("post")) {
                        JSONObject post = args.getJSONObject("post");
                        Iterator<String> keys = post.keys();
                        while (keys.hasNext()) {
                            String k = keys.next();
                            String v = post.getString(k);
                            httpRequest.addPost(k, v);
                        }
                    }
                    if (args.has("get")) {
                        JSONObject get = args.getJSONObject("get");
                        Iterator<String> keys = get.keys();
                        while (keys.hasNext()) {
                            String k = keys.next();
                            String v = get.getString(k);
                            httpRequest.addGet(k, v);
                        }
                    }

                    httpRequest.start();
                    break;
                case "download":
                    break;
                case "getVideoImg":
                    // Uses a fixed test video URL and a null result, so fetchVideoImage logs the
                    // outcome without replying to anyone.
                    String testUrl = "http://cs.app-host.example/videoUpload/20200402/2c0223c4822433aef9df02bdf7870997.mp4";
                    fetchVideoImage(testUrl, null);
                    break;
                case "notificationNum":// 设置角标/通知 数目
                    // "start" adds one to the badge count and wraps to 0 on reaching 10 (e.g. 9
                    // goes to 10, then to 0) before starting MyService; "stop" resets it to 0 and
                    // stops the service.
                    String notify_action = args.getString("action");
                    Log.i(TAG, "ex_call: 测试桌面角标");
                    if (notify_action.equals("start")) {
                        MyService.badgeCount += 1;
                        if (MyService.badgeCount >= 10) {
                            MyService.badgeCount = 0;
                        }
                        Intent viewIntent = new Intent(this, MyService.class);
                        startService(viewIntent);//启动服务
                    } else if (notify_action.equals("stop")) {
                        MyService.badgeCount = 0;
                        Intent viewIntent = new Intent(this, MyService.class);
                        stopService(viewIntent);//停止服务
                    }

                    break;
                case "BadgerTest":
                    // Sets a fixed count of 20 through ShortcutBadger and through BadgeHelper;
                    // only a BadgeHelper failure is caught and logged here.
                    BadgeHelper badgeHelper = new BadgeHelper();
                    ShortcutBadger.applyCount(NimUIKit.getContext(), 20);
                    try {
                        badgeHelper.setIconBadge(NimUIKit.getContext(), null, 20);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i("flutter", "run: setIconBadgeNum 更新红点失败" + e.getMessage());
                    }
                    break;
                case "memory":
                    // memoryClass is already in megabytes; the runtime figures are bytes divided
                    // by 1024*1024, e.g. 268435456 bytes gives 256.0, and all are stored as
                    // numbers, not strings.
                    ActivityManager mActivityManager = (ActivityManager) MainActivity.this.getSystemService(ACTIVITY_SERVICE);
                    int memory = mActivityManager.getMemoryClass();
                    System.out.println("memory: " + memory);
                    data.put("memory", memory);
                    // 虚拟机试图使用的最大内存量
                    float maxMemory = (float) (Runtime.getRuntime().maxMemory() * 1.0 / (1024 * 1024));
                    // 虚拟机中堆内存总量
                    float totalMemory = (float) (Runtime.getRuntime().totalMemory() * 1.0 / (1024 * 1024));
                    // 虚拟机中空闲堆内存量
                    float freeMemory = (float) (Runtime.getRuntime().freeMemory() * 1.0 / (1024 * 1024));
                    System.out.println("maxMemory: " + maxMemory);
                    System.out.println("totalMemory: " + totalMemory);
                    System.out.println("freeMemory: " + freeMemory);
                    data.put("maxMemory", maxMemory);
                    data.put("totalMemory", totalMemory);
                    data.put("freeMemory", freeMemory);
                    break;
                // An unmatched action gets an error reply; a null action throws
                // NullPointerException from the String switch, which the JSONException catch does
                // not handle.
                default:
                    data.put("action", "error");
                    data.put("msg", "not action");

                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "ex_call: " + e.toString());
            // JSONObject.put throws a checked JSONException, so writing the error fields needs its
            // own try.
            try {
                data.put("action", "error");
                data.put("catch", "JSONException");
                data.put("msg", e.getMessage());
            } catch (JSONException e1) {

                e1.printStackTrace();
                Log.e(TAG, "ex_call: " + e.toString());

            }

        }
        return data.toString();
    }


    /**
     * result may be null, as in the getVideoImg command; success replies carry type, url and img,
     * errors carry type and msg, and exceptions thrown while replying are caught so they do not
     * escape the loader's callback.
     */
    void fetchVideoImage(final String url, final m.d_2 result) {

        Log.i("getVideo", "getVideoImage: " + url);
        VideoImageLoader videoImageLoader = new VideoImageLoader(MainActivity.this, url);
        videoImageLoader.load(new VideoImageLoader.Callback() {
            @Override
            public void onSuccess(String imageUrl) {
                HashMap<String, String> videoData = new HashMap<>();
                videoData.put("type", "success");
                videoData.put("url", url);
                videoData.put("img", imageUrl);
                Log.i("getVideo", "onGetSuccess: " + imageUrl);
                try {
                    if (result != null) {
                        result.a(videoData);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e) {
                HashMap<String, String> videoData = new HashMap<>();
                videoData.put("type", "error");
                videoData.put("msg", "" + e.getMessage());
                Log.e("getVideo", "onGetError: " + e.getMessage());
                try {
                    if (result != null) {
                        result.a(videoData);
                    }
                } catch (Exception e0) {
                    e0.printStackTrace();
                }
            }

        });
    }


    /**
     * 更新app 共用
     *
     * @param info          更新说明
     * @param downloadUrl   安装包地址
     * @param isForceUpdate 取消时是否退出应用
     */
    private void showUpdateDialog(String info, final String downloadUrl, final boolean isForceUpdate) {
        // Nothing is shown when ApkDownloader.canUpdate is false. The dialog is cancelable, so
        // dismissing it with Back never exits even when isForceUpdate is true; only the negative
        // button calls System.exit.
        if (ApkDownloader.canUpdate()) {
            new AlertDialog.Builder(getActivity()).setTitle(getResources().getString(R.string.dialog_update_title)).setMessage(info).setPositiveButton(getResources().getString(R.string.btn_update), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.i("下载：", "弹出框确认");
                    installApk(downloadUrl);
                }
            }).setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (isForceUpdate) {
                        System.exit(0);
                    }
                }
            }).setCancelable(true).create().show();
        }
    }

    /**
     * Returns this activity, for code inside anonymous classes where this means the inner object.
     */
    Activity getActivity() {
        return this;
    }

    /**
     * 显示消息弹窗
     */
    void showMessagePopup(final IMMessage msg) {
        //信息回调到flutter以更新未读状态
        HashMap<String, String> data = new HashMap<>();
        // Sends the current total unread count before showing the popup; with no listener attached
        // yet the count is only logged.
        data.put("total_unread_count", "" + NIMClient.getService(MsgService.class).getTotalUnreadCount());
        Log.i(TAG, "onEvent: total_unread_count");
        if (totalUnreadSink != null) {
            totalUnreadSink.a(data);
        } else {
            Log.i(TAG, "onEvent: eventSink is null");
        }
        if (messagePopup == null) {
            messagePopupView = (LinearLayout) LayoutUtil.inflate(this, R.layout.layout_message);
            messagePopup = new PopupWindow(messagePopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        TextView textTitle = messagePopupView.findViewById(R.id.text_title);
        TextView textInfo = messagePopupView.findViewById(R.id.text_info);
        ImageView imageClose = messagePopupView.findViewById(R.id.img_close);

        textTitle.setText(msg.getFromNick());
        textInfo.setText(msg.getContent());
        // Both listeners are set again on every call so they capture the current msg; tapping the
        // body opens a chat with the message's session id and then dismisses.
        imageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messagePopup.dismiss();
            }
        });
        messagePopupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChatSession(msg.getSessionId(), "");
                messagePopup.dismiss();
            }
        });
        messagePopup.setTouchable(true);
        messagePopup.setOutsideTouchable(true);
        // The y offset is 2 px plus 16 dp in pixels, e.g. at density 3 that is 2 + 48 = 50 px
        // below the top.
        int padding = DisplayUtil.dpToPx(this, 16);

        messagePopup.showAtLocation(f(), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 2 + padding);

        messagePopup.update();
    }


    /**
     * If an account is already set the chat opens at once; otherwise the old session is logged out
     * and the chat opens from the login success callback. The status observer is replaced on
     * either path.
     */
    public void loginAndOpenChat(String account, String token, String sessionId, String message) {
        Log.i(TAG, "loginIMAndGotoChat: 登陆网易云信并跳转聊天：account=" + account + " sessionId=" + sessionId + " message=" + message);
        if (NimUIKit.getAccount() != null) {
            openChatSession(sessionId, message);//直接进入客服
            Log.i(TAG, "进入客服");
        } else {
            Log.i(TAG, "loginIMAndGotoChat: 重新登陆：account=" + account + " sessionId=" + sessionId);
            NimUIKit.logout();
            NimUIKit.login(new LoginInfo(account, token), new RequestCallback<LoginInfo>() {
                @Override
                public void onSuccess(LoginInfo loginInfo) {
                    Log.i(TAG, "onSuccess: 网易云信登陆成功" + loginInfo.getAccount());
                    openChatSession(sessionId, message);
                    Log.i(TAG, "onSuccess: 添加咨询记录");
                }

                @Override
                public void onFailed(int code) {
                    Log.i(TAG, "onFailed: 网易云信登陆失败" + code);
                    showToast("即时通讯登陆失败：" + code);
                }

                @Override
                public void onException(Throwable throwable) {
                    Log.i(TAG, "onException: 网易云信登陆出错" + throwable);
                    showToast("登陆出错：" + throwable.getMessage());
                }
            });
        }

        //第二个参数，如果为ture增加用户状态监听，为false时注销监听
        if (chatStatusObserver != null) {
            NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(chatStatusObserver, false);
        }
        // When the status wontAutoLogin, the account is cleared, so the next call to this method
        // takes the re-login path.
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(chatStatusObserver = new Observer<StatusCode>() {
            @Override
            public void onEvent(StatusCode status) {
                if (status.wontAutoLogin()) {
                    //踢下线处理
                    NimUIKit.setAccount(null);
                    showToast("即时通讯登陆失败");
                }
            }
        }, true);
    }


    /**
     * Called when newsSink attaches; it only logs, and does not flush pending news.
     */
    void notifyNewsReady(d.a.d.a.f_2.b_2 newsSink) {
        Log.i(TAG, "onEventNews: ");
    }


    private void handlePushExtras(Bundle bundle) {

        // Only bundles with the JPush extra key go further; a null bundle or any other bundle is
        // logged and left alone.
        if (bundle == null || !bundle.containsKey("cn.jpush.android.EXTRA")) {
            Log.i(TAG, "JIGUANG initFromPush:不是极光推送");
            return;
        }
        Log.i(TAG, "JIGUANG initFromPush: " + MyReceiver.bundleToString(bundle));

        Intent intent = new Intent();
        try {
            // The extra must be a JSON object string; its "type" becomes the sent "action" and the
            // title comes from the bundle, not the JSON. Example: type "news" and title "T" send
            // {action:"news", title:"T", news_url:..., news_url_en:...}, with missing URLs sent as
            // "".
            JSONObject data = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));

            String title = bundle.getString("title");
            String news_url = data.optString("news_url");
            String news_url_en = data.optString("news_url_en");
            String type = data.optString("type");
            data.optString("client_id");
            data.optString("agent_id");
            data.optString("group_id");
            data.optString("comment");
            data.optString("meiqia_name");

            intent.setClass(MainActivity.this, WebViewActivity.class);

            if (newsSink != null) {
                AppLogger.log(TAG, "JIGUANG initFromPush:发送新闻 " + MyReceiver.bundleToString(bundle));
                HashMap<String, String> params = new HashMap<>();
                params.put("action", type);
                params.put("title", title);
                params.put("news_url", news_url);
                params.put("news_url_en", news_url_en);
                newsSink.a(params);
                // After a successful send the intent is cleared, so checkNewsAction will not send
                // the same push again.
                setIntent(new Intent());
            } else {
                AppLogger.log(TAG, "发送新闻失败，需要检测新闻");
                // Without a sink, the intent is replaced by one holding just these extras, so a
                // later checkNews call can find the push with getIntent().
                Intent savedIntent = new Intent();
                savedIntent.putExtras(bundle);
                setIntent(savedIntent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "initFromPush: ");
            AppLogger.log(TAG, "initFromPush: error: " + e.toString());
        }


    }

    void handleIntent(Intent intent) {
        // IM notification messages are handled before push extras; both read the same intent.
        handleNotificationIntent(intent);

        Bundle bundle = intent.getExtras();
        handlePushExtras(bundle);
    }


    private void switchView(final int index) {
    }


    @Override
    public void onTimerDown() {
        // Called by the countdown at its end; it hides the splash overlay.
        Log.i("MYINFO", "计时结束");
        rootLayout.setVisibility(View.GONE);
    }


    long lastShowTime = 0;

    private void loadStartImage(final ImageView startImage, final String city) {
        // The start time of the last request is recorded each time a start image is requested.
        lastShowTime = System.currentTimeMillis();
        //在此获取启动图资源
        GetRequest getStartImage = new GetRequest(AppConfig.CS_URL + "/api/v1/getStartupDiagram", "city=" + city, new GetRequest.Callback() {
            @Override
            public void onResponse(String response) {
                // An empty or null response, treated as a network failure, sets the remaining time
                // to 0 so the splash ends.
                if (response != null && response.length() != 0) {
                    try {
                        Log.i("MainActivity", "onPostGetText: " + response);

                        JSONObject result = new JSONObject(response);

                        // code, msg and time are required keys: if any is missing the
                        // JSONException path below caps the countdown at 1000 ms, even though
                        // their values are not used further.
                        int code = result.getInt("code");
                        String msg = result.getString("msg");
                        String time = result.getString("time");

                        JSONArray images = result.getJSONArray("data");

                        if (images.length() > 0) {
                            // Only the first entry is used. "isjump" is optional and defaults to
                            // 0; "company_id" is required.
                            JSONObject image = images.getJSONObject(0);
                            String imageUrl = image.getString("image");
                            final int isJump = image.optInt("isjump");
                            final int companyId = image.getInt("company_id");
                            if (!isFinishing()) {
                                //加载启动图
                                com.bumptech.glide.b_2.a(MainActivity.this).a(imageUrl).e(R.mipmap.logo2).b().a(startImage);
                                Log.i("MYINFO", "图片获取成功");

                                countdownBackground.setBackgroundResource(R.drawable.round_black);
                                //恢复计时
                                countdownView.setTimes(5000);
                                countdownView.setVisibility(View.VISIBLE);
                                countdownView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (countdownView.getTimes() < 4000) {
                                            countdownView.setTimes(0);
                                        } else {
                                            countdownView.setTimes(1000);
                                        }
                                    }
                                });

                                startImage.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        HashMap<String, String> data = new HashMap<>();
                                        data.put("action", "company");
                                        data.put("title", "");
                                        data.put("company_id", companyId + "");
                                        data.put("isjump", isJump + "");
                                        // With isjump non-zero, a tap shortens the splash to at
                                        // most 1500 ms and sends the company data once, or keeps
                                        // it in pendingNewsParams for checkNewsAction when
                                        // newsSink is not attached yet.
                                        if (isJump != 0) {
                                            if (!newsSent)
                                                showToast(getString(R.string.please_tocompany));
                                            if (countdownView.getTimes() > 1500)
                                                countdownView.setTimes(1500);

                                            if (newsSink != null) {
                                                if (!newsSent) {
                                                    newsSent = true;
                                                    newsSink.a(data);
                                                }
                                            } else {
                                                Log.e(TAG, "跳转厂家失败，flutter未准备好，尝试隔段时间询问");
                                                pendingNewsParams = data;
                                            }
                                        } else {
                                            Log.e(TAG, "onClick: 不可以点击");
                                        }
                                    }
                                });
                            }
                        } else {
                            Log.i(TAG, "onPostGetText: 没有启动图");
                            // An empty data array leaves at most 1000 ms, so the splash closes
                            // soon without an image.
                            if (countdownView.getTimes() > 1000) {
                                countdownView.setTimes(1000);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (countdownView.getTimes() > 1000) {
                            countdownView.setTimes(1000);
                        }
                    }

                } else {
                    countdownView.setTimes(0);
                    Log.i(TAG, "onPostGetText: 联网失败");
                }
            }
        });
        getStartImage.execute();
    }

    /**
     * Loads into startImage the value the prefs object returns for launch_image, and does nothing
     * when that value is null.
     */
    private void loadLaunchImage(ImageView startImage) {
        PrefHelper prefs = new PrefHelper(MainActivity.this);
        String launchImageUrl = prefs.put("launch_image", null);
        if (launchImageUrl != null) {
            com.bumptech.glide.b_2.a(MainActivity.this).a(launchImageUrl).a(startImage);
        }
    }
}
