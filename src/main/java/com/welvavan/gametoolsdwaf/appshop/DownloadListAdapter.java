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
        return getGroup(i).hashCode();
    }

    public View getGroupView(int i, boolean flag, View view, ViewGroup viewgroup)
    {
        boolean flag1 = false;
        DownloadTask downloadtask = (DownloadTask)getGroup(i);
        if(downloadtask == null)
            view = null;
        else
        {
            if(view == null)
                view = LayoutInflater.from(AppUtil.getContext()).inflate(R.layout.item_listview_downlist, null);
            NetImageView netimageview = (NetImageView)view.findViewById(R.id.DownlistItemTitleImage);
            netimageview.setDefaultRes(R.drawable.img_default_apk);
            netimageview.loadImage(downloadtask.getImage());
            ((TextView)view.findViewById(R.id.DownlistItemTitle)).setText(downloadtask.getName());
            ImageView imageview = (ImageView)view.findViewById(R.id.DownlistItemButtonUpdown);
            int j;
            String s;
            TextView textview;
            TextView textview1;
            ProgressBarRect progressbarrect;
            String s1;
            if(flag)
                j = R.drawable.icon_arrow_exup;
            else
                j = R.drawable.icon_arrow_exdown;
            imageview.setImageDrawable(AppUtil.getContext().getResources().getDrawable(j));
            textview = (TextView)view.findViewById(R.id.DownlistItemButtonOpen);
            textview1 = (TextView)view.findViewById(R.id.DownlistItemProgSize);
            progressbarrect = (ProgressBarRect)view.findViewById(R.id.DownlistItemProgress);
            s1 = FormatUtils.formatProgress(downloadtask.getDownloaded(), downloadtask.getTotalSize());
            switch(downloadtask.getState())
            {
            default:
                s = "\u7EE7\u7EED";
                s1 = "\u5DF2\u6682\u505C";
                flag1 = true;
                break;

            case 4098:
                s = "\u6682\u505C";
                break;

            case 4099:
                s = "\u91CD\u8BD5";
                s1 = "\u4E0B\u8F7D\u5931\u8D25";
                flag1 = true;
                break;

            case 4102:
                s = "\u6682\u505C\u4E2D";
                break;
            }
            textview.setOnClickListener(host.itemClickListener);
            textview.setTag(Integer.valueOf(i));
            textview.setText(s);
            textview1.setText(s1);
            progressbarrect.setStop(flag1);
            progressbarrect.setMax(downloadtask.getTotalSize());
            progressbarrect.setProgress(downloadtask.getDownloaded());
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
