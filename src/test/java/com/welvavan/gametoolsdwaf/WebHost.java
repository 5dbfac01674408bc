/*
 * Helpers for the app's web tests that run the app, the Backend and a GameDaemon in one JVM and
 * keep them in static fields, so start must come before every other call and stop ends the run.
 * start mounts external storage, starts the Backend as a proxy with the given per-KB delay and
 * puts a game in front, then restart starts the app, connects the daemon on port 22175, waits for
 * the service and opens the main frame. stop tears down in reverse: the app manager, the app, the
 * daemon, then the Backend. The remaining helpers read and click views by id, register launchable
 * packages in Robolectric's package manager and read the intents the app started.
 */
package com.welvavan.gametoolsdwaf;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.os.Environment;
import android.view.*;
import android.widget.TextView;
import com.welvavan.gametoolsdwaf.appshop.AppManagerActivity;
import com.welvavan.gametoolsdwaf.daemon.*;
import com.welvavan.gametoolsdwaf.device.AppConfig;
import com.welvavan.gametoolsdwaf.hexpopup.*;
import daemon.GameDaemon;
import java.util.function.BooleanSupplier;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import server.Backend;

/** The web jobs' host: the backend stand-in, the granted app and its main frame, the app manager. */
class WebHost {
    static Backend backend;
    static GameDaemon daemon;
    static View main;
    static ActivityController<AppManagerActivity> manager;

    static void start(int delayPerKb) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        backend = new Backend().startAsProxy();
        backend.delayPerKb = delayPerKb;
        AppHost.putGameInFront("com.example.game", "示例游戏", 4343);
        restart();
    }

    /** The app's start as a new process: no singletons; storage and database kept. */
    static void restart() throws Exception {
        AppHost.forget(DownloadManager.class, UpdateTipsPopup.class, CourseTopView.class, AppPushStats.class);
        AppHost.startApp();
        (daemon = new GameDaemon(22175)).start();
        // Fails the test if AppConfig.serviceRunning is not set within 5000 ms.
        assertTrue(AppHost.waitFor(() -> AppConfig.serviceRunning, 5000));
        main = AppHost.openMainFrame();
    }

    static void stop() throws Exception {
        closeAppManager();
        AppHost.stopApp();
        daemon.stop();
        backend.stop();
    }

    /** As the CLEAR_TOP of the app manager's next start does. */
    static void closeAppManager() {
        // manager is null before the first openAppManager and after stop, so this is a no-op then.
        if (manager != null) manager.destroy();
        manager = null;
    }

    /** 下载管理 in the menu, then a tab (0 推荐应用, 1 下载列表); returns the app manager's window. */
    static View openAppManager(int tab) {
        click(main, R.id.MainMenuDownManager);
        // Reads the intent the app started within 1000 ms and builds the activity from that same
        // intent by hand, since the click only records the start.
        Intent intent = AppHost.startedActivity(AppManagerActivity.class.getName(), 1000);
        closeAppManager();
        View root = (manager = Robolectric.buildActivity(AppManagerActivity.class, intent).setup()).get().getWindow().getDecorView();
        ((ViewGroup) ((ViewGroup) root.findViewById(R.id.homeTabs)).getChildAt(0)).getChildAt(tab).performClick();
        return root;
    }

    static View open(Class<? extends Activity> c, Intent intent) {
        return Robolectric.buildActivity(c, intent).setup().get().getWindow().getDecorView();
    }

    /** Runs the screens' one-second ticks until the condition holds. */
    static boolean tick(BooleanSupplier condition) {
        return AppHost.waitFor(() -> {
            // Each pass calls AppHost.idle(1) before checking, so the screens advance one tick per
            // check, for up to 10000 ms.
            AppHost.idle(1);
            return condition.getAsBoolean();
        }, 10000);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    static void install(String pkg) {
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Registers pkg + ".Main" with a MAIN/LAUNCHER filter only once, so calling install twice
        // for one package adds no second activity.
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    static String launched() {
        // The package of the last ACTION_MAIN activity the app started within 1000 ms, such as a
        // package given to install and then launched.
        return AppHost.startedActivity(Intent.ACTION_MAIN, 1000).getComponent().getPackageName();
    }

    /** The APK that the next install intent opens. */
    static String installed() {
        // Gives only the path of the VIEW intent's data URI, found within 5000 ms.
        return AppHost.startedActivity(Intent.ACTION_VIEW, 5000).getData().getPath();
    }
}
