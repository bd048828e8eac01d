/*
 * Shows a web page in an HTML5WebView, choosing its URL and title from the integer "data" extra of
 * the launching intent, appending an access token, and showing a loading dialog until the page
 * finishes or fails. A JavaScript bridge registered as "Android" lets the page close the screen,
 * open address, verification, recharge and share screens, place calls, log out, start route
 * navigation and ask for a straight-line distance. initView must run before initData, because
 * initData writes to the title view and the web view that initView looks up. The saved latitude
 * and longitude read in initView are the origin that getDistance measures from.
 */
package com.lormerel.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.LatLonPoint;
import com.lormerel.AppController;
import com.lormerel.Data;
import com.lormerel.R;
import com.lormerel.common.BasicActivity;
import com.lormerel.module.gasstation.NavigationRouteActivity;
import com.lormerel.module.gasstation.utils.MapUtil;
import com.lormerel.tools.CommonUtil;
import com.lormerel.tools.NumberUtil;
import com.lormerel.tools.PreferenceUitl;
import com.lormerel.view.HTML5WebView;
import com.umeng.socialize.sso.UMSsoHandler;

public class AboutMeActivity extends BasicActivity implements View.OnClickListener {
    private final String TAG = AboutMeActivity.class.getSimpleName();

    /** 充值页面的请求码 */
    private static final int GOEPAYRESULT = 8;
    /**
     * Root layout passed to showCustomUI when the share dialog is opened.
     */
    LinearLayout root_view;

    Button addcar_btn_complete;
    private HTML5WebView mWebView;
    ListView listView;
    RelativeLayout titleView;
    ImageButton view_back;
    TextView main_title_name;

