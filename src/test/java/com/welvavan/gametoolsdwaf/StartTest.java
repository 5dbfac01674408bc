/*
 * Checks start-up. Without a daemon, the permission tips in the service's overlay count down and
 * end in HelperActivity. With a daemon holding the game's memory, the floating entry can be
 * dragged and tapped open, and the frame's menu and back key work in a set order. Both tests read
 * the overlay windows through AppHost and drive time or touches by hand.
 */
package com.welvavan.gametoolsdwaf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import daemon.GameDaemon;

import java.io.File;
import java.util.Collections;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The launcher starts the service, whose tips count down; with no daemon they end in help. */
    @Test
    public void countdownWithoutDaemonEndsInHelpScreen() {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.startApp();
        TextView tips = (TextView) AppHost.windows().get(0);
        // One second in, the tip shows 25; ten more seconds take it to 15, one per second.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("星河助手正获取权限,请允许（25）", tips.getText().toString());
        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("星河助手正获取权限,请允许（15）", tips.getText().toString());

        // Sixteen more seconds bring the total to 27, past the 26 s where counting one per second
        // from 15 at 11 s reaches zero. By then the tips window is gone and help has been
        // launched.
        ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(AppHost.windows().contains(tips));
        Intent help = shadowOf(app).getNextStartedActivity();
        assertEquals(HelperActivity.class.getName(), help.getComponent().getClassName());
        AppHost.stopApp();
    }

    /** After the grant: drag moves the entry, a tap opens the frame, menu and back keys as the code says. */
    @Test
    public void entryDragTapMenuAndBack() throws Exception {
        File memory = File.createTempFile("game", ".mem");
        GameDaemon daemon = new GameDaemon(22175);
        // The memory file is registered under the same pid 4242 the game is put in front with.
        daemon.addMemory(4242, memory);
        AppHost.putGameInFront("com.example.game", "示例游戏", 4242);
        AppHost.startApp();
        daemon.start();
        View entry = entryButton();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) entry.getLayoutParams();

        // The pointer moves by (50, 80) from the down point, and the window ends at (50, 80).
        // After a drag the frame stays closed, and the entry is still the only window.
        touch(entry, MotionEvent.ACTION_DOWN, 10, 10);
        touch(entry, MotionEvent.ACTION_MOVE, 60, 90);
        touch(entry, MotionEvent.ACTION_UP, 60, 90);
        assertEquals(50, params.x);
        assertEquals(80, params.y);
        assertEquals(Collections.singletonList(entry), AppHost.windows());

        touch(entry, MotionEvent.ACTION_DOWN, 10, 10);
        // A move of only (2, 1) counts as a tap and replaces the entry with the main frame.
        touch(entry, MotionEvent.ACTION_UP, 12, 11);
        View frame = AppHost.windows().get(0);
        assertTrue(AppHost.texts(frame).contains("当前：示例游戏\n星河助手1.6"));
        assertEquals(10, ((GridView) frame.findViewById(R.id.MainFrameChildGridView)).getAdapter().getCount());

        View menu = frame.findViewById(R.id.MainMenuLayout);
        frame.findViewById(R.id.MainFrameTitleMenuBtn).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        frame.findViewById(R.id.MainFrameTitleMenuBtn).performClick();
        assertEquals(View.GONE, menu.getVisibility());
        // The third click reopens the menu, so the first back only closes it and the frame stays.
        // The second back removes the frame, leaving the entry alone.
        frame.findViewById(R.id.MainFrameTitleMenuBtn).performClick();
        frame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(frame, AppHost.windows().get(0));
        frame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Collections.singletonList(entry), AppHost.windows());
        AppHost.stopApp();
        daemon.stop();
    }

    static View entryButton() {
        // Ready once the single window is the ImageView entry; waits up to 10 s.
        AppHost.waitFor(() -> AppHost.windows().size() == 1 && AppHost.windows().get(0) instanceof ImageView, 10000);
        return AppHost.windows().get(0);
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant; only the action and coordinates differ
        // between calls.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
    }
}
