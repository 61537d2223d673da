package com.dorvovik.ui.controller;

import android.view.View;
import android.webkit.WebView;

/**
 * Shows a web page inside the app (the __gotolink macro with its internal flag). Back invokes
 * the back target given to the macro.
 */
public class WebViewController extends Re4ctorViewController {

	private final String url;
	private final String backTarget;
	private transient WebView webView;

	public WebViewController(String url, String backTarget) {
		this.url = url;
		this.backTarget = backTarget;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public View getView() {
		if (webView == null) {
			webView = new WebView(section.getReactorController().rootActivity);
			webView.loadUrl(url);
		}
		return webView;
	}

	@Override
	public void backSelected() {
		section.invokeTarget(backTarget == null || backTarget.length() == 0 ? "__back" : backTarget, this);
	}
}
