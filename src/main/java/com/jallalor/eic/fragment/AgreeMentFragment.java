/*
 * Shows the agreement page in a WebView with JavaScript, zoom, wide viewport and overview mode
 * turned on, and finishes the host activity when linear_set_agree is tapped. setWebStyle applies
 * the same kind of settings to any WebView and URL it is given.
 */
package com.jallalor.eic.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jallalor.eic.activity.R;

@SuppressLint("SetJavaScriptEnabled")
public class AgreeMentFragment extends Fragment implements View.OnClickListener{

	private WebView webView_set_agreement;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("InlinedApi")
	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_set_agreement, container, false);
		
		webView_set_agreement = (WebView) view.findViewById(R.id.webView_set_agreement);
		view.findViewById(R.id.linear_set_agree).setOnClickListener(this);
		
		webView_set_agreement.getSettings().setJavaScriptEnabled(true);
		webView_set_agreement.setWebChromeClient(new WebChromeClient()); 
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an external browser.
		webView_set_agreement.setWebViewClient(new WebViewClient()); 
		webView_set_agreement.getSettings().setSupportZoom(true); 
		// Loading starts before the wide-viewport and overview settings below are applied.
		webView_set_agreement.loadUrl("https://server.example:8080/ce_web/article.html"); 
		WebSettings websetting = webView_set_agreement.getSettings();
		websetting.setUseWideViewPort(true);
		webView_set_agreement.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// With the wide viewport enabled, overview mode opens the page zoomed out so that its full
		// width fits the screen.
		websetting.setLoadWithOverviewMode(true);
		return view;
	}

	@SuppressLint({ "InlinedApi", "SetJavaScriptEnabled" })
	public void setWebStyle(WebView mWebView,String url) {
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(true); 
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.loadUrl(url); 
		mWebView.setWebViewClient(new WebViewClient()); 
		WebSettings websetting = mWebView.getSettings();
		websetting.setUseWideViewPort(true);
		websetting.setLoadWithOverviewMode(true);
	} 
	
	
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping this row finishes the host activity, which closes the agreement screen.
		case R.id.linear_set_agree:
			getActivity().finish();
			break;

		default:
			break;
		}
	}
}
