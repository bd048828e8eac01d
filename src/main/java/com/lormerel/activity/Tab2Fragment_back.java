/*
 * Shows the gas-station page as web content rather than a native list. onCreateView inflates the
 * layout and calls initView, which sends a user with an empty access token to the login screen;
 * otherwise it builds a URL carrying the token, an MD5 sign of it and the stored coordinates, and
 * loads it while the host's load dialog shows. The page calls back through JSInvokeClass,
 * registered as "Android", to finish the activity or open sub-pages, the verify and address
 * screens, station search or the map view. The WebViewClient keeps most http(s) navigation inside
 * the view and hides the dialog when a page finishes or fails.
 */
package com.lormerel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.lormerel.AppController;
import com.lormerel.Data;
import com.lormerel.R;
import com.lormerel.common.BasicTrackFragment;
import com.lormerel.module.gasstation.MapSearchStationActivity;
import com.lormerel.module.gasstation.StationSearchActivity;
import com.lormerel.tools.CommonUtil;
import com.lormerel.tools.PreferenceUitl;
import com.lormerel.view.HTML5WebView;

public class Tab2Fragment_back extends BasicTrackFragment {
    /**
     * Request code shared by the verify and address screens; onActivityResult only forwards to
     * super.
     */
    private static final int FROM_COCAH = 10002;
    private HTML5WebView mWebView;
    RelativeLayout titleView;
    private final String TAG = "Tab2Fragment_back";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void initView(View v) {
        String ac = Data.getUserData().getAccess_token();
        // The sign is the MD5 of the token joined with a fixed suffix, computed before the
        // empty-token check.
        String acm = CommonUtil.getMD5(ac+"SIGN_SALT_PLACEHOLDER");
        if (CommonUtil.isEmpty(ac)) {
            Intent intent = new Intent(AppController.getInstance(), LogInActivity.class);
            startActivity(intent);
        } else {
            // Stored coordinates fall back to fixed defaults when none are saved; both go into the
            // query as strings.
            String lat = PreferenceUitl.getSharedPre(context, "latitude", 34.247931 + "");
            String lon = PreferenceUitl.getSharedPre(context, "longitude", 109.005887 + "");

            // Example: lat "1.5" and lon "2.5" give "&lat=1.5&lon=2.5", appended after the sign
            // parameter.
            String location = "&lat=" + lat + "&lon=" + lon;

            String url = "https://gasstation.gasapp.example?" +
                    "token=" + ac + "&sign=" +
                    acm + location;
            // the token and sign are kept out of the log
            CommonUtil.log(1,TAG,"https://gasstation.gasapp.example?" + location);
            titleView = (RelativeLayout) v.findViewById(R.id.e_action_bar);
            titleView.setVisibility(View.GONE);
            mWebView = (HTML5WebView) v.findViewById(R.id.htm_webview);
            // Transparent background and no caching, so every load fetches the page afresh.
            mWebView.setBackgroundColor(0);
            mWebView.getSettings().setAppCacheEnabled(false);
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            // Page script reaches JSInvokeClass under the name "Android"; only its methods marked
            // @JavascriptInterface are callable.
            mWebView.addJavascriptInterface(new JSInvokeClass(getActivity()), "Android");
            mWebView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    boolean flag = false;
                    CommonUtil.log(0,TAG,"shouldOverrideUrlLoading url "+url);
                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        if (url.startsWith("https://ds.alipay.com") || url.startsWith("https://gw.alipayobjects.com")) {
                            return false;
                        }
                        view.loadUrl(url);
                        return true;
                    }

                    return flag;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    hideDialog();
                    super.onPageFinished(view, url);
                    CommonUtil.log(0,TAG,"onPageFinished url "+url);
                }


                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // On a load error the dialog is dismissed, the WebView is hidden and a toast
                    // is shown.
                    hideDialog();
                    mWebView.setVisibility(View.GONE);
                    CommonUtil.showToast(AppController.getInstance(), R.string.inc_load_error);
                    CommonUtil.log(0,TAG,description);
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }
            });
            mWebView.loadUrl(url);
            showLoadingDialogF();
        }


    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Only a FrameworkActivity host gets the dialog; the instanceof test also rules out a null
     * activity, so other hosts are skipped without notice.
     */
    public void showLoadingDialogF() {
        try {
            if (getActivity() instanceof FrameworkActivity) {
                FrameworkActivity basicActivity = (FrameworkActivity) getActivity();
                if (basicActivity != null && basicActivity instanceof FrameworkActivity) {
                    basicActivity.showLoadDialog();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideDialog() {
        try {
            if (getActivity() instanceof FrameworkActivity) {
                FrameworkActivity basicActivity = (FrameworkActivity) getActivity();
                if (basicActivity != null && basicActivity instanceof FrameworkActivity) {
                    basicActivity.hideLoadDialog();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_tab3_back, container, false);
        initView(view);
        return view;
    }


    /**
     * Bridge methods are invoked from a WebView background thread, not the main thread; goBack and
     * the no-argument showToast both finish the hosting activity.
     */
    class JSInvokeClass {
        Activity activity;

        public JSInvokeClass(Activity activity) {
            this.activity = activity;
        }

        @JavascriptInterface
        public void goBack(String toast) {
            activity.finish();
        }

        @JavascriptInterface
        public void openSubUrl(String str) {
            openSubActivity(str);
        }

        @JavascriptInterface
        public void openVervify() {
            openVervifyActivity();
        }
        /**
         * Both showAdress overloads open the address list the same way, so the page may call it
         * with or without an argument.
         */
        @JavascriptInterface
        public void showAdress(String str) {
            openReceiptAddressActivity();
        }

        @JavascriptInterface
        public void showAdress() {
            openReceiptAddressActivity();
        }

        @JavascriptInterface
        public void mobileToast(String args) {
        }

        @JavascriptInterface
        public void showToast() {
            activity.finish();
        }


        @JavascriptInterface
        public void goSearch() {
            StationSearchActivity.actionStationSearch(context,1);
        }

        @JavascriptInterface
        public void switch2MapModel() {
            MapSearchStationActivity.actionMapSearchStation(context);
        }
    }

    /**
     * Opens AboutMeActivity with the given URL, a fixed title and a data value of 15; an empty or
     * null-checked-empty URL does nothing.
     */
    private void openSubActivity(String url) {
        if (!CommonUtil.isEmpty(url)) {
            Intent intent = new Intent(context, AboutMeActivity.class);
            intent.putExtra("data", 15);
            intent.putExtra("url", url);
            intent.putExtra("title", "加气站详情");
            startActivity(intent);
        }

    }

    /**
     * Started for a result under FROM_COCAH, as is the address list below.
     */
    private void openVervifyActivity() {
        Intent intent = new Intent(context, VervifyActivity.class);
        startActivityForResult(intent,FROM_COCAH);
    }

    private void openReceiptAddressActivity() {
        Intent intent = new Intent(context, ReceiptAddressListActivity.class);
        startActivityForResult(intent,FROM_COCAH);
    }

}
