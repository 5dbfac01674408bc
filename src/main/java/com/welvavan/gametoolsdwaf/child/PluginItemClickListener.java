/*
 * Handles taps on grid cells by recording the tapped plugin as the panel's active one. Only when
 * its activate() returns true does it hide the grid, show the shared container and send message
 * 515 with args 0 and 1.
 */
package com.welvavan.gametoolsdwaf.child;

import android.view.View;
import android.widget.AdapterView;

import com.welvavan.gametoolsdwaf.device.AppUtil;

class PluginItemClickListener implements AdapterView.OnItemClickListener {
    final PluginPanel       panel;
    
    PluginItemClickListener(PluginPanel panel) {
        this.panel = panel;
    }
    
    @Override
    public void onItemClick (AdapterView parent, View view, int position, long id) {
        // Set before activate(), so PluginPanel routes later messages to this plugin even when it
        // only launches an activity and leaves the grid shown.
        panel.activePlugin = (BasePanel) (panel.plugins.get( position ) );
        if ( panel.activePlugin.activate () ) {
    	    panel.gridView.setVisibility (View.INVISIBLE);
            panel.container.setVisibility (View.VISIBLE);
            AppUtil.sendMessageWithArgs( 515, 0, 1 );
        }
    }
}
