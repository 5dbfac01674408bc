/*
 * Grid entry that opens an installed external app when one is present, and otherwise shows an
 * introductory dialog inside the shared panel container. activate() picks between these two paths.
 * handleMessage() starts a version check on message 769 and hands VersionCheckTask a
 * back-reference to this plugin. Each create() call builds a new panel and replaces the static
 * instance.
 */
package com.welvavan.gametoolsdwaf.child;

import android.os.Message;
import android.view.ViewGroup;

import com.welvavan.gametoolsdwaf.device.AppUtil;
import com.welvavan.gametoolsdwaf.dialog.ChildChooseDialog;

// 社区
public class ForumPlugin extends BasePanel {
    /**
     * Overwritten by every create() call, so only the most recently created panel is kept here.
     */
    private static ForumPlugin instance = null;
    
    ForumPlugin(int image, String name, ViewGroup container) {
        super(image, name, container );
    }
    
    public static synchronized BasePanel create (int image, String name, ViewGroup container ) { 
        instance = new ForumPlugin (image, name, container) ;
        return ( instance );
    }
    
    @Override
    public void handleMessage (Message msg) {
        // Only code 769 is handled; every other message is ignored.
        switch ( msg.what ) {
            case 769:
                // 查询新版本
                new VersionCheckTask (this).execute ("https://floor.vineforum.example/version/check");
                break;
        }
    }

    @Override
    public void	onEnter(boolean needUI) {
    }

    @Override
    public boolean isPersistent() {
        return ( false );
    }

    @Override
    public void	onLeave(boolean paused) {
    }

    @Override
    public boolean activate() {
        // Returns false after launching the app, so the click listener keeps the grid visible;
        // returns true after installing the dialog view, so the listener hides the grid and shows
        // the container.
        if (AppUtil.isPackageInstalled( "com.huati" ) ) {
            AppUtil.launchApp( "com.huati" );
            AppUtil.sendMessageWithArgs( 256, 18, 0 );
            return ( false );
        } else {
            // 提示信息
            ChildChooseDialog.getInstance ().setTexts ("“青藤三楼”是藤友们的专属手游社区。在这里除了很多修改破解资讯外，还有一大群藤友分享最屌的游戏心得攻略。屌丝成群，高手云集，尽在青藤三楼！", null, null );
            ChildChooseDialog.getInstance ().setButtons ( null, null, "打开看看" );
            setView(ChildChooseDialog.getInstance ().getView () );
            return ( true );
        }
    }
}
