/*
 * Runs the whole app once under Robolectric and saves what each overlay window shows at four
 * stages: before the daemon answers, once the service reports running, 1.5 s later, and with the
 * main frame open. run writes a game memory file if none exists, then starts the GameDaemon and
 * the Backend proxy, and uses AppHost to put a game in front and start the service. save reads
 * AppHost.service and AppHost.windows, so it only works after startApp. The daemon starts after
 * the first shot, so "tips" shows the app before it is granted.
 */
package com.welvavan.gametoolsdwaf;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.welvavan.gametoolsdwaf.device.AppConfig;

import daemon.GameDaemon;
import server.Backend;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric with the stand-ins, as README says:
 * mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 * A game (pid 4242) is in front; its memory is target/game.mem. Each overlay window is saved under
 * target/screens/ and its texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    static final int GAME_PID = 4242;
    /**
     * Shared by every save call so file names count up in capture order across all stages and
     * windows.
     */
    private int shot = 0;

    @Test
    public void run() throws Exception {
        File memory = new File("target/game.mem");
        // The file is only written when absent, so a file left by an earlier run is reused as it
        // is.
        if (!memory.exists()) {
            ByteBuffer words = ByteBuffer.allocate(4096).order(ByteOrder.LITTLE_ENDIAN);
            // 4096 bytes hold 1024 little-endian ints: every 50th index (0, 50, 100…) holds 100
            // and the rest hold i*7, so index 3 holds 21.
            for (int i = 0; i < 1024; i++) words.putInt(i % 50 == 0 ? 100 : i * 7);
            Files.write(memory.toPath(), words.array());
        }
        GameDaemon daemon = new GameDaemon(22175);
        // The daemon serves this file for the same pid that putGameInFront gives the game's
        // process.
        daemon.addMemory(GAME_PID, memory);

        Backend backend = new Backend().startAsProxy();
        AppHost.putGameInFront("com.example.game", "示例游戏", GAME_PID);
        AppHost.startApp();
        AppHost.idle(1);
        save("tips");

        daemon.start();
        AppHost.waitFor(() -> AppConfig.serviceRunning, 10000);
        save("granted");
        // A condition that never holds turns waitFor into a 1.5 s wait that keeps running the main
        // looper.
        AppHost.waitFor(() -> false, 1500);
        save("entry");

        AppHost.openMainFrame();
        save("mainframe");
        // The service is destroyed before the daemon and the Backend it talks to are stopped.
        AppHost.stopApp();
        daemon.stop();
        backend.stop();
    }

    private void save(String name) throws IOException {
        DisplayMetrics dm = AppHost.service.getResources().getDisplayMetrics();
        List<View> windows = AppHost.windows();
        for (int i = 0; i < windows.size(); i++) {
            View window = windows.get(i);
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) window.getLayoutParams();
            // MATCH_PARENT and WRAP_CONTENT are negative, so a window without a positive size is
            // drawn at the full display size.
            int w = lp.width > 0 ? lp.width : dm.widthPixels, h = lp.height > 0 ? lp.height : dm.heightPixels;
            // shot grows once per window, so two windows at the second stage give 02-granted-0.png
            // and 03-granted-1.png.
            File file = new File("target/screens/" + String.format("%02d", ++shot) + "-" + name + (windows.size() > 1 ? "-" + i : "") + ".png");
            AppHost.savePng(window, w, h, file);
            // Newlines are replaced so each window's texts stay on one printed line.
            System.out.println(file + ": " + String.join(" | ", AppHost.texts(window)).replace('\n', ' '));
        }
    }
}
