/*
 * Runnable that startDaemon runs on its own thread to install and launch the daemon binary. It
 * picks the x86 or ARM asset, records the choice in AppConfig.isX86 and copies the asset into the
 * app files directory. It then runs chmod and the binary through su, passing the server port and
 * SDK level. Empty su output is reported as message 261 with arguments 0; success is signalled
 * later by DaemonClient when the daemon connects.
 */
package com.welvavan.gametoolsdwaf.daemon;

import android.content.Context;
import android.os.Build;

import com.welvavan.gametoolsdwaf.device.AppConfig;
import com.welvavan.gametoolsdwaf.device.AppUtil;
import com.welvavan.gametoolsdwaf.util.DeviceInfo;

class DaemonStarter implements Runnable {

    DaemonStarter() {
    }

    @Override
    public void run() {
        String binName;
        AppConfig.isX86 = DeviceInfo.isX86();
        if (AppConfig.isX86) {
            binName = "binx86";
        } else {
            binName = "binarm";
        }
        Context c = AppUtil.getContext();
        String binPath = c.getFilesDir() + "/" + binName;
        if (DaemonClient.copyAsset(binPath, binName)) {
            // For example, "<filesDir>/binarm port=22175#sdk=30", with the port matching the one
            // ChannelManager listens on.
            String args = binPath + " port=" + 22175 + "#sdk=" + Build.VERSION.SDK_INT;
            if (DaemonClient.runSu(new String[]{"chmod 700 " + binPath, args}).length() == 0) {
                AppUtil.sendMessageWithArgs(261, 0, 0);
            }
        }
    }
}
