/*
 * Shows the blog site in a WebView, mirroring page loading onto the host activity's progress
 * dialog and reporting load errors through its message display.
 */
package com.peltatra.pro.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.peltatra.pro.CommonActivity;
import com.peltatra.pro.R;

public class BlogFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_blog, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Set up after the view is created; attachUI looks the WebView up through the activity.
		attachUI();
	}

	private void attachUI() {
		WebView blogWebview = (WebView)getActivity().findViewById(R.id.webView_blog);
		blogWebview.getSettings().setLoadsImagesAutomatically(true);
		blogWebview.getSettings().setJavaScriptEnabled(true);
		// Cached copies are used whenever present, even if stale, and the network only when
		// nothing is cached.
		blogWebview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		blogWebview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		// Each callback casts the host to CommonActivity, so this fragment needs such an activity;
		// every page start shows the dialog and every finish hides it.
		blogWebview.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				((CommonActivity)getActivity()).showMsg(description);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				((CommonActivity)getActivity()).showProgressDialog();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				((CommonActivity)getActivity()).hideProgressDialog();
			}
		});
		blogWebview.loadUrl("https://blog.fitapp.example/");
	}
}
