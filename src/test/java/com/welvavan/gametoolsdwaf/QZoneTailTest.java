/*
 * Opens the QZone tail screen from grid item 4 and checks two things: the screen shows the device
 * model, and Apply with empty input raises a toast while leaving the model text and
 * AppConfig.qzoneTailApplied unchanged.
 */
package com.welvavan.gametoolsdwaf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.welvavan.gametoolsdwaf.device.AppConfig;

import daemon.GameDaemon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QZoneTailTest {

    /** The grid's 空间尾巴 opens the screen on the current model; Apply with no input only toasts. */
    @Test
    public void showsModelAndRefusesEmptyInput() throws Exception {
        // Overriding the model property makes the expected label text exact.
        ShadowSystemProperties.override("ro.product.model", "MI 2S");
        GameDaemon daemon = new GameDaemon(22175);
        AppHost.putGameInFront("com.example.game", "示例游戏", 4242);
        AppHost.startApp();
        daemon.start();
        AppHost.waitFor(() -> AppConfig.serviceRunning, 10000);
        View main = AppHost.openMainFrame();
        GridView grid = (GridView) main.findViewById(R.id.MainFrameChildGridView);
        grid.performItemClick(null, 4, 4);
        // Robolectric records the start without launching it, so the intent is read from the
        // application's shadow and the activity is built by hand.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(QZoneTailActivity.class.getName(), intent.getComponent().getClassName());
        QZoneTailActivity screen = Robolectric.buildActivity(QZoneTailActivity.class, intent).setup().get();

        assertEquals("当前机型：MI 2S", ((TextView) screen.findViewById(R.id.QZoneTailModelText)).getText().toString());
        screen.findViewById(R.id.QZoneTailApplyButton).performClick();
        // The condition never holds, so this spends its whole 300 ms before the toast is read.
        AppHost.waitFor(() -> false, 300);
        assertEquals("请输入机型", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("当前机型：MI 2S", ((TextView) screen.findViewById(R.id.QZoneTailModelText)).getText().toString());
        assertFalse(AppConfig.qzoneTailApplied);
        AppHost.stopApp();
        daemon.stop();
    }
}
