package com.welvavan.gametoolsdwaf.daemon;

import android.content.Context;

import com.welvavan.gametoolsdwaf.device.AppUtil;

import java.nio.ByteBuffer;

/**
 * The app's record of the root daemon. DaemonClient hands it each heartbeat answer.
 */
class DaemonService {

    private final Context context;
    /** The value the daemon put in its last answer. */
    int status = 0;

    private DaemonService(Context context) {
        this.context = context;
    }

    static DaemonService create(Context context) {
        return new DaemonService(context);
    }

    /** Takes one heartbeat answer: an int status, when the daemon sends one. */
    void dispatch(ByteBuffer answer) {
        if (answer.remaining() >= 4) {
            status = answer.getInt();
        }
        AppUtil.log(context.getPackageName() + ": daemon answered " + status);
    }

    /** Ready for the next heartbeat. */
    void reset() {
    }
}