    /**
     * For a "data" value that no case handles, this stays empty, so only the "?access_token=..."
     * query is loaded.
     */
    String baseUrl = "";
    /**
     * Request code used by both the address list and verification screens; onActivityResult has no
     * branch for it, so those results only reach the SSO and keyboard steps.
     */
    private static final int FROM_COCAH = 10002;
    /**
     * Stays 0 unless "data" is 14, 15 or 16; for those values onPageFinished replaces the toolbar
     * title with the loaded page's own title.
     */
    private int PAGESTATE = 0;
    /**
     * Set once in initView from saved preferences and read by getDistance; the shown code does not
     * update it later.
     */
    private LatLonPoint mCurrentPositionPoint;
    // 位置的监听者
    private AMapLocationClient mLocationClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be bound before initData runs, since initData sets the title and loads the
        // URL.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutme);
        initView();
        initData();
    }

    /** 从加油站详情到加油站导航页 */
    public static int TYPE_FROM_STATION = 2;
    /** 从路线计算到加油站导航页 */
    public static int TYPE_FROM_ROUTE_CALCULATE = 3;

    /**
     * Uses TYPE_FROM_STATION, so gotoGas will not send the route-calculation finish broadcast.
     */
    public static void actionStationDetails(Context context, String url) {
        actionStationDetails(context, url, TYPE_FROM_STATION);
    }

    /**
     * Sends "data" 15, so initData takes the station-detail branch; the "title" extra is shown
     * only until onPageFinished overwrites it with the page title, and "type" is read again later
     * by gotoGas.
     */
    public static void actionStationDetails(Context context, String url, int type) {

        Intent intent = new Intent(context, AboutMeActivity.class);
        intent.putExtra("data", 15);
        intent.putExtra("url", url);
        intent.putExtra("type", type);
        intent.putExtra("title", context.getString(R.string.station_details));

        context.startActivity(intent);

    }


    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // getInt returns 0 when "data" is absent, which matches no case.
                int type = bundle.getInt("data");
                switch (type) {
                    case 1:
                        baseUrl = "http://m.site.example/about";
                        main_title_name.setText(getString(R.string.e_about_me));
                        break;
                    case 2:
                        baseUrl = "http://m.site.example/news";
                        main_title_name.setText(getString(R.string.e_title_news));

                        break;
                    case 3:
                        baseUrl = "http://m.site.example/user";
                        main_title_name.setText(getString(R.string.e_title_xeyi));
                        break;
                    case 4:
                        baseUrl = bundle.getString("url");
                        main_title_name.setText(getString(R.string.e_title_activity_detail));

                        break;
                    case 6:
                        // This page needs a login: with no token it opens the login screen and
                        // finishes, and the return skips loading any URL.
                        String access = Data.getUserData().getAccess_token();
                        if (CommonUtil.isEmpty(access)) {// 未登录
                            Intent loginIntent = new Intent(AppController.getInstance(), LogInActivity.class);//--无需回调
                            startActivity(loginIntent);
                            finish();
                            return;
                        }
                        // The general token step below still appends another access_token
                        // parameter, taken from AppController, to this URL.
                        baseUrl = "http://m.site.example/game?access_token=" + access;
                        main_title_name.setText(getString(R.string.e_title_game));
                        break;
                    case 7:
                        baseUrl = bundle.getString("url");
                        main_title_name.setText(getString(R.string.e_title_system));
                        break;
                    case 8:
                        baseUrl = bundle.getString("url");
                        main_title_name.setText(getString(R.string.e_news_detail_title));
                        break;
                    case 9:
                        baseUrl = bundle.getString("url");
                        main_title_name.setText(getString(R.string.e_product_detail_title));
                        break;
                    case 10:
                        baseUrl = bundle.getString("url");
                        String title = bundle.getString("title");
                        main_title_name.setText(title);
                        break;
                    case 11:
                        baseUrl = "http://m.site.example/question";
                        main_title_name.setText(getString(R.string.e_my_service));

                        break;
                    case 12://跳转到广告页
                        baseUrl = bundle.getString("url");
                        String adtitle = bundle.getString("title");
                        main_title_name.setText(adtitle);
                        break;
                    case 13://显示我的退款单信息
                        baseUrl = "http://m.site.example/refund";
                        main_title_name.setText(R.string.e_my_refund);
                        break;

                    case 14://从商城动态URL跳转的
                        // No title is set here; it comes only from the page title in
                        // onPageFinished.
                        PAGESTATE = type;
                        baseUrl = bundle.getString("url");
                        break;
                    case 15:// 加油站详情
                        PAGESTATE = type;
                        baseUrl = bundle.getString("url");
                        String shoptitle = bundle.getString("title");
                        main_title_name.setText(shoptitle);
                        break;
                    case 16:
                        PAGESTATE = type;
                        baseUrl = bundle.getString("url");
                        String pjtitle = bundle.getString("title");
                        main_title_name.setText(pjtitle);
                        break;
                }
            }

            String ac = "access_token=" + AppController.getInstance().getAccess_token();
            if (baseUrl.contains("?")) {
                baseUrl = baseUrl + "&" + ac;
            } else {
                baseUrl = baseUrl + "?" + ac;
            }
            mWebView.loadUrl(baseUrl);
            // The dialog is closed by hideDialog in either onPageFinished or onReceivedError.
            showLoadingDialog();
        }
    }

    @SuppressWarnings("deprecation")
    private void initView() {
        // The fallback values are used when no location has been saved; Double.parseDouble throws
        // if a stored value is not numeric.
        String lat = PreferenceUitl.getSharedPre(mContext, "latitude", "34.247931");
        String lon = PreferenceUitl.getSharedPre(mContext, "longitude", "109.005887");
        LatLng latLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
        mCurrentPositionPoint = new LatLonPoint(latLng.latitude, latLng.longitude);

        root_view = (LinearLayout) findViewById(R.id.root_view);
        titleView = (RelativeLayout) findViewById(R.id.e_action_bar);
        view_back = (ImageButton) titleView.findViewById(R.id.action_left);
        main_title_name = (TextView) titleView.findViewById(R.id.main_title_name);

        view_back.setOnClickListener(this);
        mWebView = (HTML5WebView) findViewById(R.id.htm_webview);
        // Caching is turned off so every load fetches the page from the network.
        mWebView.getSettings().setAppCacheEnabled(false);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        /** 使用addJavascriptInterface设置交互对象。 参数1，作为参数的类；参数2，js中调用对象名 */
        mWebView.addJavascriptInterface(new JSInvokeClass(AboutMeActivity.this), "Android");
        // Handles page completion and load errors; both paths close the loading dialog.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Pages opened through these dynamic-URL modes take their toolbar title from the
                // HTML document.
                if (PAGESTATE == 14 || PAGESTATE == 15 || PAGESTATE == 16) {
                    main_title_name.setText(view.getTitle());
                }
                hideDialog();
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                hideDialog();
                // On a load error the whole web view is hidden and a toast is shown instead.
                mWebView.setVisibility(View.GONE);
                CommonUtil.showToast(mContext, R.string.ys_loading_err);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_left:
                back();

                break;
            default:
                break;
        }
    }

    /**
     * Walks back through the web view's history first, and closes the activity with RESULT_OK only
     * when there is no earlier page.
     */
    private void back() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    class JSInvokeClass {
        Activity activity = null;

        public JSInvokeClass(Activity activity) {
            this.activity = activity;
        }

        /**
         * The argument is ignored; both goBack overloads set RESULT_OK and close the activity.
         */
        @JavascriptInterface
        public void goBack(String toast) {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            activity.finish();
        }

        @JavascriptInterface
        public void goBack() {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            activity.finish();
        }

        /**
         * The argument is ignored, and this behaves like the no-argument overload.
         */
        @JavascriptInterface
        public void showAdress(String d) {
            openReceiptAddressActivity();
        }

        /**
         * 显示收货地址
         */
        @JavascriptInterface
        public void showAdress() {
            openReceiptAddressActivity();
        }

        /**
         * 打开会员认证页面
         */
        @JavascriptInterface
        public void openVervify() {
            openVervifyActivity();
        }

        @JavascriptInterface
        public void mobileToast(String d) {

        }

        /**
         * 调用电话
         */
        @JavascriptInterface
        public void mobileCall(String text) {
            // callPhone already catches Throwable, so this catch is a second layer around it.
            try {
                callPhone(text);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Closes the activity without setting any result.
         */
        @JavascriptInterface
        public void showToast() {
            activity.finish();
        }

        /**
         * 跳转到加油站导航页面
         *
         * @param lon
         * @param lat
         */
        @JavascriptInterface
        public void goGasstation(String lon, String lat, String sname) {
            // Coordinates arrive longitude first and are forwarded in the same order.
            gotoGas(lon, lat, sname);
        }

        /**
         * 打开充值界面
         */
        @JavascriptInterface
        public void openRechargePage() {
            openEPaypage();
        }

        /**
         * 退出登录
         */
        @JavascriptInterface
        public void logout() {
            logoutApp();
        }

        /**
         * 打开分享界面
         */
        @JavascriptInterface
        public void showShare(String title, String content, String url, String imgpath) {
            openShareDialog(title, content, url, imgpath);
        }

        /**
         * 获取距离
         */
        @JavascriptInterface
        public String getDistance(String lonstr, String latstr) {
            // Returned unchanged when either coordinate parses to zero.
            String distance = "未知距离";
            double lat = NumberUtil.parseDouble(latstr);
            double lon = NumberUtil.parseDouble(lonstr);
            // A zero parse result for either coordinate is treated as missing, so no distance is
            // computed.
            if(lat != 0 && lon != 0) {
                // The origin is the position saved in preferences and read in initView, not a live
                // fix.
                LatLng locationLatlng = new LatLng(mCurrentPositionPoint.getLatitude(), mCurrentPositionPoint
                        .getLongitude());

                LatLng stationLatlng = new LatLng(lat, lon);
                // The formatting of the returned text is decided by MapUtil.calculateLineDistance.
                distance = MapUtil.calculateLineDistance(locationLatlng, stationLatlng);
            }
            return distance;
        }
    }

    /**
     * 跳转到加油站导航页面
     *
     * @param lon
     * @param lat
     */
    private void gotoGas(String lon, String lat, String sname) {
        // Uses the same zero rule as getDistance: zero for either coordinate shows an error toast
        // instead of navigating.
        double latD = NumberUtil.parseDouble(lat);
        double lonD = NumberUtil.parseDouble(lon);
        if (latD != 0 && lonD != 0) {
            NaviLatLng endLatLng = new NaviLatLng(latD, lonD);
            // Defaults to TYPE_FROM_STATION when the extra is missing; for
            // TYPE_FROM_ROUTE_CALCULATE a finish broadcast is sent before the navigation screen
            // opens.
            int type = getIntent().getIntExtra("type", TYPE_FROM_STATION);
            if (type == TYPE_FROM_ROUTE_CALCULATE) {
                mContext.sendBroadcast(new Intent("com.lormerel.calculate_route_module_finish_activity"));
            }
            NavigationRouteActivity.actionNavigationRouteActivity(mContext, 1000, endLatLng, sname);
            // Asks the application to request a fresh location after navigation has started.
            AppController.getInstance().loadAMapLocation();
        } else {
            CommonUtil.showToast(mContext, "气站位置信息转换失败");
        }
    }

    /**
     * 调用电话
     */
    public void callPhone(String phone_num) {
        // Catches Throwable, so any failure while starting the call is printed and never reaches
        // the caller.
        try {
            CommonUtil.takePhone(mContext, phone_num);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 退出登录
     */
    private void logoutApp() {
        // Only sends the logout broadcast; this activity does not finish itself here.
        Intent intent = new Intent();
        intent.setAction("com.lormerel.broadcast.logout");
        sendBroadcast(intent);
    }

    private void openEPaypage() {
        // The saved "hascomplete" flag picks the screen: recharge opens for a result, so its
        // return closes this page, while the info-completion screen is started without one.
        boolean hascomplete = PreferenceUitl.getSharedPreBoolean(getApplicationContext(), "hascomplete", false);
        if (hascomplete) {
            Intent intent = new Intent(mContext, EpayActivity.class);
            startActivityForResult(intent, GOEPAYRESULT);
        } else {
            Intent intent = new Intent(getApplicationContext(), CompleteInfoActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 打开分享SDK
     */
    public void openShareDialog(String title, String content, String url, String imgpath) {
        // The share content goes to showShare, and then showCustomUI is applied with root_view as
        // the anchor.
        showShare(title, content, url, imgpath);
        showCustomUI(root_view, false);
    }

    /**
     * 打开收货地址
     */
    private void openReceiptAddressActivity() {
        Intent intent = new Intent(this, ReceiptAddressListActivity.class);
        // Started for a result with FROM_COCAH, for which onActivityResult has no dedicated
        // branch.
        startActivityForResult(intent, FROM_COCAH);
    }

    /**
     * 打开会员认证页面
     */
    private void openVervifyActivity() {
        Intent intent = new Intent(this, VervifyActivity.class);
        // Uses the same FROM_COCAH request code as the address list.
        startActivityForResult(intent, FROM_COCAH);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Only the recharge request code is handled here: it finishes with RESULT_OK whatever
            // resultCode the recharge screen returned.
            switch (requestCode) {
                case GOEPAYRESULT://充值页面返回的结果
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
            }

            // Every returned result is also offered to the share SDK, which handles the request
            // code when its config has a matching SSO handler.
            UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
            if (ssoHandler != null) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }

            // A new, unattached EditText is passed to hideSoft after every returned result.
            EditText tx = new EditText(mContext);
            hideSoft(tx);

        } catch (Exception e) {
            // Any failure in these steps is printed and swallowed, so it does not reach the
            // framework.
            e.printStackTrace();
        }
    }

}
