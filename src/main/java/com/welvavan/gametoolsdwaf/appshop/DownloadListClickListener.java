/*
 * Click handler for the finished-downloads list and its clear button. The clear button calls
 * host.confirmClearAll. Any other view carries a group position tag that is resolved through
 * host.finishAdapter. The remove view sets the list tag to -1, collapses the group and removes the
 * task by URL. The open button installs the local APK when the package named by the task's
 * callback text is not installed, and launches that package otherwise.
 */
package com.welvavan.gametoolsdwaf.appshop;

import android.view.View;

import com.welvavan.gametoolsdwaf.R;
import com.welvavan.gametoolsdwaf.device.AppUtil;
import com.welvavan.gametoolsdwaf.daemon.DownloadManager;
import com.welvavan.gametoolsdwaf.daemon.DownloadTask;

class DownloadListClickListener implements android.view.View.OnClickListener
{

    DownloadListClickListener(DownloadTab owner)
    {
        host = owner;
    }

    public void onClick(View view)
    {
        if(view.getId() == R.id.AppDownFinishClear)
            host.confirmClearAll();
        else
        {
            // Every view except the clear button must carry an Integer position tag, as the
            // adapters set with setTag.
            int i = ((Integer)view.getTag()).intValue();
            DownloadTask downloadtask = (DownloadTask)host.finishAdapter.getGroup(i);
            if(downloadtask != null)
            {
                if(view.getId() == R.id.ListItemExpantRight)
                {
                    host.finishList.setTag(Integer.valueOf(-1));
                    host.finishList.collapseGroup(i);
                    DownloadManager.getInstance().removeTask(downloadtask.getUrl());
                } else
                if(view.getId() == R.id.DownlistItemButtonOpen)
                {
                    if(!AppUtil.isPackageInstalled(downloadtask.getCallbackText()))
                        AppUtil.installApk(downloadtask.getLocalPath());
                    else
                        AppUtil.launchApp(downloadtask.getCallbackText());
                }
                // Counts are updated after either branch, and also when the view id matches
                // neither.
                host.updateCounts();
            }
        }
    }

    final DownloadTab host;
}
