/*
 * Hosts a two-page pager, with the app push list first and the download tab second, under a
 * sliding tab strip. The "select" extra picks the page that opens first. After setup, a one-second
 * tick run through AppManagerHandler refreshes the page at currentTab. PageChangeListener keeps
 * currentTab in step with the pager, and onDestroy clears active, which ends the tick.
 */
package com.welvavan.gametoolsdwaf.appshop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.welvavan.gametoolsdwaf.MyView.viewpage.PagerSlidingTabStrip;
import com.welvavan.gametoolsdwaf.R;
import com.welvavan.gametoolsdwaf.device.AppUtil;

import java.util.ArrayList;

public class AppManagerActivity extends Activity {

    /**
     * Starts from the application context, which has no task of its own, so FLAG_ACTIVITY_NEW_TASK
     * is needed; CLEAR_TOP closes any activities above an existing instance in that task.
     */
    public static void startAppManager(int tabSelect) {
        Context context = AppUtil.getContext();
        Intent activityIntent = new Intent();

        activityIntent.putExtra("select", tabSelect);
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activityIntent.setClass(context, AppManagerActivity.class);
        context.startActivity(activityIntent);
    }

    /**
     * For callers that already hold an activity, so the intent needs no extra flags.
     */
    public static void startAppManager(Activity activity, int tabSelect) {
        final Intent intent = new Intent(activity, AppManagerActivity.class);
        intent.putExtra("select", tabSelect);
        activity.startActivity(intent);
    }

    /**
     * Index into tabs, where 0 is the push list and 1 is the download tab, in the order onCreate
     * adds them; the tick refreshes this page.
     */
    int currentTab = 0;

    /**
     * Holds TabPage objects; the adapter, the handler and the page listener all cast the elements
     * back.
     */
    ArrayList tabs = null;

    boolean active = false;
    Handler tickHandler = new AppManagerHandler(this);
    private ViewPager.OnPageChangeListener pageListener = new PageChangeListener(this);
    private PagerAdapter pagerAdapter = new AppManagerPagerAdapter(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appmanager);

        // Must be filled before setAdapter, because the adapter's getCount reads tabs.size().
        tabs = new ArrayList();
        tabs.add(new AppPushView(this));
        tabs.add(new DownloadTab(this));

        Bundle reqBundle = getIntent().getExtras();
        // Without extras the first page is shown.
        if (reqBundle != null) {
            currentTab = reqBundle.getInt("select");
        }

        ViewPager pager = (ViewPager) findViewById(R.id.vpListView);
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(currentTab);

        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) findViewById(R.id.homeTabs);
        tabStrip.setIndicatorColor(0xFF3399FF);
        tabStrip.setIndicatorTextColor(true);
        tabStrip.setShouldExpand(true);
        tabStrip.setViewPager(pager);
        tabStrip.setOnPageChangeListener(pageListener);
        tabStrip.setTextColorResource(R.color.color_text_66_p);

        // Set before the first message so the handler refreshes at once and keeps rescheduling.
        active = true;
        tickHandler.sendMessage(tickHandler.obtainMessage(1));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        active = false;
    }
}
