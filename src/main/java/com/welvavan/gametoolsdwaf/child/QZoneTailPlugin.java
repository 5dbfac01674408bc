/*
 * Grid entry that launches QZoneTailActivity and shows the running marker while
 * AppConfig.qzoneTailApplied is set. Its message, enter and leave callbacks are empty.
 */
package com.welvavan.gametoolsdwaf.child;

import android.os.Message;
import android.view.ViewGroup;

import com.welvavan.gametoolsdwaf.QZoneTailActivity;
import com.welvavan.gametoolsdwaf.device.AppConfig;
import com.welvavan.gametoolsdwaf.device.AppUtil;

// 空间尾巴
class QZoneTailPlugin extends BasePanel {
    final PluginPanel owner;
    QZoneTailPlugin(PluginPanel owner, int image, String name, ViewGroup container) {
        super(image, name, container);
        this.owner = owner;
    }
    
    @Override
    public void handleMessage (Message msg) {
    }
    
    @Override
    public void onEnter(boolean needUI) {
    }
    
    @Override
    public boolean isPersistent() {
        // Re-read on each adapter refresh, so the marker changes after showGrid() once the flag
        // changes.
        return (AppConfig.qzoneTailApplied);
    }

    @Override
    public void onLeave(boolean paused) {
    }
       
    @Override
    public boolean activate() {
        // Returns false so the click listener leaves the grid visible.
        AppUtil.startActivityByClass(QZoneTailActivity.class);
        return (false);
    }
}
