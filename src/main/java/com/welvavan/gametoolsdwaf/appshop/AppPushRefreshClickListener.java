package com.welvavan.gametoolsdwaf.appshop;

import android.view.View;

import com.welvavan.gametoolsdwaf.R;

class AppPushRefreshClickListener implements View.OnClickListener
{

    AppPushRefreshClickListener(AppPushView pushView)
    {
        view = pushView;
    }

    public void onClick(View v)
    {
        if(v.getId() == R.id.AppPushRefreshButton)
            view.loader.load();
        else
        if(v.getId() == R.id.AppShopItemDownload)
        {
            int i = ((Integer)v.getTag()).intValue();
            AppPushItem apppushitem = (AppPushItem)view.adapter.getItem(i);
            if(apppushitem != null)
                view.downloadOrInstall(apppushitem);
        }
    }

    final AppPushView view;
}
