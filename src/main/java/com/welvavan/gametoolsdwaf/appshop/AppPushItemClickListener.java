/*
 * Opens the detail screen for a tapped row: the position is checked against the adapter count, and
 * the fetched item is passed to the host's openAppInfo.
 */
package com.welvavan.gametoolsdwaf.appshop;

import android.view.View;
import android.widget.AdapterView;

class AppPushItemClickListener implements android.widget.AdapterView.OnItemClickListener
{

    AppPushItemClickListener(AppPushView pushView)
    {
        host = pushView;
    }

    public void onItemClick(AdapterView parent, View view, int position, long id)
    {
        if(position < host.adapter.getCount())
        {
            AppPushItem item = (AppPushItem)host.adapter.getItem(position);
            host.openAppInfo(item);
        }
    }

    final AppPushView host;
}
