/*
 * Feeds the owning panel's plugin list to the grid, one cell per BasePanel showing its icon, name
 * and running marker. It reads panel.plugins directly rather than a copy, so the count and
 * contents follow that list at each refresh.
 */
package com.welvavan.gametoolsdwaf.child;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavan.gametoolsdwaf.R;
import com.welvavan.gametoolsdwaf.device.AppUtil;

class PluginAdapter extends BaseAdapter {
    final PluginPanel       panel;
    
    PluginAdapter(PluginPanel panel) {
        this.panel = panel;
    }
    
    @Override
    public int getCount() { 
        return (panel.plugins.size() );
    }
    
    @Override
    public Object getItem (int position) {
        return (panel.plugins.get (position) );
    }
    
    @Override
    public long getItemId (int position) {
        // Every item reports id 0; the click listener relies on the position instead.
        return (0);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context c = AppUtil.getContext ();
        View view = convertView;
        
        // Reuses a recycled cell when the grid supplies one, and otherwise inflates a fresh cell
        // without attaching it to a parent.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from (c);
            view = inflater.inflate (R.layout.item_gridview_plugin, null);
        }
        
        BasePanel item = (BasePanel) (getItem (position) );
        if (item == null) {
            view = null;
            
        } else {
            ImageView imageView = (ImageView) view.findViewById (R.id.ChildPluginItemImage);
            // The image field holds a drawable resource id, which is resolved through the
            // application context on every bind.
            imageView.setImageDrawable (c.getResources().getDrawable( item.getImage() ));
            TextView textView = (TextView) view.findViewById (R.id.ChildPluginItemName);
            textView.setText (item.getName() );
    	    
            // INVISIBLE rather than GONE keeps the marker's space, so running and idle cells share
            // the same layout.
            int visibility = (item.isPersistent () ? View.VISIBLE : View.INVISIBLE);
            View v = view.findViewById (R.id.ChildPluginItemRunning);
            v.setVisibility (visibility);
        }
        
        return (view);
    }
}
