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
        return getGroup(i).hashCode();
    }

    public View getGroupView(int i, boolean flag, View view, ViewGroup viewgroup)
    {
        DownloadTask downloadtask = (DownloadTask)getGroup(i);
        if(downloadtask == null)
            view = null;
        else
        {
            if(view == null)
                view = LayoutInflater.from(AppUtil.getContext()).inflate(R.layout.item_listview_downlist, null);
            view.findViewById(R.id.DownlistItemProgSize).setVisibility(8);
            NetImageView netimageview = (NetImageView)view.findViewById(R.id.DownlistItemTitleImage);
            netimageview.setDefaultRes(R.drawable.img_default_apk);
            netimageview.loadImage(downloadtask.getImage());
            ((TextView)view.findViewById(R.id.DownlistItemTitle)).setText(downloadtask.getName());
            ((TextView)view.findViewById(R.id.DownlistItemMaxSize)).setText(FormatUtils.formatSize(downloadtask.getTotalSize(), false));
            ((ProgressBarRect)view.findViewById(R.id.DownlistItemProgress)).setVisibility(8);
            ImageView imageview = (ImageView)view.findViewById(R.id.DownlistItemButtonUpdown);
            int j;
            String s;
            TextView textview;
            if(flag)
                j = R.drawable.icon_arrow_exup;
            else
                j = R.drawable.icon_arrow_exdown;
            imageview.setImageDrawable(AppUtil.getContext().getResources().getDrawable(j));
            if(AppUtil.isPackageInstalled(downloadtask.getCallbackText()))
                s = "\u6253\u5f00";
            else
                s = "\u5b89\u88c5";
            textview = (TextView)view.findViewById(R.id.DownlistItemButtonOpen);
            textview.setTag(Integer.valueOf(i));
            textview.setText(s);
            textview.setOnClickListener(host.clearListener);
        }
        return view;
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
