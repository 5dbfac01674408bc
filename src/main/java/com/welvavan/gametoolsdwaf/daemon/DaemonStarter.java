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
        String binPath = new StringBuilder(String.valueOf(c.getFilesDir().toString())).append("/").append(binName).toString();
        if (DaemonClient.copyAsset(binPath, binName)) {
            String args = new StringBuilder(String.valueOf(binPath)).append(" ").append("port=").append(22175).append("#sdk=").append(Build.VERSION.SDK_INT).toString();
            if (DaemonClient.runSu(new String[]{"chmod 700 " + binPath, args}).length() == 0) {
                AppUtil.sendMessageWithArgs(261, 0, 0);
            }
        }
    }
}
