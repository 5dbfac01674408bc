/*
 * One listener serves the refresh button and every row's download button, told apart by view id.
 * Refresh reloads through the loader. A download button reads its row position from the tag and
 * passes that item to downloadOrInstall.
 */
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
            int position = (int) v.getTag();
            AppPushItem item = (AppPushItem)view.adapter.getItem(position);
            if(item != null)
                view.downloadOrInstall(item);
        }
    }

    final AppPushView view;
}
