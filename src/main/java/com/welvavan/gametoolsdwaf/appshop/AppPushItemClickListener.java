package com.welvavan.gametoolsdwaf.appshop;

import android.view.View;
import android.widget.AdapterView;

class AppPushItemClickListener implements android.widget.AdapterView.OnItemClickListener
{

    AppPushItemClickListener(AppPushView pushView)
    {
        host = pushView;
    }

    public void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        if(i < host.adapter.getCount())
        {
            AppPushItem apppushitem = (AppPushItem)host.adapter.getItem(i);
            host.openAppInfo(apppushitem);
        }
    }

    final AppPushView host;
}
