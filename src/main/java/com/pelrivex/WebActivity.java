/*
 * Shows a full-screen web page whose address is read from the "userInfo" preferences, with
 * JavaScript, zoom controls and cache-free loading turned on.
 */
package com.pelrivex;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebActivity extends Activity{
	private WebView webView; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		findView();
		init();
		
	}
	private void findView(){
		webView=(WebView)this.findViewById(R.id.webView);
	}
	private void init(){
		// 网址可在 userInfo 的 webUrl 中设置，默认为原来的地址
		String url = getSharedPreferences("userInfo", MODE_PRIVATE).getString("webUrl", "http://203.0.113.10:8089/slw/car/listUI");
		webView.loadUrl(url); //设置WebView加载网址  
		WebSettings webSettings = webView.getSettings();  
		webSettings.setJavaScriptEnabled(true);  
	    // With LOAD_NO_CACHE every page and resource is fetched from the network, so nothing loads
	    // from the cache.
	    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE );  
	                    //是否可以缩放，默认true  
	    webSettings.setSupportZoom(true);  
                //是否显示缩放按钮，默认false  
	    webSettings.setBuiltInZoomControls(true);  
	}
}
