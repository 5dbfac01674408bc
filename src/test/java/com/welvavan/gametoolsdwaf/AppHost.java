package com.welvavan.gametoolsdwaf;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvavan.gametoolsdwaf.device.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The device's part for the tests and the launcher: a game in front, the app's start, its windows. */
public class AppHost {

    public static ServiceManager service;
    private static ServiceController<ServiceManager> controller;

    /** Installs the game and makes it the top task, running as pid. */
    public static void putGameInFront(String pkg, String label, int pid) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(pkg, pkg + ".Main");
        shadowOf(am).setTasks(Collections.singletonList(task));
        shadowOf(am).setProcesses(Collections.singletonList(new ActivityManager.RunningAppProcessInfo(pkg, pid, null)));
    }

    /** The launcher as the user opens it; it starts the service, which the host then creates. */
    public static ServiceManager startApp() {
        AppConfig.serviceRunning = false;
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(HelperActivity.class).create();
        Intent started = shadowOf(app).getNextStartedService();
        controller = Robolectric.buildService(ServiceManager.class, started).create();
        service = controller.get();
        return service;
    }

    /** Ends the service as Android would after stopService. */
    public static void stopApp() {
        controller.destroy();
    }

    public static List<View> windows() {
        ShadowWindowManagerImpl wm = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        return new ArrayList<View>(wm.getViews());
    }

    /** Runs the main looper, and waits for background threads, until the condition holds. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    public static void idle(long seconds) {
        ShadowLooper.idleMainLooper(seconds, java.util.concurrent.TimeUnit.SECONDS);
    }

    /** The texts that show in the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    /** Lays the window out at its size and draws it to a PNG. */
    public static void savePng(View view, int width, int height, File file) throws IOException {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Drops the app's singletons, as a new process would start without them. */
    public static void forget(Class<?>... classes) throws ReflectiveOperationException {
        for (Class<?> c : classes) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** The first overlay window that holds the view id, waiting up to 5 s for it. */
    public static View window(int id) {
        View[] found = new View[1];
        waitFor(() -> (found[0] = windows().stream().filter(w -> w.findViewById(id) != null).findFirst().orElse(null)) != null, 5000);
        return found[0];
    }

    /** After the grant: taps the entry button that the main frame collapsed to, and returns the main frame. */
    public static View openMainFrame() {
        waitFor(() -> windows().stream().anyMatch(w -> w instanceof android.widget.ImageView), 3000);
        View entry = windows().stream().filter(w -> w instanceof android.widget.ImageView).findFirst().get();
        long now = android.os.SystemClock.uptimeMillis();
        entry.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        entry.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        return window(R.id.MainFrameCourseText);
    }

    private static final List<Intent> skipped = new ArrayList<>();
    private static Application skippedBy;

    /** The first activity the app started with this action or class name (null: any); the others are kept for later calls. */
    public static Intent startedActivity(String what, long millis) {
        Intent[] found = new Intent[1];
        Application app = RuntimeEnvironment.getApplication();
        if (skippedBy != app) skipped.clear();
        skippedBy = app;
        waitFor(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) skipped.add(i);
            for (Intent i : skipped)
                if (what == null || what.equals(i.getAction()) || i.getComponent() != null && what.equals(i.getComponent().getClassName()))
                    return skipped.remove(found[0] = i);
            return false;
        }, millis);
        return found[0];
    }
}
