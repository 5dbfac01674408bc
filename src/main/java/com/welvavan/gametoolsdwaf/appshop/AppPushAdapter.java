/*
 * Binds the app list held by the AppPushView host to list rows, one AppPushItem per row. getView
 * inflates or reuses a row and fills its icon, name and description. It tags the download button
 * with the row position and gives it the host's shared click listener. bindDownloadState then
 * picks the button text, icon, size or progress area and speed line from the item's installed flag
 * and from the DownloadManager tasks keyed by the item's apkUrl. The adapter keeps no list of its
 * own, so host.items must be filled and the adapter notified before rows change.
 */
package com.welvavan.gametoolsdwaf.appshop;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvavan.gametoolsdwaf.MyView.NetImageLoad.NetImageView;
import com.welvavan.gametoolsdwaf.MyView.ProgressBarRect;
import com.welvavan.gametoolsdwaf.R;
import com.welvavan.gametoolsdwaf.device.AppUtil;
import com.welvavan.gametoolsdwaf.daemon.DownloadManager;
import com.welvavan.gametoolsdwaf.daemon.DownloadTask;
import com.welvavan.gametoolsdwaf.files.FormatUtils;

class AppPushAdapter extends BaseAdapter
{

    AppPushAdapter(AppPushView pushView)
    {
        host = pushView;
    }

    /**
     * Picks one display state in priority order: installed first, then a finished download for
     * apkUrl, then the live state of an unfinished task. When none applies, state stays 0 and
     * falls to the default case, which shows the type and size line and hides the speed text.
     */
    private void bindDownloadState(AppPushItem item, TextView typeText, ProgressBarRect progressBar, TextView speedText, TextView downloadButton)
    {
        // downloaded and totalSize stay 0 unless an unfinished task exists; the installed and
        // finished cases keep typeLabel, so they never show the progress bar.
        int state = 0;
        int downloaded = 0;
        int totalSize = 0;
        String speedLabel = null;
        // 4103 marks an installed app, 4100 a finished download, other states come from the running task
        if(item.installed)
            state = 4103;
        else
        if(DownloadManager.getInstance().getFinished(item.apkUrl) != null)
            state = 4100;
        else
        {
            DownloadTask task = DownloadManager.getInstance().getUnfinished(item.apkUrl);
            if(task != null)
            {
                state = task.getState();
                downloaded = task.getDownloaded();
                totalSize = task.getTotalSize();
                // This formatted progress survives as the speed line only for states 4098 and
                // 4102; every other case overwrites it with fixed text or clears it to null.
                speedLabel = FormatUtils.formatProgress(downloaded, totalSize);
            }
        }
        int iconRes = R.drawable.icon_btn_download;
        String sizeText = FormatUtils.formatSize(item.size, false);
        String typeLabel = item.type + "    " + sizeText;
        boolean stopped;
        String buttonText;
        // A null typeLabel is the signal to swap the type and size line for the progress bar, and
        // stopped is passed to the bar. For example, an unfinished task in state 4099 gets its own
        // button text and fixed speed text, and a stopped bar at downloaded of totalSize.
        switch(state)
        {
        case 4097:
            buttonText = "\u7EE7\u7EED";
            speedLabel = "\u5DF2\u6682\u505C";
            typeLabel = null;
            stopped = true;
            break;

        case 4098:
            iconRes = R.drawable.icon_btn_downpaused;
            buttonText = "\u6682\u505C";
            typeLabel = null;
            stopped = false;
            break;

        case 4099:
            buttonText = "\u91CD\u8BD5";
            speedLabel = "\u4E0B\u8F7D\u5931\u8D25";
            typeLabel = null;
            stopped = true;
            break;

        case 4100:
            iconRes = R.drawable.icon_btn_downinstall;
            speedLabel = null;
            stopped = true;
            buttonText = "\u5B89\u88C5";
            break;

        case 4102:
            iconRes = R.drawable.icon_btn_download;
            buttonText = "\u6682\u505C\u4E2D";
            typeLabel = null;
            stopped = false;
            break;

        case 4103:
            iconRes = R.drawable.icon_btn_downopenapp;
            speedLabel = null;
            stopped = true;
            buttonText = "\u6253\u5F00";
            break;

        default:
            speedLabel = null;
            stopped = true;
            buttonText = "\u4E0B\u8F7D";
            break;
        }
        downloadButton.setText(buttonText);
        // The drawable goes in the top slot, so the icon sits above the button text.
        downloadButton.setCompoundDrawablesWithIntrinsicBounds(null, host.getResources().getDrawable(iconRes), null, null);
        if(typeLabel == null)
        {
            typeText.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setStop(stopped);
            progressBar.setTextSize(30);
            progressBar.setProgress(downloaded);
            progressBar.setMax(totalSize);
        } else
        {
            progressBar.setVisibility(View.INVISIBLE);
            typeText.setVisibility(View.VISIBLE);
            typeText.setText(typeLabel);
        }
        // Hidden views use INVISIBLE rather than GONE, so the row keeps its layout whichever
        // labels are shown.
        if(speedLabel == null)
        {
            speedText.setVisibility(View.INVISIBLE);
        } else
        {
            speedText.setVisibility(View.VISIBLE);
            speedText.setText(speedLabel);
        }
    }

    public int getCount()
    {
        // Reports 0 while host.items is still null, because the host attaches this adapter before
        // it creates the list.
        return host.items == null ? 0 : host.items.size();
    }

    public Object getItem(int position)
    {
        // Positions at or past the end give null instead of throwing; negative positions are not
        // checked here.
        return getCount() <= position ? null : host.items.get(position);
    }

    public long getItemId(int position)
    {
        return 0L;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        AppPushItem item = (AppPushItem)getItem(position);
        if(item == null)
            convertView = null;
        else
        {
            // Recycled rows are reused as is, so every view below is reset on each bind to keep
            // one item's state from showing on another row.
            if(convertView == null)
                convertView = LayoutInflater.from(AppUtil.getContext()).inflate(R.layout.item_listview_apppush, null);
            NetImageView icon = (NetImageView)convertView.findViewById(R.id.AppShopItemIcon);
            icon.setDefaultRes(R.drawable.img_default_apk);
            icon.loadImage(item.iconUrl);
            TextView nameText = (TextView)convertView.findViewById(R.id.AppShopItemName);
            TextView descText = (TextView)convertView.findViewById(R.id.AppShopItemDesc);
            nameText.setText(item.name);
            descText.setText(item.description);
            TextView typeText = (TextView)convertView.findViewById(R.id.AppShopItemType);
            TextView speedText = (TextView)convertView.findViewById(R.id.AppShopItemSpeed);
            ProgressBarRect progressBar = (ProgressBarRect)convertView.findViewById(R.id.AppShopItemProgress);
            TextView downloadButton = (TextView)convertView.findViewById(R.id.AppShopItemDownload);
            // AppPushRefreshClickListener reads this position tag back to find the item; the same
            // listener also serves the refresh button and tells the two apart by view id.
            downloadButton.setTag(position);
            downloadButton.setOnClickListener(host.refreshClickListener);
            bindDownloadState(item, typeText, progressBar, speedText, downloadButton);
        }
        return convertView;
    }

    final AppPushView host;
}
