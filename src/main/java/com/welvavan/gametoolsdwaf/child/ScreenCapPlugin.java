/*
 * Takes a screenshot in two stages. activate() prepares the target file, plays a shutter sound and
 * marks a capture as pending. The channel client is asked to capture only when onLeave is later
 * called with paused false. The result arrives as message 141557779; on success the editor opens
 * on the file with the label of the app in packageName. One SoundPool is created on the first
 * activation and reused, and SoundLoadListener stores the sound id once loading finishes.
 */
package com.welvavan.gametoolsdwaf.child;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Message;
import android.view.ViewGroup;

import com.welvavan.gametoolsdwaf.R;
import com.welvavan.gametoolsdwaf.Screencap.ScreenEditActivity;
import com.welvavan.gametoolsdwaf.daemon.AppPushStats;
import com.welvavan.gametoolsdwaf.daemon.ChannelManager;
import com.welvavan.gametoolsdwaf.device.AppUtil;
import com.welvavan.gametoolsdwaf.files.FileUtil;

// 截屏功能
class ScreenCapPlugin extends BasePanel {

    final PluginPanel owner;

    /**
     * Set on each activate() and read again by handleMessage to open the editor, so it must not
     * change between the capture request and the result.
     */
    private String 	screenFile = null;
    private boolean capturePending = false;
    /**
     * Written by SoundLoadListener when loading finishes; it stays 0 until then.
     */
    int soundId = 0;
    private SoundPool soundPool = null;
    SoundPool.OnLoadCompleteListener loadListener = new SoundLoadListener(this);

    ScreenCapPlugin(PluginPanel owner, int image, String name, ViewGroup container) {
        super(image, name, container);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 141557779) {
            // A negative arg1 is treated as failure; zero or more opens the editor.
            if (msg.arg1 < 0) {
                AppUtil.sendMessageWithArgs( 256, 17, 0 );	// 截图失败
                AppUtil.showToast("抱歉，截屏失败。系统版本过低。");
            } else {
                String appLabel = AppUtil.getAppLabel(packageName, false);
                ScreenEditActivity.open(screenFile, appLabel, 0);
            }
        }
    }

    @Override
    public void onEnter(boolean needUI) {}

    @Override
    public boolean isPersistent() {
        return (false);
    }

    // 有待执行的截屏请求时，离开后执行截屏。
    @Override
    public void onLeave(boolean paused) {
        // The flag is cleared before the request, so a later leave does not capture a second time.
        if (paused == false && capturePending) {
            capturePending = false;
            ChannelManager.getInstance ().getClient ().captureScreen (screenFile);
        }
    }

    @Override
    public boolean activate() {
        screenFile = FileUtil.getPath("screen.png");
        // When no path is available, nothing is prepared and no capture becomes pending.
        if (screenFile != null) {
            // Removes any earlier screenshot at this path before the new capture is requested.
            FileUtil.deleteFile (screenFile);
            if (soundPool == null) {
                Context context = AppUtil.getContext ();
                // On the first activation the sound id is not known yet, so playback is left to
                // the load listener.
                soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
                soundPool.setOnLoadCompleteListener (loadListener);
                // 加载完成后由监听器播放
                soundPool.load(context, R.raw.screen, 1);
            } else {
                // Later activations play straight away with the stored id.
                soundPool.play (soundId, 0.8f, 0.8f, 0, 0, 1.0f);
            }
            AppUtil.sendMessageWithArgs( 256, 16, 0);
            AppPushStats.getInstance ().record ("screenshot");
            capturePending = true;
        }
        // Always false: the grid stays shown and the capture waits for onLeave.
        return ( false );
    }
}
