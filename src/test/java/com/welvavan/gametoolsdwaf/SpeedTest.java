/*
 * Checks the speed plugin at grid item 3. The up, down and reset buttons, the seek bar and window
 * mode each change the label. Each change must also reach the GameDaemon as a value in its speeds
 * map, stored under the game's pid. The grid's running marker for item 3 is expected to show after
 * a speed-up and to hide after reset. With a system app in front, the map must stay empty.
 */
package com.welvavan.gametoolsdwaf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welvavan.gametoolsdwaf.device.AppConfig;

import daemon.GameDaemon;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SpeedTest {
    /**
     * The pid the game is put in front with, and the key read back from daemon.speeds.
     */
    static final int PID = 4242;
    GameDaemon daemon = new GameDaemon(22175);
    View frame;

    @After
    public void end() throws Exception {
        AppHost.stopApp();
        daemon.stop();
    }

    /** Up, the slider and reset change the label; the delay reaches the game's channel; the grid marks the plugin. */
    @Test
    public void speedGoesThroughTheGameChannel() {
        open();
        press(R.id.ChildSpeedBtnUpTimer, 2);
        assertEquals("速度：+2X", label());
        // The test pairs each label with a daemon value: +2X with 40000, +8X with 80000 and normal
        // with 20000.
        assertTrue(speedIs(40000));
        assertEquals(View.VISIBLE, marker());

        SeekBar bar = (SeekBar) frame.findViewById(R.id.ChildSpeedSeekBar);
        // Laying the frame out at 480 by 800 gives the bar a real width. Before layout getWidth is
        // 0, and x would fall left of the track.
        frame.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        frame.layout(0, 0, 480, 800);
        // The touch point sits three quarters along the track between the paddings. For a 400-wide
        // bar with 20 padding on each side, x = 20 + 360 × 0.75 = 290.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.75f;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        // Down and up at the same x set the progress in one tap, with no drag between them.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 5, 0));
        assertEquals("速度：+8X", label());
        assertTrue(speedIs(80000));

        press(R.id.ChildSpeedBtnResetTimer, 1);
        assertEquals("速度：正常", label());
        assertTrue(speedIs(20000));
        assertEquals(View.INVISIBLE, marker());
    }

    /** Steps stop at -100X and +100X; window mode reads the rate table; normal speed in it shows no marker. */
    @Test
    public void stepsClampAndWindowModeUsesTheRateTable() {
        open();
        // Nine presses down and seventeen up must leave the speed held at -100X and then +100X.
        press(R.id.ChildSpeedBtnDownTimer, 9);
        assertEquals("速度：-100X", label());
        assertTrue(speedIs(500));
        press(R.id.ChildSpeedBtnUpTimer, 17);
        assertEquals("速度：+100X", label());
        assertTrue(speedIs(1000000));

        // Window mode starts back at normal, and its steps differ: one up gives +0.5X and 25000.
        press(R.id.ChildSpeedCheckboxWnd, 1);
        assertEquals("速度：正常", label());
        assertTrue(speedIs(20000));
        press(R.id.ChildSpeedBtnUpTimer, 1);
        assertEquals("速度：+0.5X", label());
        assertTrue(speedIs(25000));
        assertEquals(View.VISIBLE, marker());
        press(R.id.ChildSpeedBtnResetTimer, 1);
        assertTrue(speedIs(20000));
        assertEquals(View.INVISIBLE, marker());
    }

    /** With a system app in front nothing is sent: the toast says so and the speed stays normal. */
    @Test
    public void systemAppIsRefused() {
        open();
        AppHost.putGameInFront("com.android.settings", "设置", 1000);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.android.settings").applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        // Waits until the first window is no longer the old frame, then opens a new frame for the
        // new front app.
        AppHost.waitFor(() -> AppHost.windows().get(0) != frame, 3000);
        frame = AppHost.openMainFrame();
        grid().performItemClick(null, 3, 0);
        press(R.id.ChildSpeedBtnUpTimer, 1);
        assertEquals("无法修改系统自带应用", ShadowToast.getTextOfLatestToast());
        assertEquals("速度：正常", label());
        // Half a second is allowed for any send to arrive before the test checks that none did.
        AppHost.waitFor(() -> false, 500);
        assertTrue(daemon.speeds.isEmpty());
    }

    void open() {
        AppHost.putGameInFront("com.example.game", "示例游戏", PID);
        AppHost.startApp();
        daemon.start();
        AppHost.waitFor(() -> AppConfig.serviceRunning, 10000);
        frame = AppHost.openMainFrame();
        grid().performItemClick(null, 3, 0);
    }

    GridView grid() {
        return (GridView) frame.findViewById(R.id.MainFrameChildGridView);
    }

    void press(int id, int times) {
        for (int i = 0; i < times; i++) frame.findViewById(id).performClick();
        AppHost.waitFor(() -> true, 50);
    }

    String label() {
        return ((TextView) frame.findViewById(R.id.ChildSpeedMessageText)).getText().toString();
    }

    boolean speedIs(int delay) {
        // Integer.valueOf(...).equals copes with a missing key, which reads as null until the
        // daemon holds a value.
        return AppHost.waitFor(() -> Integer.valueOf(delay).equals(daemon.speeds.get(PID)), 5000);
    }

    int marker() {
        return grid().getAdapter().getView(3, null, grid()).findViewById(R.id.ChildPluginItemRunning).getVisibility();
    }
}
