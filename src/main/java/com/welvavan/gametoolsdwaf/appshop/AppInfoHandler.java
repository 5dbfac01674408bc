/*
 * Runs on the activity's looper and drives the info page. Message 2 carries the loader's result,
 * and message 1 is the one-second tick that keeps the download controls current.
 */
package com.welvavan.gametoolsdwaf.appshop;

import android.os.Handler;
import android.os.Message;

class AppInfoHandler extends Handler {

    final AppInfoActivity activity;
    AppInfoHandler(AppInfoActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message msg) {

        switch (msg.what) {
            case 1:
                if (activity.running) {
                    // Reschedules before doing the work, so the chain goes on until running is
                    // false.
                    activity.handler.sendMessageDelayed(activity.handler.obtainMessage(1), 1000);
                    if (activity.syncDownloadState()) {
                        activity.updateButtons();
                    }
                }
                break;

            case 2:
                // A failed bind shows the refresh button; a successful one paints the buttons once
                // and starts the tick.
                if (! activity.bindAppInfo(msg.getData())) {
                    activity.showLoading(false);
                }
                // A page closed before the answer came starts no tick.
                else if (activity.running) {
                    activity.updateButtons();
                    activity.handler.sendMessage(activity.handler.obtainMessage(1));
                }
                break;
        }
    }
}
