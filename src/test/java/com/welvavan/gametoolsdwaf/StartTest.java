package com.welvavan.gametoolsdwaf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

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
        Robolectric.buildActivity(HelperActivity.class).create();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ServiceManager.class.getName(), started.getComponent().getClassName());
        ServiceManager service = Robolectric.buildService(ServiceManager.class, started).create().get();

        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        List<View> views = windows.getViews();
        TextView tips = (TextView) views.get(0);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("星河助手正获取权限,请允许（25）", tips.getText().toString());
        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("星河助手正获取权限,请允许（15）", tips.getText().toString());

        ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(windows.getViews().contains(tips));
        Intent help = shadowOf(app).getNextStartedActivity();
        assertEquals(HelperActivity.class.getName(), help.getComponent().getClassName());
    }
}
