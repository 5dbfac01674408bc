/*
 * Yes-button handler for the info page's delete dialog: removes the task, resets the state to 0 so
 * the button reads download again, and redraws.
 */
package com.welvavan.gametoolsdwaf.appshop;

import android.content.DialogInterface;

import com.welvavan.gametoolsdwaf.daemon.DownloadManager;

class DeleteConfirmListener implements DialogInterface.OnClickListener {

    final AppInfoActivity activity;
    DeleteConfirmListener(AppInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DownloadManager.getInstance().removeTask(activity.downloadKey);
        activity.downloadState = 0;
        activity.updateButtons();
    }
}
