/*
 * Shows a shop web page in a WebView when the user has an access token, and opens the login screen
 * otherwise. The page URL carries the token as a query parameter, caching is off, and a JavaScript
 * bridge registered as "Android" lets the page close the host activity or open native screens for
 * addresses, verification and sub-pages. A loading dialog from the host FrameworkActivity is shown
 * when loading starts and hidden when the page finishes or fails.
 */
package com.lormerel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.lormerel.tools.CommonUtil;
import com.lormerel.view.HTML5WebView;

public class Tab3Fragment_back extends BasicTrackFragment {
	private static final int FROM_COCAH =10002;
	RelativeLayout titleView;
	private static final String TAG = "Tab3Fragment";
	private HTML5WebView mWebView;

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

	/**
	 * Called from onCreateView with the freshly inflated view, so the lookups work before the
	 * fragment's view is attached.
	 */
	private void initView(View view) {
		String ac = Data.getUserData().getAccess_token();
		// Without a token nothing is set up, and the web view is never loaded.
		if(CommonUtil.isEmpty(ac)){
			Intent intent = new Intent(AppController.getInstance(),	LogInActivity.class);
			startActivity(intent);
		}else{
		String url = "https://shop.demoapp.example/?token="+ac;
		// the token stays out of the log
		CommonUtil.log(1, TAG,"https://shop.demoapp.example/");
		titleView  = (RelativeLayout)view .findViewById(R.id.e_action_bar);
		titleView.setVisibility(View.GONE);
		mWebView = (HTML5WebView)view.findViewById(R.id.htm_webview);
		mWebView.setBackgroundColor(0); // 设置背景色
		mWebView.getSettings().setAppCacheEnabled(false);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.addJavascriptInterface(new JSInvokeClass(getActivity()), "Android");
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps every navigation inside this
				// WebView.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				hideDialog();
				
				super.onPageFinished(view, url);
			}
			
			/*
			 * (non-Javadoc)
			 * @see android.webkit.WebViewClient#onReceivedError(android.webkit.WebView, int, java.lang.String, java.lang.String)
			 */
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				hideDialog();
				// On a load error the web view is hidden and a toast is shown instead.
				mWebView.setVisibility(View.GONE);
				CommonUtil.showToast(AppController.getInstance(), R.string.inc_load_error);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		mWebView.loadUrl(url);
		showLoadingDialogF();
		}
	}

	class JSInvokeClass { 
		Activity	activity;

		public JSInvokeClass(Activity activity) {
			this.activity = activity;
		}

		@JavascriptInterface
		public void showToast(){
			activity.finish();
		}

		/**
		 * Both overloads open the address list; the address argument is not used.
		 */
		@JavascriptInterface
		public void showAdress(String address){
			openReceiptAddressActivity();
		}
		
		
		@JavascriptInterface
		public void showAdress(){
			openReceiptAddressActivity();
		}
		
		@JavascriptInterface
		public void openSubUrl(String url){
			// An empty url is ignored by openSubActivity.
			openSubActivity(url);
		}
		
		@JavascriptInterface
		public void goBack(String toast){
			activity.finish();
		}
		
		@JavascriptInterface//跳转到实名认证
		public void openVervify(){
			openVervifyActivity();
		}
		@JavascriptInterface
		public void mobileToast(String toast) {
		}
	}
	private void openSubActivity(String url){
		if(!CommonUtil.isEmpty(url)){
			Intent intent = new Intent(context, AboutMeActivity.class); 
			intent.putExtra("data", 14);
			intent.putExtra("url",url );
			intent.putExtra("title", "详情");
			startActivity(intent);
		}
	}
	private void openVervifyActivity(){
		Intent intent = new Intent(context, VervifyActivity.class); 
		// The verification and address screens share the request code FROM_COCAH; onActivityResult
		// only forwards to super.
		startActivityForResult(intent,FROM_COCAH);
	}
	private void openReceiptAddressActivity(){
		Intent intent = new Intent(context, ReceiptAddressListActivity.class); 
		startActivityForResult(intent,FROM_COCAH);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Both dialog helpers catch every exception, so a host that is not a FrameworkActivity only
	 * prints a stack trace.
	 */
	public void showLoadingDialogF() {
		try {
			FrameworkActivity basicActivity = (FrameworkActivity) getActivity();
			if (basicActivity != null) {
				basicActivity.showLoadDialog();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void hideDialog(){
		try {
			FrameworkActivity basicActivity = (FrameworkActivity) getActivity();
			if (basicActivity != null) {
				basicActivity.hideLoadDialog();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.activity_tab3_back, container,
				false);
		initView(mView);
		return mView;
	}

}
