/*
 * Grid entry that opens the map activity for changing the location. It reports itself as running
 * while AppConfig.mockLocationActive is set, which the adapter draws as the running marker. Its
 * message, enter and leave callbacks are empty.
 */
package com.welvavan.gametoolsdwaf.child;

import android.os.Message;
import android.view.ViewGroup;

import com.welvavan.gametoolsdwaf.device.AppConfig;
import com.welvavan.gametoolsdwaf.device.AppUtil;
import com.welvavan.gametoolsdwaf.mapgps.MapViewActivity;

// 修改位置
class MapGpsPlugin extends BasePanel {
    final PluginPanel owner;
    MapGpsPlugin(PluginPanel owner, int image, String name, ViewGroup container) {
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
        // Read on every adapter refresh, so the marker follows the flag each time showGrid()
        // redraws the cells.
        return (AppConfig.mockLocationActive);
    }

    @Override
    public void onLeave(boolean paused) {
    }
       
    @Override
    public boolean activate() {
        // Returns false so the grid stays visible while the separate activity does the work.
        AppUtil.startActivityByClass(MapViewActivity.class);
        return (false);
    }
}
