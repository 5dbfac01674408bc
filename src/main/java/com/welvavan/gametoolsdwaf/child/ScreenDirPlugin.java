/*
 * Grid entry that opens the screenshot browser activity. It never shows the running marker, and
 * its other callbacks do nothing.
 */
package com.welvavan.gametoolsdwaf.child;

import android.os.Message;
import android.view.ViewGroup;

import com.welvavan.gametoolsdwaf.Screencap.ScreenDirActivity;
import com.welvavan.gametoolsdwaf.device.AppUtil;

// 查看截屏
public class ScreenDirPlugin extends BasePanel { 
    final PluginPanel owner;
    ScreenDirPlugin(PluginPanel owner, int image, String name, ViewGroup container) {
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
        return (false);
    }
    
    @Override
    public void onLeave(boolean paused) {
    }
    
    @Override
    public boolean activate() {
        // Returns false so the grid stays visible while the separate activity handles browsing.
        AppUtil.startActivityByClass(ScreenDirActivity.class);
        return (false);
    }
}
