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

    private void bindDownloadState(AppPushItem apppushitem, TextView textview, ProgressBarRect progressbarrect, TextView textview1, TextView textview2)
    {
        int i = 0;
        int l = 0;
        int i1 = 0;
        String s1 = null;
        // 4103 marks an installed app, 4100 a finished download, other states come from the running task
        if(apppushitem.installed)
            i = 4103;
        else
        if(DownloadManager.getInstance().getFinished(apppushitem.apkUrl) != null)
            i = 4100;
        else
        {
            DownloadTask downloadtask = DownloadManager.getInstance().getUnfinished(apppushitem.apkUrl);
            if(downloadtask != null)
            {
                i = downloadtask.getState();
                l = downloadtask.getDownloaded();
                i1 = downloadtask.getTotalSize();
                s1 = FormatUtils.formatProgress(l, i1);
            }
        }
        int j = R.drawable.icon_btn_download;
        String s2 = FormatUtils.formatSize(apppushitem.size, false);
        String s = (new StringBuilder(String.valueOf(apppushitem.type))).append("    ").append(s2).toString();
        boolean flag;
        String s3;
        switch(i)
        {
        case 4097:
            s3 = "\u7EE7\u7EED";
            s1 = "\u5DF2\u6682\u505C";
            s = null;
            flag = true;
            break;

        case 4098:
            j = R.drawable.icon_btn_downpaused;
            s3 = "\u6682\u505C";
            s = null;
            flag = false;
            break;

        case 4099:
            s3 = "\u91CD\u8BD5";
            s1 = "\u4E0B\u8F7D\u5931\u8D25";
            s = null;
            flag = true;
            break;

        case 4100:
            j = R.drawable.icon_btn_downinstall;
            s1 = null;
            flag = true;
            s3 = "\u5B89\u88C5";
            break;

        case 4102:
            j = R.drawable.icon_btn_download;
            s3 = "\u6682\u505C\u4E2D";
            s = null;
            flag = false;
            break;

        case 4103:
            j = R.drawable.icon_btn_downopenapp;
            s1 = null;
            flag = true;
            s3 = "\u6253\u5F00";
            break;

        default:
            s1 = null;
            flag = true;
            s3 = "\u4E0B\u8F7D";
            break;
        }
        textview2.setText(s3);
        textview2.setCompoundDrawablesWithIntrinsicBounds(null, host.getResources().getDrawable(j), null, null);
        if(s == null)
        {
            textview.setVisibility(4);
            progressbarrect.setVisibility(0);
            progressbarrect.setStop(flag);
            progressbarrect.setTextSize(30);
            progressbarrect.setProgress(l);
            progressbarrect.setMax(i1);
        } else
        {
            progressbarrect.setVisibility(4);
            textview.setVisibility(0);
            textview.setText(s);
        }
        if(s1 == null)
        {
            textview1.setVisibility(4);
        } else
        {
            textview1.setVisibility(0);
            textview1.setText(s1);
        }
    }

    public int getCount()
    {
        int i;
        if(host.items == null)
            i = 0;
        else
            i = host.items.size();
        return i;
    }

    public Object getItem(int i)
    {
        Object obj;
        if(getCount() <= i)
            obj = null;
        else
            obj = (AppPushItem)host.items.get(i);
        return obj;
    }

    public long getItemId(int i)
    {
        return 0L;
    }

    public View getView(int i, View view, ViewGroup viewgroup)
    {
        AppPushItem apppushitem = (AppPushItem)getItem(i);
        if(apppushitem == null)
            view = null;
        else
        {
            if(view == null)
                view = LayoutInflater.from(AppUtil.getContext()).inflate(R.layout.item_listview_apppush, null);
            NetImageView netimageview = (NetImageView)view.findViewById(R.id.AppShopItemIcon);
            netimageview.setDefaultRes(R.drawable.img_default_apk);
            netimageview.loadImage(apppushitem.iconUrl);
            TextView textview = (TextView)view.findViewById(R.id.AppShopItemName);
            TextView textview1 = (TextView)view.findViewById(R.id.AppShopItemDesc);
            textview.setText(apppushitem.name);
            textview1.setText(apppushitem.description);
            TextView textview2 = (TextView)view.findViewById(R.id.AppShopItemType);
            TextView textview3 = (TextView)view.findViewById(R.id.AppShopItemSpeed);
            ProgressBarRect progressbarrect = (ProgressBarRect)view.findViewById(R.id.AppShopItemProgress);
            TextView textview4 = (TextView)view.findViewById(R.id.AppShopItemDownload);
            textview4.setTag(Integer.valueOf(i));
            textview4.setOnClickListener(host.refreshClickListener);
            bindDownloadState(apppushitem, textview2, progressbarrect, textview3, textview4);
        }
        return view;
    }

    final AppPushView host;
}
