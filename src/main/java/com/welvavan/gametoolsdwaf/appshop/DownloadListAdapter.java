/*
 * Expandable list adapter over DownloadManager's unfinished tasks, read directly on every call, so
 * counts follow the manager's list. Each task is one group with exactly one child, whose view
 * DownloadTab.createItemView builds from the group position and the tab's itemClickListener. Group
 * rows show the task icon and name, an arrow that matches the expanded state, an action button
 * tagged with the group position, and a progress bar with a text line.
 */
package com.welvavan.gametoolsdwaf.appshop;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavan.gametoolsdwaf.MyView.NetImageLoad.NetImageView;
import com.welvavan.gametoolsdwaf.MyView.ProgressBarRect;
import com.welvavan.gametoolsdwaf.R;
import com.welvavan.gametoolsdwaf.device.AppUtil;
import com.welvavan.gametoolsdwaf.daemon.DownloadManager;
import com.welvavan.gametoolsdwaf.daemon.DownloadTask;
import com.welvavan.gametoolsdwaf.files.FormatUtils;

class DownloadListAdapter extends BaseExpandableListAdapter
{

    DownloadListAdapter(DownloadTab owner)
    {
        host = owner;
    }

    /**
     * Returns null; the child's content comes only from createItemView and the group position.
     */
    public Object getChild(int i, int j)
    {
        return null;
    }

    public long getChildId(int i, int j)
    {
        return 0L;
    }

    public View getChildView(int i, int j, boolean flag, View view, ViewGroup viewgroup)
    {
        return host.createItemView(view, i, host.itemClickListener);
    }

    public int getChildrenCount(int i)
    {
        return 1;
    }

    public Object getGroup(int i)
    {
        return DownloadManager.getInstance().unfinished.get(i);
    }

    public int getGroupCount()
    {
        return DownloadManager.getInstance().unfinished.size();
    }

    public long getGroupId(int i)
    {
        // Ids come from the task object's hashCode rather than its position, in line with
        // hasStableIds returning true.
        return getGroup(i).hashCode();
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        // stopped stays false unless a case sets it, so states 4098 and 4102 leave the bar
        // running.
        boolean stopped = false;
        DownloadTask task = (DownloadTask)getGroup(groupPosition);
        if(task == null)
            convertView = null;
        else
        {
            if(convertView == null)
                convertView = LayoutInflater.from(AppUtil.getContext()).inflate(R.layout.item_listview_downlist, null);
            NetImageView icon = (NetImageView)convertView.findViewById(R.id.DownlistItemTitleImage);
            icon.setDefaultRes(R.drawable.img_default_apk);
            icon.loadImage(task.getImage());
            ((TextView)convertView.findViewById(R.id.DownlistItemTitle)).setText(task.getName());
            ImageView arrowImage = (ImageView)convertView.findViewById(R.id.DownlistItemButtonUpdown);
            int arrowRes;
            String buttonText;
            TextView actionButton;
            TextView progressText;
            ProgressBarRect progressBar;
            String progressLabel;
            if(isExpanded)
                arrowRes = R.drawable.icon_arrow_exup;
            else
                arrowRes = R.drawable.icon_arrow_exdown;
            arrowImage.setImageDrawable(AppUtil.getContext().getResources().getDrawable(arrowRes));
            actionButton = (TextView)convertView.findViewById(R.id.DownlistItemButtonOpen);
            progressText = (TextView)convertView.findViewById(R.id.DownlistItemProgSize);
            progressBar = (ProgressBarRect)convertView.findViewById(R.id.DownlistItemProgress);
            // This formatted progress remains the text line for 4098 and 4102; the default and
            // 4099 cases replace it with fixed text.
            progressLabel = FormatUtils.formatProgress(task.getDownloaded(), task.getTotalSize());
            // Any state other than 4098, 4099 and 4102 takes the default branch and is shown
            // stopped, with the same button and text the app list uses for 4097.
            switch(task.getState())
            {
            default:
                buttonText = "\u7EE7\u7EED";
                progressLabel = "\u5DF2\u6682\u505C";
                stopped = true;
                break;

            case 4098:
                buttonText = "\u6682\u505C";
                break;

            case 4099:
                buttonText = "\u91CD\u8BD5";
                progressLabel = "\u4E0B\u8F7D\u5931\u8D25";
                stopped = true;
                break;

            case 4102:
                buttonText = "\u6682\u505C\u4E2D";
                break;
            }
            actionButton.setOnClickListener(host.itemClickListener);
            // The group position tag is how the shared itemClickListener finds this task again.
            actionButton.setTag(groupPosition);
            actionButton.setText(buttonText);
            progressText.setText(progressLabel);
            progressBar.setStop(stopped);
            progressBar.setMax(task.getTotalSize());
            progressBar.setProgress(task.getDownloaded());
        }
        return convertView;
    }

    public boolean hasStableIds()
    {
        return true;
    }

    public boolean isChildSelectable(int i, int j)
    {
        return true;
    }

    final DownloadTab host;
}
