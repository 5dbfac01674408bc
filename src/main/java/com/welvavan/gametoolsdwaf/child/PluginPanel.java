/*
 * Builds a fixed list of plugin panels and drives the grid that shows them, with all panels
 * sharing one container view. A tap goes through PluginItemClickListener, which sets activePlugin.
 * After that, pause changes and every message except 516 go only to that plugin, while message 516
 * goes to every plugin in the list. showGrid() returns from a panel to the grid and refreshes the
 * cells so the running markers update.
 */
package com.welvavan.gametoolsdwaf.child;

import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.welvavan.gametoolsdwaf.R;
import com.welvavan.gametoolsdwaf.daemon.ChannelManager;
import com.welvavan.gametoolsdwaf.device.AppUtil;
import com.welvavan.gametoolsdwaf.files.FormatUtils;

import java.util.ArrayList;

/**
 * 插件主板。
 */
public class PluginPanel {

    GridView        gridView = null;
    ViewGroup       container = null;
    BasePanel       activePlugin = null;
    
    /**
     * Field initialisers run before the constructor body, so the listener and the adapter exist
     * before plugins is filled; they only read the list later.
     */
    private AdapterView.OnItemClickListener itemClickListener = new PluginItemClickListener (this);
    
    ArrayList 			    plugins = null;
    
    private BaseAdapter adapter = new PluginAdapter (this);
    
    // 构造
    public PluginPanel (ViewGroup container, GridView gridView) {
        // The order of the adds is the order of the grid cells, and the click listener's position
        // indexes straight into this list.
        plugins = new ArrayList ();
        plugins.add (new ValueSearchPanel (R.drawable.icon_value,    "数值搜索",		container ) );
        plugins.add (new UniteSearchPanel (R.drawable.icon_unite,    "联合搜索",		container ) );
        plugins.add (FuzzySearchPanel.create (R.drawable.icon_fuzzy, "模糊搜索", container, gridView.getContext () ) );
        plugins.add (SpeedPanel.create (R.drawable.icon_speed,   "变速精灵",		container, gridView.getContext () ) );
        plugins.add (new QZoneTailPlugin (this, R.drawable.icon_qzonetail, "空间尾巴",		container ) );
        plugins.add (new MapGpsPlugin (this, R.drawable.icon_location, "修改位置",		container ) );
        plugins.add (new ScreenCapPlugin (this, R.drawable.icon_imgcaps,		"屏幕截图", container ) );
        plugins.add (new ScreenDirPlugin (this, R.drawable.icon_imgbrowser,	"查看截图", container ) );

        plugins.add (ForumPlugin.create (R.drawable.appicon_3f,	    "青藤社区", container ) );
        plugins.add (PromoAppPanel.create (R.drawable.appicon_wj, "位置交友", container ) );
        
        gridView.setAdapter (adapter);
        gridView.setOnItemClickListener (itemClickListener);
        this.container = container;
        this.gridView = gridView;
        // Starts with the grid shown and the container hidden; the click listener and showGrid()
        // flip between these two states.
        this.gridView.setVisibility (View.VISIBLE);
        this.container.setVisibility (View.INVISIBLE);
    }

    /**
     * Calls onEnter(true) on every plugin and then once more on the active one, which is also in
     * the list, so that plugin receives the call twice.
     */
    public void stopAll() {
        for (BasePanel p : (ArrayList<BasePanel>) plugins) {
            p.onEnter (true);
        }
        if (activePlugin != null) {
            activePlugin.onEnter (true);
        }
    }
    
    /**
     * Memory is read before the kill so the figure belongs to the live process; a result of 0
     * suppresses the toast. Example: 2048 KB becomes 2097152 bytes passed to formatSize.
     */
    public void releaseMemory(int pid)  {
        // 返回值以 KB 为单位
        int memKB = AppUtil.getProcessMemoryUsage(pid);
        ChannelManager.getInstance ().getClient ().killProcess(pid);
        if (memKB != 0) {
            AppUtil.showToast ("为您释放内存：" + FormatUtils.formatSize(memKB * 1024, false) );
        }
    }
    
    /**
     * Runs the same onEnter sweep as stopAll() without the extra call on the active plugin, then
     * hands pid, package name and tag to BasePanel.show.
     */
    public void stopAllAndShow( int pid, String packageName, String tag ) {
        for (BasePanel p : (ArrayList<BasePanel>) plugins) {
            p.onEnter (true);
        }  
        BasePanel.show ( pid, packageName, tag );
    }

    public void handleMessage( Message msg ) {
        switch ( msg.what ) {
            // Message 516 is broadcast to every plugin, whether or not any plugin is active.
            case 516:
                for ( BasePanel p : (ArrayList<BasePanel>) plugins ) {
                    p.handleMessage( msg );
                }
                break;
            default:
                if ( activePlugin != null ) {
                    activePlugin.handleMessage( msg );
                }
                break;
        }
    }


    /**
     * Only the active plugin hears pause changes; before the first tap this does nothing.
     */
    public void	setPaused(boolean paused) {
        if ( activePlugin != null ) {
            activePlugin.onLeave(paused);
        }
    }

    public void showGrid() {
        gridView.setVisibility (View.VISIBLE);
        container.setVisibility (View.INVISIBLE);
        adapter.notifyDataSetChanged();

        // Notifies with args 4 and 1, where a panel opened from a tap used args 0 and 1.
        AppUtil.sendMessageWithArgs( 515, 4, 1 );
    }
}
