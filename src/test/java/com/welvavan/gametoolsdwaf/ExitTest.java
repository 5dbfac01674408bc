/*
 * Runs the main frame's speed, kill, reset-search and exit actions against a GameDaemon and checks
 * what the daemon records and what the service leaves behind. open puts a game in front as PID,
 * starts the app and the daemon, waits for the service to report running and opens the main frame;
 * every test calls it first. The speed and reset tests end with end, which stops the app and the
 * daemon. ProcessMemory gives the process fixed memory figures, so the kill's toast text is known.
 */
package com.welvavan.gametoolsdwaf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.os.Debug;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.welvavan.gametoolsdwaf.device.AppConfig;

import daemon.GameDaemon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ExitTest.ProcessMemory.class)
public class ExitTest {
    static final int PID = 4242;
    GameDaemon daemon = new GameDaemon(22175);
    /**
     * The thread daemon.start returns; the exit test joins it to see the connection end.
     */
    Thread connection;
    View frame;

    /** The device's memory figures for a process: 20 MB private and 1 MB shared dirty. */
    @Implements(ActivityManager.class)
    public static class ProcessMemory extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            info.dalvikPrivateDirty = 20480;
            info.nativeSharedDirty = 1024;
            return new Debug.MemoryInfo[] {info};
        }
    }

    /** The kill button ends the game and its speed channel through the daemon and tells how much memory it held;
     *  the next speed for the pid asks the daemon for a new channel. */
    @Test
    public void freeMemoryKillsTheGame() throws Exception {
        open();
        ((GridView) frame.findViewById(R.id.MainFrameChildGridView)).performItemClick(null, 3, 0);
        // Grid item 3 opens the speed panel; one tap of the up button makes the daemon record
        // 30000 for the pid.
        frame.findViewById(R.id.ChildSpeedBtnUpTimer).performClick();
        assertTrue(AppHost.waitFor(() -> Integer.valueOf(30000).equals(daemon.speeds.get(PID)), 5000));
        frame.findViewById(R.id.MainFrameProcKillButton).performClick();
        assertTrue(AppHost.waitFor(() -> daemon.killed.contains(PID), 5000));
        // 20480 + 1024 = 21504 kB, which divided by 1024 gives the 21.00MB in the toast.
        assertEquals("为您释放内存：21.00MB", ShadowToast.getTextOfLatestToast());
        frame.findViewById(R.id.ChildSpeedBtnResetTimer).performClick();
        // After the kill, a reset still reaches the daemon for the same pid, which records 20000.
        assertTrue(AppHost.waitFor(() -> Integer.valueOf(20000).equals(daemon.speeds.get(PID)), 5000));
        end();
    }

    /** 重置搜索 puts the speed panel back to normal, and the game with it. */
    @Test
    public void resetSearchPutsPanelsBack() throws Exception {
        open();
        ((GridView) frame.findViewById(R.id.MainFrameChildGridView)).performItemClick(null, 3, 0);
        frame.findViewById(R.id.ChildSpeedBtnUpTimer).performClick();
        assertTrue(AppHost.waitFor(() -> Integer.valueOf(30000).equals(daemon.speeds.get(PID)), 5000));
        frame.findViewById(R.id.MainFrameTitleMenuBtn).performClick();
        frame.findViewById(R.id.MainMenuResetSearch).performClick();
        // The panel text changes at once, while the daemon learns of the reset in the background,
        // hence the wait that follows.
        assertEquals("速度：正常", ((TextView) frame.findViewById(R.id.ChildSpeedMessageText)).getText().toString());
        assertTrue(AppHost.waitFor(() -> Integer.valueOf(20000).equals(daemon.speeds.get(PID)), 5000));
        end();
    }

    /** 退出 stops the service: its windows go and the daemon's connection ends. */
    @Test
    public void exitEndsServiceWindowsAndDaemon() throws Exception {
        open();
        frame.findViewById(R.id.MainFrameTitleMenuBtn).performClick();
        frame.findViewById(R.id.MainMenuExitProc).performClick();
        // Running the looper for 100 ms lets the stop request be recorded before it is checked.
        AppHost.waitFor(() -> false, 100);
        assertEquals(ServiceManager.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        // Robolectric records the stop but does not destroy the service, so the test destroys it
        // and then checks that no window and no running flag remain.
        AppHost.stopApp();
        assertTrue(AppHost.windows().isEmpty());
        assertFalse(AppConfig.serviceRunning);
        // The join is bounded at 5 s, so a connection that never closes fails the next assertion
        // instead of hanging.
        connection.join(5000);
        assertFalse(connection.isAlive());
        daemon.stop();
    }

    void open() {
        AppHost.putGameInFront("com.example.game", "示例游戏", PID);
        AppHost.startApp();
        connection = daemon.start();
        // Waits up to 10 s for the daemon to answer and the service to set serviceRunning.
        AppHost.waitFor(() -> AppConfig.serviceRunning, 10000);
        frame = AppHost.openMainFrame();
    }

    void end() throws Exception {
        AppHost.stopApp();
        daemon.stop();
    }
}
