/*
 * Opens a payment page in a WebView. onCreate reads the order fields from the launching Intent and
 * appends defrayEntrance.do and those fields, as query parameters, to the payURl extra. It loads
 * the result with JavaScript and cookies enabled. A progress bar tracks page loading and hides at
 * 100. The back key closes the screen with result code 48 and does not go back inside the page.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;

public class ToAlipayActivity extends BaseActivity{
	private String orderId;
	private String payUrl;
	ProgressBar progressBar;

	private String orderFee;
	private String hosId;
	private String registerType;
	private String orderTime;
	private String notifyUrl;
	private String psnId;
	/**
	 * orderName, payExpire, checkUrl and abnormalUrl are fixed values sent with every order; none
	 * of them is read from the Intent.
	 */
	private String orderName = "111";
	private String payExpire="0";
	private String checkUrl="1";
	private String abnormalUrl="1";
	Handler uiHandler = new Handler();
	Handler taskHandler = new Handler();
	WebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.to_alipay_layout);
		setTitle("支付台");
		orderId = this.getIntent().getStringExtra("orderId");
		// The extra keys payURl and tatolFee are read with exactly this spelling, so the launching
		// screen must use the same keys.
		payUrl = this.getIntent().getStringExtra("payURl");
		orderFee = this.getIntent().getStringExtra("tatolFee");
		hosId = this.getIntent().getStringExtra("hosId");
		registerType = this.getIntent().getStringExtra("registerType");
		orderTime = this.getIntent().getStringExtra("orderGenerateTime");
		notifyUrl = this.getIntent().getStringExtra("notifyUrl");
		psnId = this.getIntent().getStringExtra("psnId");
		payUrl = payUrl+"defrayEntrance.do?orderId="+orderId+"&orderFee="+orderFee
				+"&hosId="+hosId+"&orderTime="+orderTime+"&orderName="+orderName+"&payExpire="+payExpire
				+"&notifyUrl="+notifyUrl+"&checkURL="+checkUrl+"&abnormalUrl="+abnormalUrl
				+"&registerType="+registerType+"&psnId="+psnId;
		titleBarText = (TextView)findViewById(R.id.iv_backtitle);
		titleBarText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ToAlipayActivity.this.finish();
			}
		});
		progressBar = (ProgressBar) findViewById(R.id.progress);

		webView = (WebView) findViewById(R.id.webview);
		webView.loadUrl(payUrl);
		webView.setWebViewClient(new WebViewClient());
		WebSettings setting = webView.getSettings(); 
		setting.setJavaScriptEnabled(true);
		CookieManager.getInstance().setAcceptCookie(true);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Progress values run from 0 to 100; at 100 the bar is hidden and stays gone for
				// any later page loads.
				if (progress <= 100) {
					progressBar.setProgress(progress);
				}
				if (progress == 100) {
					progressBar.setVisibility(View.GONE);
				}
			}
		});
		setting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Only the first back-key event is handled, and repeats from a held key are ignored; the
        // caller gets result 48 through onActivityResult.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
        	ToAlipayActivity.this.setResult(48);
        	ToAlipayActivity.this.finish();
        	result = true;
        }else{
            result = super.onKeyDown(keyCode, event);
        }
        return result;
	}

}
