/*
 * Follows one APK download, from the main frame's 位置交友 entry through the app manager's download
 * tab, and checks what the Backend receives and what lands on disk. setUp derives part, the .dl
 * file the unfinished download writes to, from the same URL the app downloads, and pause checks
 * its size. The Backend's request log shows whether a download resumed with a byte range or
 * started over.
 */
package com.welvavan.gametoolsdwaf;

import static com.welvavan.gametoolsdwaf.WebHost.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.*;
import com.welvavan.gametoolsdwaf.files.FileUtil;
import java.io.*;
import java.nio.file.Files;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    static final String APK = "cdn.promo.example/app_v1.3.4_1040a.apk";
    File part;

    @Before
    public void setUp() throws Exception {
        start(250);
        // The unfinished download is the local file name plus ".dl".
        part = new File(FileUtil.getLocalFileName("https://" + APK) + ".dl");
    }

    @After
    public void tearDown() throws Exception {
        stop();
    }

    /** 位置交友's 打开看看 starts the download and opens the app manager's download tab. */
    static ExpandableListView friendsDownload() {
        ((GridView) main.findViewById(R.id.MainFrameChildGridView)).performItemClick(null, 9, 0);
        click(main, R.id.ChildChooseBtnMiddle);
        // Tab 1 of the app manager is the download tab.
        return openAppManager(1).findViewById(R.id.AppDownloadListView);
    }

    static String button(ExpandableListView list) {
        return text(list.getChildAt(0), R.id.DownlistItemButtonOpen);
    }

    /** 暂停 while it runs: it stops (已暂停) with part of the file. */
    void pause(ExpandableListView list) {
        // Waits for exactly one row whose button is 暂停, meaning the download is running, before
        // tapping.
        assertTrue(tick(() -> list.getChildCount() == 1 && button(list).equals("暂停")));
        click(list.getChildAt(0), R.id.DownlistItemButtonOpen);
        assertTrue(tick(() -> text(list.getChildAt(0), R.id.DownlistItemProgSize).equals("已暂停")));
        // The partial file must hold between 1 and 8191 bytes, so the pause stopped it partway.
        assertTrue(part.length() > 0 && part.length() < 8192);
    }

    /** A ranged download from the stand-in, resumed after a pause where it stopped, then installed. */
    @Test
    public void rangedDownloadResumesAfterPause() throws Exception {
        ExpandableListView list = friendsDownload();
        pause(list);
        // The partial length is kept so the resume can be checked as a range starting there, e.g.
        // 3000 bytes done gives "bytes=3000-".
        long done = part.length();
        click(list.getChildAt(0), R.id.DownlistItemButtonOpen);
        File apk = new File(installed());
        assertTrue(backend.requests.contains("https://" + APK + " bytes=" + done + "-"));
        assertArrayEquals(Files.readAllBytes(backend.file(APK).toPath()), Files.readAllBytes(apk.toPath()));
        // The partial file is gone once the download completes.
        assertFalse(part.exists());
    }

    /** No answer fails it (重试), which then works; paused, it survives a restart through the database; a new remote size restarts it from 0. */
    @Test
    public void downloadStates() throws Exception {
        // The Backend is stopped before the download starts, so the first try fails.
        backend.stop();
        ExpandableListView failed = friendsDownload();
        assertTrue(tick(() -> failed.getChildCount() == 1 && button(failed).equals("重试")));
        assertEquals("下载失败", text(failed.getChildAt(0), R.id.DownlistItemProgSize));
        (backend = new Backend().startAsProxy()).delayPerKb = 250;
        click(failed.getChildAt(0), R.id.DownlistItemButtonOpen);
        pause(failed);

        // Closing the manager, stopping the service and daemon, then restart() bring the app up
        // again, so the paused task can only come back from the database.
        closeAppManager();
        AppHost.stopApp();
        daemon.stop();
        restart();
        View manager = openAppManager(1);
        ExpandableListView list = manager.findViewById(R.id.AppDownloadListView);
        assertTrue(tick(() -> list.getChildCount() == 1 && button(list).equals("继续")));
        assertEquals("下载任务(1)", text(manager, R.id.AppDownloadCount));
        try (RandomAccessFile apk = new RandomAccessFile(backend.file(APK), "rw")) {
            // The remote file now has a different size, 9000 bytes, so the app must drop its
            // partial file and ask for "bytes=0-"; the installed file then holds all 9000.
            apk.setLength(9000);
        }
        // The log is cleared so the range check sees only the requests of this resume.
        backend.requests.clear();
        click(list.getChildAt(0), R.id.DownlistItemButtonOpen);
        assertEquals(9000, new File(installed()).length());
        assertTrue(backend.requests.contains("https://" + APK + " bytes=0-"));
        assertTrue(tick(() -> text(manager, R.id.AppDownFinishCount).equals("下载历史(1)")));
    }
}
