/*
 * Expandable list adapter over DownloadManager's finished tasks, built like the unfinished-list
 * adapter: one group per task and one child per group. The child view comes from
 * DownloadTab.createItemView with the tab's clearListener. Group rows reuse the download row
 * layout, hide its progress views, show the total size instead, and label the action button by
 * whether the task's callback-text package is installed. The button carries the group position tag
 * and is wired to clearListener.
 */
package com.welvavan.gametoolsdwaf.appshop;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavan.gametoolsdwaf.MyView.NetImageLoad.NetImageView;
import com.welvavan.gametoolsdwaf.R;
import com.welvavan.gametoolsdwaf.device.AppUtil;
import com.welvavan.gametoolsdwaf.daemon.DownloadManager;
import com.welvavan.gametoolsdwaf.daemon.DownloadTask;
import com.welvavan.gametoolsdwaf.files.FormatUtils;

class InstalledListAdapter extends BaseExpandableListAdapter
{

    InstalledListAdapter(DownloadTab owner)
    {
        host = owner;
    }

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
        return host.createItemView(view, i, host.clearListener);
    }

    public int getChildrenCount(int i)
    {
        return 1;
    }

    public Object getGroup(int i)
    {
        return DownloadManager.getInstance().finished.get(i);
    }

    public int getGroupCount()
    {
        return DownloadManager.getInstance().finished.size();
    }

    public long getGroupId(int i)
    {
        // Ids derive from the task object's hashCode, matching hasStableIds returning true.
        return getGroup(i).hashCode();
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        DownloadTask task = (DownloadTask)getGroup(groupPosition);
        if(task == null)
            convertView = null;
        else
        {
            if(convertView == null)
                convertView = LayoutInflater.from(AppUtil.getContext()).inflate(R.layout.item_listview_downlist, null);
            // The shared row layout's progress text and bar are set to GONE on every bind, since
            // this list shows no progress.
            convertView.findViewById(R.id.DownlistItemProgSize).setVisibility(View.GONE);
            NetImageView icon = (NetImageView)convertView.findViewById(R.id.DownlistItemTitleImage);
            icon.setDefaultRes(R.drawable.img_default_apk);
            icon.loadImage(task.getImage());
            ((TextView)convertView.findViewById(R.id.DownlistItemTitle)).setText(task.getName());
            ((TextView)convertView.findViewById(R.id.DownlistItemMaxSize)).setText(FormatUtils.formatSize(task.getTotalSize(), false));
            convertView.findViewById(R.id.DownlistItemProgress).setVisibility(View.GONE);
            ImageView arrowImage = (ImageView)convertView.findViewById(R.id.DownlistItemButtonUpdown);
            int arrowRes;
            String buttonText;
            TextView actionButton;
            if(isExpanded)
                arrowRes = R.drawable.icon_arrow_exup;
            else
                arrowRes = R.drawable.icon_arrow_exdown;
            arrowImage.setImageDrawable(AppUtil.getContext().getResources().getDrawable(arrowRes));
            // Install state is checked at bind time, so the button label follows installs and
            // uninstalls whenever rows are redrawn.
            if(AppUtil.isPackageInstalled(task.getCallbackText()))
                buttonText = "\u6253\u5f00";
            else
                buttonText = "\u5b89\u88c5";
            actionButton = (TextView)convertView.findViewById(R.id.DownlistItemButtonOpen);
            actionButton.setTag(groupPosition);
            actionButton.setText(buttonText);
            actionButton.setOnClickListener(host.clearListener);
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
