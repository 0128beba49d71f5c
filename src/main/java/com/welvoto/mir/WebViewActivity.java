package com.welvoto.mir;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * The about screen: shows the app's about page, shipped in its assets, with a progress bar until
 * the page has loaded.
 */
public class WebViewActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		final ProgressBar progressBarWeb = (ProgressBar) findViewById(R.id.progressBarWeb);
		WebView webView1 = (WebView) findViewById(R.id.webView1);
		webView1.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				progressBarWeb.setVisibility(View.GONE);
			}
		});
		webView1.loadUrl("file:///android_asset/about.html");
	}
}
