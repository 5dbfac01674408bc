/*
 * Refreshes the manager's current page once a second, reposting itself while the activity stays
 * active.
 */
package com.welvavan.gametoolsdwaf.appshop;

import android.os.Handler;
import android.os.Message;

class AppManagerHandler extends Handler {

    final AppManagerActivity activity;
    AppManagerHandler(AppManagerActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message msg) {

        switch (msg.what) {
            case 1:
                // Once active is false no new message is posted, so the chain ends.
                if (activity.active) {
                    ((TabPage) activity.tabs.get(activity.currentTab)).refresh();
                    activity.tickHandler.sendMessageDelayed(activity.tickHandler.obtainMessage(1), 1000);
                }
                break;
        }
    }
}
