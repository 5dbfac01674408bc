/*
 * A tab page that shows the app list. The constructor inflates the layout, wires the list, adapter
 * and listeners, creates the item list and loader, and starts the first load. The loader, adapter
 * and listeners reach back into its package-private fields (items, adapter, loader, loading,
 * refreshClickListener), so these fields are the state the classes share. setLoadingState chooses
 * which of the list, progress bar and refresh button is visible. refresh and onSelected redraw
 * rows from the current download state.
 */
package com.welvavan.gametoolsdwaf.appshop;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.welvavan.gametoolsdwaf.R;
import com.welvavan.gametoolsdwaf.device.AppUtil;
import com.welvavan.gametoolsdwaf.daemon.DownloadManager;
import com.welvavan.gametoolsdwaf.daemon.DownloadTask;

import java.util.ArrayList;
import java.util.List;

public class AppPushView extends RelativeLayout
    implements TabPage
{

    public AppPushView(Context context)
    {
        super(context);
        listView = null;
        loader = null;
        items = null;
        refreshButton = null;
        loadingProgress = null;
        loading = false;
        // The listeners and adapter exist before inflation; items is still null when the adapter
        // is attached, which getCount treats as empty.
        refreshClickListener = new AppPushRefreshClickListener(this);
        itemClickListener = new AppPushItemClickListener(this);
        adapter = new AppPushAdapter(this);
        View view = LayoutInflater.from(context).inflate(R.layout.viewpage_apppush, this);
        listView = (ListView)view.findViewById(R.id.AppPushListView);
        listView.setOnItemClickListener(itemClickListener);
        listView.setAdapter(adapter);
        loadingProgress = (ProgressBar)view.findViewById(R.id.AppPushLoadingProgress);
        refreshButton = (Button)view.findViewById(R.id.AppPushRefreshButton);
        refreshButton.setOnClickListener(refreshClickListener);
        // items and loader must exist before load() runs, since onResult clears and fills items.
        items = new ArrayList();
        loader = new AppPushLoader(this);
        loader.load();
    }

    final void openAppInfo(AppPushItem item)
    {
        // Passes every item field except description to AppInfoActivity as extras.
        Intent intent = new Intent(getContext(), AppInfoActivity.class);
        intent.putExtra("name", item.name);
        intent.putExtra("type", item.type);
        intent.putExtra("icon", item.iconUrl);
        intent.putExtra("down", item.apkUrl);
        intent.putExtra("pack", item.packageName);
        intent.putExtra("size", item.size);
        intent.putExtra("info", item.info);
        getContext().startActivity(intent);
    }

    // Shows the list once loaded, otherwise the progress bar while loading or the refresh button
    final void setLoadingState(boolean loaded, boolean loading)
    {
        // 0 and 8 are View.VISIBLE and View.GONE; byte2 drives the list, byte0 the refresh button
        // and byte1 the progress bar. loaded=false, loading=true gives list GONE, button GONE,
        // progress VISIBLE; loaded=false, loading=false gives list GONE, button VISIBLE, progress
        // GONE; loaded=true shows only the list.
        byte byte0;
        byte byte1;
        byte byte2;
        if(loaded)
        {
            byte2 = 0;
            byte1 = 8;
            byte0 = 8;
        } else
        {
            byte byte3;
            if(loading)
            {
                byte1 = 8;
                byte3 = 0;
            } else
            {
                byte1 = 0;
                byte3 = 8;
            }
            byte2 = 8;
            byte0 = byte1;
            byte1 = byte3;
        }
        listView.setVisibility(byte2);
        refreshButton.setVisibility(byte0);
        loadingProgress.setVisibility(byte1);
    }

    final void downloadOrInstall(AppPushItem item)
    {
        // Uses the same priority as the adapter's bindDownloadState: installed launches the app, a
        // finished download installs its local file, and otherwise an unfinished task is found or
        // created and then toggled.
        if(item.installed)
            AppUtil.launchApp(item.packageName);
        else
        {
            DownloadTask finishedTask = DownloadManager.getInstance().getFinished(item.apkUrl);
            if(finishedTask != null)
                AppUtil.installApk(finishedTask.getLocalPath());
            else
            {
                DownloadTask task = DownloadManager.getInstance().getUnfinished(item.apkUrl);
                if(task == null)
                    task = DownloadManager.getInstance().addTask(item.apkUrl, item.iconUrl, item.name, "android.welvavan.apppush", item.packageName);
                task.toggle();
                // Redraws rows so the button and progress reflect the toggled task at once.
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void refresh()
    {
        // consumeChanged gates the redraw, so refresh calls rebuild rows only after
        // DownloadManager reports a change.
        if(items != null && DownloadManager.getInstance().consumeChanged())
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onSelected()
    {
        // Redraws on every selection, with no change check, so rows show the current install and
        // download state.
        if(items != null)
            adapter.notifyDataSetChanged();
    }

    public String getTitle()
    {
        return "\u63A8\u8350\u5E94\u7528";
    }

    public View getView()
    {
        return this;
    }

    private ListView listView;
    AppPushLoader loader;
    List items;
    private Button refreshButton;
    private ProgressBar loadingProgress;
    boolean loading;
    android.view.View.OnClickListener refreshClickListener;
    private android.widget.AdapterView.OnItemClickListener itemClickListener;
    BaseAdapter adapter;
}
