/*
 * Handles the buttons in unfinished-download rows. Delete clears the open-group tag, collapses the
 * row and removes the task, and the open button toggles the task; in both cases the tab's counts
 * are redrawn.
 */
package com.welvavan.gametoolsdwaf.appshop;

import android.view.View;

import com.welvavan.gametoolsdwaf.R;
import com.welvavan.gametoolsdwaf.daemon.DownloadManager;
import com.welvavan.gametoolsdwaf.daemon.DownloadTask;

class ItemClickListener implements View.OnClickListener {

    final DownloadTab owner;
    ItemClickListener(DownloadTab owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {

        // The row index comes from the tag that createItemView set.
        int itemIndex = (int) v.getTag();

        DownloadTask object = (DownloadTask) owner.downloadAdapter.getGroup(itemIndex);
        if (object == null) {
            return;
        }

        if (v.getId() == R.id.ListItemExpantRight) {
            // Reset to -1 because the row being collapsed is no longer the open group.
            owner.downloadList.setTag(-1);
            owner.downloadList.collapseGroup(itemIndex);
            DownloadManager.getInstance().removeTask(object.getUrl());
        }
        else if (v.getId() == R.id.DownlistItemButtonOpen) {
            object.toggle();
        }

        owner.updateCounts();
    }
}
