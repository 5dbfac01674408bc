package com.welvavan.gametoolsdwaf;

import com.welvavan.gametoolsdwaf.daemon.DaemonClient;
import com.welvavan.gametoolsdwaf.device.AppUtil;

/**
 * su can wait for the user's grant, so the model is set on a thread; the read-back is then handed
 * to the UI thread, where this same task shows whether it took.
 */
class QZoneTailTask implements Runnable {

    private final QZoneTailActivity activity;
    private final String model;
    private final boolean applied;
    private boolean done = false;
    private String now = null;

    QZoneTailTask(QZoneTailActivity activity, String model, boolean applied) {
        this.activity = activity;
        this.model = model;
        this.applied = applied;
    }

    @Override
    public void run() {
        if (done) {
            activity.showModel(model, now, applied);
            return;
        }
        DaemonClient.runSu(new String[]{"setprop ro.product.model '" + model + "'"});
        now = AppUtil.getSystemProperty("ro.product.model");
        done = true;
        activity.runOnUiThread(this);
    }
}
