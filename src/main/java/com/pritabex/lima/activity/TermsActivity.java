/*
 * Shows a terms page whose title and URL arrive as intent extras under INTENT_KEY_TITLE and
 * INTENT_KEY_URL. onCreate sets up a title bar whose back button closes the screen. It then either
 * loads the URL into a WebView through loadTerms or, when the URL is empty, reveals a static text
 * layout instead. The device back key steps back through the WebView's history before leaving the
 * activity.
 */
package com.pritabex.lima.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.pritabex.lima.R;
import com.pritabex.lima.common.RuntimeEnv;
import com.pritabex.lima.common.Util;
import com.pritabex.lima.fragment.TitleBarFrag;

public class TermsActivity extends BaseActivity  {


	public static final String INTENT_KEY_TITLE =  "intent_key_title";
	public static final String INTENT_KEY_URL = 	"intent_key_url";

	private TitleBarFrag 	titleBar;
	private WebView 		webView;
	
	private LinearLayout textLayout;
	
	
	private class TermsWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon){
			super.onPageStarted(view, url, favicon);
			
			
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url){
			// Loads each followed link in this same view and returns true so no other app handles
			// it. This also builds the history that onBackPressed steps back through.
			view.loadUrl(url);
			return true;
		}
	}

	private void showTextLayout(){
		
		textLayout.setVisibility(View.VISIBLE);
		
	}

	@SuppressLint("NewApi")
	private void loadTerms(String url){
	
		webView.setVisibility(View.VISIBLE);
		webView.loadUrl(url);
		// The client is set after the first loadUrl call, so it governs links followed from the
		// loaded page.
		webView.setWebViewClient(new TermsWebViewClient());

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		
		// Keeps text at normal scale: API levels below 14 use the older setTextSize enum, and
		// later levels use the percentage-based setTextZoom.
		if(Build.VERSION.SDK_INT < 14)
			webSettings.setTextSize(WebSettings.TextSize.NORMAL);
		else
			webSettings.setTextZoom(100);
		
		
	}
	
	@Override
	public void onBackPressed() {
		
		// When the static text layout is shown, the WebView has loaded nothing and cannot go back,
		// so the key closes the activity.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}		
		
	}	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_terms);
		Util.applyTypefaceRecursive((ViewGroup)getWindow().getDecorView().getRootView(), RuntimeEnv.getInstance(this).getTypeface());
		
		String title = getIntent().getStringExtra(INTENT_KEY_TITLE);
		String url = getIntent().getStringExtra(INTENT_KEY_URL);
		
		titleBar = (TitleBarFrag) getSupportFragmentManager().findFragmentById(R.id.terms_frag_titlebar);
		// Only the first slot shows a button (BACK); the other two slots are hidden.
		titleBar.setButtons(TitleBarFrag.ButtonType.BACK, TitleBarFrag.ButtonType.HIDDEN, TitleBarFrag.ButtonType.HIDDEN);
		titleBar.showBadgeButton(false);

		titleBar.setListener(new TitleBarFrag.TitlebarListener() {
			@Override
			public void onButton(TitleBarFrag.ButtonIndex index, TitleBarFrag.ButtonType buttonType) {
				if (buttonType == TitleBarFrag.ButtonType.BACK) {
					TermsActivity.this.finish();
				}
			}
		});
		
		// Without a title extra, the title bar keeps the title it already has.
		if(!TextUtils.isEmpty(title)){
			titleBar.setTitle(title);
		}
		
		webView =  (WebView) findViewById(R.id.terms_webview);
		textLayout = (LinearLayout) findViewById(R.id.terms_textview_layout);
		
		if(!TextUtils.isEmpty(url)){
			loadTerms(url);
		}else{
			//textLayout show
			showTextLayout();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
