/*
 * Dialog button handler: it dismisses the dialog, calls DownloadManager.clearFinished, then has
 * the DownloadTab update its counts, in that order.
 */
package com.welvavan.gametoolsdwaf.appshop;

import android.content.DialogInterface;

import com.welvavan.gametoolsdwaf.daemon.DownloadManager;

class ClearDialogClickListener implements android.content.DialogInterface.OnClickListener
{

    ClearDialogClickListener(DownloadTab owner)
    {
        host = owner;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.dismiss();
        DownloadManager.getInstance().clearFinished();
        host.updateCounts();
    }

    final DownloadTab host;
}
