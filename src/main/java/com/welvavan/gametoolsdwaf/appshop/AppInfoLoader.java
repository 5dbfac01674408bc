/*
 * Fetches the text at the activity's infoUrl on a worker thread and passes it to the activity's
 * handler as message 2, with the text in a bundle under "text".
 */
package com.welvavan.gametoolsdwaf.appshop;

import android.os.Bundle;
import android.os.Message;

import com.welvavan.gametoolsdwaf.files.NetworkUtils;

class AppInfoLoader implements Runnable {

    final AppInfoActivity activity;
    AppInfoLoader(AppInfoActivity activity) {
        this.activity = activity;
    }

    public void run() {
        String reqText = NetworkUtils.fetchText(activity.infoUrl);
        // A null result becomes an empty string, which bindAppInfo rejects.
        if (reqText == null) {
            reqText = "";
        }

        Bundle data = new Bundle();
        data.putString("text", reqText);

        Message msg = activity.handler.obtainMessage(2);
        msg.setData(data);
        activity.handler.sendMessage(msg);
    }
}
