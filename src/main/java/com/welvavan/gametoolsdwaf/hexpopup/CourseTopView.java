/*
 * Singleton full-screen system-alert overlay for searching courses and reading them in a web view.
 * show() builds the views on first use, attaches the overlay to the WindowManager and loads a
 * default list if there are no results yet. The listener, client and task classes call back into
 * its package-private members. The overlay holds a search pane and a web pane, and showWebPage
 * switches between them. The shown flag tracks attachment so the view is not added or removed
 * twice.
 */
package com.welvavan.gametoolsdwaf.hexpopup;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.welvavan.gametoolsdwaf.R;
import com.welvavan.gametoolsdwaf.device.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class CourseTopView {

	private static CourseTopView instance = null;
	
	public static synchronized CourseTopView getInstance() {
		if (instance == null) {
			instance = new CourseTopView();
		}
		return instance;
	}

	/**
	 * Inflated root that is added to and removed from the window. It is null until createView
	 * runs, so the package-private methods need a prior show().
	 */
	View contentView = null;

	private WindowManager windowManager = null;
	private WindowManager.LayoutParams layoutParams = null;
	
	private WebView webView = null;
	ProgressBar progressBar = null;
	TextView searchButton = null;
	EditText inputEdit = null;
	
	private ListView resultList = null;
	SimpleAdapter resultAdapter = null;
	/**
	 * Backing list of name/url maps shared with resultAdapter. CourseSearchTask refills it in
	 * place so the adapter sees the change.
	 */
	List results = null;

    /**
     * Whether contentView is currently attached to the window manager.
     */
    private boolean shown = false;
	void setShown(boolean show) {
		// The guard keeps addView and removeView balanced; a repeated call with the same value
		// does nothing.
		if (shown != show) {
			shown = show;
			if (shown) {
				searchButton.setEnabled(true);
				inputEdit.setEnabled(true);

				// The size is re-read on every show, so a display size change since the last show
				// is picked up.
				layoutParams.width = windowManager.getDefaultDisplay().getWidth();
				layoutParams.height = windowManager.getDefaultDisplay().getHeight();
				windowManager.addView(contentView, layoutParams);
			} else {
				windowManager.removeView(contentView);
				searchButton.setEnabled(false);
				inputEdit.setEnabled(false);
			}
		}
	}
	
	final void showWebPage(boolean show, String url) {
        // Input is disabled while a page is open and re-enabled on return to the list.
        inputEdit.setEnabled(!show);

		int nVis = (show ? View.VISIBLE : View.GONE);
		contentView.findViewById(R.id.TopViewCourseWebLayout).setVisibility(nVis);
		nVis = (show ? View.GONE : View.VISIBLE);
		contentView.findViewById(R.id.TopViewCourseSearchLayout).setVisibility(nVis);
		// A null url only switches panes. A new load shows the progress bar and hides the back
		// button until CourseWebChromeClient reports 100.
		if (url != null) {
			webView.loadUrl(url);
			progressBar.setMax(100);
			progressBar.setVisibility(View.VISIBLE);
			
			contentView.findViewById(R.id.TopViewCourseWebViewBack).setVisibility(View.GONE);
		}
	}
	
    private WebViewClient webViewClient = new CourseWebViewClient(this);
	private WebChromeClient webChromeClient = new CourseWebChromeClient(this);
    private View.OnKeyListener keyListener = new CourseKeyListener(this);
    private View.OnClickListener clickListener = new CourseClickListener(this);
    private AdapterView.OnItemClickListener itemClickListener = new CourseItemClickListener(this);
	
	private void createView() {
		Context context = AppUtil.getContext();
		
		windowManager = (WindowManager)context.getSystemService(
				Context.WINDOW_SERVICE);
		layoutParams = new WindowManager.LayoutParams();
		layoutParams.format = PixelFormat.RGBA_8888;
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.width = windowManager.getDefaultDisplay().getWidth();
		layoutParams.height = windowManager.getDefaultDisplay().getHeight();
		layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		layoutParams.flags = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
		
		LayoutInflater inflater = LayoutInflater.from(context);
		contentView = inflater.inflate(R.layout.topview_course, null);		
		// Being focusable in touch mode lets the root receive key events, so the back key reaches
		// keyListener.
		contentView.setFocusableInTouchMode(true);
		contentView.setOnKeyListener(keyListener);
		contentView.findViewById(R.id.TopViewCourseClose).setOnClickListener(clickListener);
		contentView.findViewById(R.id.TopViewSerachDown3F).setOnClickListener(clickListener);
		contentView.findViewById(R.id.TopViewCourseWebViewBack).setOnClickListener(clickListener);
		contentView.findViewById(R.id.TopViewCourseWebViewHide).setOnClickListener(clickListener);
		
		inputEdit = (EditText)contentView.findViewById(R.id.TopViewCourseInputEdit);
		inputEdit.setOnKeyListener(keyListener);
		searchButton = (TextView)contentView.findViewById(R.id.TopViewCourseSearchBtn);
		searchButton.setOnClickListener(clickListener);
		
		results = new ArrayList();
		// Each map's "name" value is bound to the row's text view; the "url" value is read only on
		// click.
		resultAdapter = new SimpleAdapter(context, results, R.layout.item_listview_textimg,  
				new String[] { "name" }, new int[] { R.id.ListViewItemTextName }); 
		resultList = (ListView)contentView.findViewById(R.id.TopViewCourseSearchList);
		resultList.setAdapter(resultAdapter);
		resultList.setOnItemClickListener(itemClickListener);
		
		progressBar = (ProgressBar)contentView.findViewById(R.id.TopViewCourseWebProgress);
		webView = (WebView)contentView.findViewById(R.id.TopViewCourseWebView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(webChromeClient);
		webView.setWebViewClient(webViewClient);
	    webView.setOnKeyListener(keyListener);
	}
	
	final void search(boolean defaultList) {
		String keywords = inputEdit.getText().toString();
		// Empty input is ignored for a user search, but the default list is fetched even with
		// empty input.
		if (keywords.length() == 0 && !defaultList) {
			return;
		}
		
		// The controls stay disabled until CourseSearchTask.onResult re-enables them, which
		// prevents overlapping searches.
		searchButton.setEnabled(false);
		inputEdit.setEnabled(false);
		
		contentView.findViewById(R.id.TopViewSearchErrLayout).setVisibility(View.GONE);
		
		new CourseSearchTask(this, keywords, defaultList).execute("http://www.gamehub.example/course/search");
	}
	
	final void openCommunityApp() {
		// The overlay is hidden first. If the community app is missing, CourseUpdateTask checks
		// for a download instead.
		setShown(false);
		
		if (AppUtil.isPackageInstalled("com.huati")) {
			AppUtil.launchApp("com.huati");
		} else {
			new CourseUpdateTask(this).execute("https://floor.gamehub.example/version/check");
		}
	}

	public void show(String keywords) {
		if (windowManager == null) {
    		createView();
		}
		
		// A null keeps the previous input text.
		if (keywords != null) {
			inputEdit.setText(keywords);
		}
		setShown(true);

		// The default list is fetched only while results are empty, so earlier results survive a
		// hide and show.
		if (results.size() == 0) {
			search(true);
		}
	}
	
}
