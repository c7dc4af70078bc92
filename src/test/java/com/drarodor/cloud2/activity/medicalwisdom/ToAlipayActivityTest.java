/*
 * Robolectric tests for the payment web screen. They cover the pay-desk URL built from the launch
 * extras, the WebView settings, the progress bar following page progress, and the two ways back
 * out.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import static com.drarodor.cloud2.ScreenTestSupport.start;
import static com.drarodor.cloud2.ScreenTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.drarodor.cloud2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToAlipayActivityTest {
    /**
     * Extra keys such as payURl and tatolFee are used exactly as the screen reads them.
     */
    private static ToAlipayActivity open() {
        return start(ToAlipayActivity.class, "orderId", "O1", "payURl", "https://pay.test/",
                "tatolFee", "12.50", "hosId", "1001", "registerType", "2",
                "orderGenerateTime", "20261216", "notifyUrl", "https://notify.test", "psnId", "P001");
    }

    @Test
    public void loadsPayDeskWithOrderAndFollowsProgress() {
        ToAlipayActivity activity = open();
        WebView webView = activity.findViewById(R.id.webview);
        // The expected URL is payURl plus defrayEntrance.do and a query built from the extras.
        // orderName, payExpire, checkURL and abnormalUrl carry fixed values not taken from any
        // extra.
        assertEquals("https://pay.test/defrayEntrance.do?orderId=O1&orderFee=12.50&hosId=1001"
                + "&orderTime=20261216&orderName=111&payExpire=0&notifyUrl=https://notify.test"
                + "&checkURL=1&abnormalUrl=1&registerType=2&psnId=P001", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // Cached pages are used when present; otherwise they are loaded from the network.
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, webView.getSettings().getCacheMode());
        assertEquals("支付台", text(activity, R.id.tv_titlebar));

        ProgressBar progress = activity.findViewById(R.id.progress);
        // Calls the screen's WebChromeClient directly to simulate page progress; below 100 the bar
        // shows the value, and at 100 it is gone.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(40, progress.getProgress());
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void backKeyReturns48AndTitleBackFinishes() {
        ToAlipayActivity activity = open();
        // The back key sets result code 48 and finishes the screen, while the title-bar back
        // button only has to finish it.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(48, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        activity = open();
        activity.findViewById(R.id.iv_backtitle).performClick();
        assertTrue(activity.isFinishing());
    }
}
