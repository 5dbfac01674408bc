/*
 * Checks the app manager's recommended and download tabs and the app details page against the
 * Backend, which WebHost's start and stop bring up and tear down around each test. The tests act
 * as a user would, with helpers statically imported from WebHost: openAppManager opens a tab,
 * click taps a view, text and shown read it, and tick waits for a state. The recommended list must
 * hold exactly two rows, and the first row's app, at APK, is the download every test follows.
 */
package com.welvavan.gametoolsdwaf;

import static com.welvavan.gametoolsdwaf.WebHost.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.*;
import com.welvavan.gametoolsdwaf.MyView.NetImageLoad.ImageLoader;
import com.welvavan.gametoolsdwaf.appshop.AppInfoActivity;
import com.welvavan.gametoolsdwaf.daemon.DownloadManager;
import com.welvavan.gametoolsdwaf.files.FileUtil;
import java.io.File;
import java.lang.reflect.Field;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class AppShopTest {
    /**
     * The first recommended app's download URL; FileUtil.getLocalFileName maps it to the local
     * file that downloadTab expects to be deleted.
     */
    static final String APK = "https://cdn.promo.example/app_v1.3.4_1040a.apk";

    @Before
    public void setUp() throws Exception {
        start(200);
    }

    @After
    public void tearDown() throws Exception {
        stop();
    }

    static ListView recommended(View manager) {
        ListView list = manager.findViewById(R.id.AppPushListView);
        // The list is fetched in the background, so this waits up to 5 s for both rows; a failed
        // fetch fails the test here.
        assertTrue(AppHost.waitFor(() -> list.getChildCount() == 2, 5000));
        return list;
    }

    /**
     * The first row's button text, which the tests follow through 暂停, 继续, 安装 and 打开.
     */
    static String button(ListView list) {
        return text(list.getChildAt(0), R.id.AppShopItemDownload);
    }

    /**
     * Waits for a decoded bitmap of the given width; the width tells which image arrived, 8 for
     * the list icon and 16 for the fourth photo.
     */
    static boolean showsImage(ImageView view, int width) {
        return AppHost.waitFor(() -> view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == width, 5000);
    }

    /**
     * Presses the positive button of the latest dialog; the deletes that ask for confirmation do
     * nothing until this runs.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The stand-in's list, fetched over TLS; the item button downloads, pauses, resumes, installs and opens. */
    @Test
    public void recommendedApps() {
        // Opening tab 0 makes the app fetch the list, so its URL has to show up in the Backend's
        // request log.
        ListView list = recommended(openAppManager(0));
        assertTrue(backend.requests.contains("https://www.gamebox.example/appshop/apppush.txt"));
        assertEquals("社交    8.00KB", text(list.getChildAt(0), R.id.AppShopItemType));
        click(list.getChildAt(0), R.id.AppShopItemDownload);
        // The same button starts, then pauses, then resumes the download.
        assertTrue(tick(() -> button(list).equals("暂停") && shown(list.getChildAt(0), R.id.AppShopItemProgress)));
        click(list.getChildAt(0), R.id.AppShopItemDownload);
        assertTrue(tick(() -> text(list.getChildAt(0), R.id.AppShopItemSpeed).equals("已暂停") && button(list).equals("继续")));
        click(list.getChildAt(0), R.id.AppShopItemDownload);
        installed();
        assertTrue(tick(() -> button(list).equals("安装")));
        click(list.getChildAt(0), R.id.AppShopItemDownload);
        assertTrue(installed().endsWith("app_v1.3.4_1040a.apk"));
        install("com.weiju");
        // A new manager is opened after the install so the list is rebuilt and the button reads
        // 打开.
        ListView again = recommended(openAppManager(0));
        assertEquals("打开", button(again));
        click(again.getChildAt(0), R.id.AppShopItemDownload);
        assertEquals("com.weiju", launched());
    }

    /** Unfinished and finished lists with counts; pause and resume; delete; clear all after its confirm. */
    @Test
    public void downloadTab() {
        ListView apps = recommended(openAppManager(0));
        click(apps.getChildAt(0), R.id.AppShopItemDownload);
        click(apps.getChildAt(1), R.id.AppShopItemDownload);
        // Both downloads started from tab 0 appear on tab 1, giving a count of 2.
        View manager = openAppManager(1);
        assertTrue(tick(() -> text(manager, R.id.AppDownloadCount).equals("下载任务(2)")));
        ExpandableListView down = manager.findViewById(R.id.AppDownloadListView);
        // The tap pauses the first row's task while the other one completes, so history reaches 1,
        // one task is left, and its button offers 继续.
        click(down.getChildAt(0), R.id.DownlistItemButtonOpen);
        assertTrue(tick(() -> text(manager, R.id.AppDownFinishCount).equals("下载历史(1)") && text(down.getChildAt(0), R.id.DownlistItemButtonOpen).equals("继续")));
        assertEquals("下载任务(1)", text(manager, R.id.AppDownloadCount));
        click(down.getChildAt(0), R.id.DownlistItemButtonOpen);
        // Resuming the last task completes it; with no unfinished task left, the download section
        // is hidden.
        assertTrue(tick(() -> text(manager, R.id.AppDownFinishCount).equals("下载历史(2)") && !shown(manager, R.id.AppDownloadLayout)));

        ExpandableListView finished = manager.findViewById(R.id.AppDownFinishListView);
        // Tapping the first finished row expands the list to three rows; the ListItemExpantRight
        // button of the second then deletes one entry, leaving 1.
        finished.performItemClick(finished.getChildAt(0), 0, 0);
        assertTrue(tick(() -> finished.getChildCount() == 3));
        click(finished.getChildAt(1), R.id.ListItemExpantRight);
        assertTrue(tick(() -> text(manager, R.id.AppDownFinishCount).equals("下载历史(1)")));
        // Clearing asks first; nothing is removed until confirm() presses the positive button.
        click(manager, R.id.AppDownFinishClear);
        confirm();
        assertTrue(AppHost.waitFor(() -> shown(manager, R.id.AppDownNothingText), 1000));
        // Clearing deletes the downloaded file from disk as well as the history rows.
        assertFalse(new File(FileUtil.getLocalFileName(APK)).exists());
    }

    /** A tapped item's details from the stand-in; download, pause, delete after its confirm, install, 打开 on return, open;
     *  a page closed before its details arrive keeps no tick; a failed load shows 刷新. */
    @Test
    public void appDetails() throws Exception {
        ListView apps = recommended(openAppManager(0));
        apps.performItemClick(apps.getChildAt(0), 0, 0);
        // Robolectric records the started activity rather than creating it, so the page is built
        // from the recorded intent.
        Intent intent = AppHost.startedActivity(AppInfoActivity.class.getName(), 1000);
        ActivityController<AppInfoActivity> page = Robolectric.buildActivity(AppInfoActivity.class, intent).setup();
        View info = page.get().getWindow().getDecorView();
        // The details arrive in the background, so the company line is waited for before the other
        // fields are read.
        assertTrue(AppHost.waitFor(() -> text(info, R.id.AppInfoCompany).equals("作者：微聚网络"), 5000));
        assertEquals("聊天交友必备，看看附近的人。", text(info, R.id.AppInfoGameDesc));
        assertTrue(showsImage(info.findViewById(R.id.AppInfoPhoto4), 16));

        click(info, R.id.AppInfoDownload);
        assertTrue(tick(() -> shown(info, R.id.AppInfoDownPause) && !shown(info, R.id.AppInfoDownload)));
        click(info, R.id.AppInfoDownPause);
        assertTrue(tick(() -> DownloadManager.getInstance().getUnfinished(APK).getState() == 4097));
        click(info, R.id.AppInfoDownDelete);
        confirm();
        // After the delete is confirmed, the page returns to its 下载 button.
        assertTrue(AppHost.waitFor(() -> text(info, R.id.AppInfoDownload).equals("下载") && shown(info, R.id.AppInfoDownload), 1000));
        click(info, R.id.AppInfoDownload);
        assertTrue(tick(() -> text(info, R.id.AppInfoDownload).equals("安装")));
        click(info, R.id.AppInfoDownload);
        assertTrue(installed().endsWith("app_v1.3.4_1040a.apk"));
        install("com.weiju");
        // Pausing and resuming the page makes it see the newly installed package, turning the
        // button into 打开 without a reload.
        page.pause().resume();
        assertEquals("打开", text(info, R.id.AppInfoDownload));
        click(info, R.id.AppInfoDownload);
        assertEquals("com.weiju", launched());

        // A second page is created and destroyed at once; its private handler field is then read
        // by reflection and must hold no message of what 1 after the wait.
        AppInfoActivity closed = Robolectric.buildActivity(AppInfoActivity.class, intent).create().destroy().get();
        AppHost.waitFor(() -> false, 1000);
        AppHost.idle(2);
        Field handler = AppInfoActivity.class.getDeclaredField("handler");
        handler.setAccessible(true);
        assertFalse(((Handler) handler.get(closed)).hasMessages(1));
        // With the Backend stopped, the next page's load fails and only the refresh button shows.
        backend.stop();
        View failed = open(AppInfoActivity.class, intent);
        assertTrue(AppHost.waitFor(() -> shown(failed, R.id.AppInfoRefreshButton), 5000));
    }

    /** NetImageView shows the stand-in's icons and keeps them on disk; with the stand-in down, the list comes from apppush.txt and
     *  the icons from disk; with no list cached either, 刷新 shows and reloads it. */
    @Test
    public void imagesAndListCacheWhenTheBackendIsDown() throws Exception {
        String url = "http://cdn.promo.example/avatar/1/201404/17/b393ab7d4c2fe6e6b69f7073976d05d3.png";
        ImageLoader.clearCache();
        assertTrue(showsImage(recommended(openAppManager(0)).getChildAt(0).findViewById(R.id.AppShopItemIcon), 8));
        // The file saved on disk must have the same length as the Backend's file.
        assertEquals(backend.file(url.substring(7)).length(), new File(FileUtil.getCachePath(url)).length());
        // The cache is cleared but the file on disk stays, so with the Backend stopped the icon
        // can only come from the file saved in the first phase.
        ImageLoader.clearCache();
        backend.stop();
        ListView cached = recommended(openAppManager(0));
        assertEquals("青藤3楼", text(cached.getChildAt(1), R.id.AppShopItemName));
        assertTrue(showsImage(cached.getChildAt(0).findViewById(R.id.AppShopItemIcon), 8));

        // With the saved list deleted and the Backend still down, the manager has nothing to show
        // and offers the refresh button.
        new File(FileUtil.getPath("apppush.txt")).delete();
        View manager = openAppManager(0);
        assertTrue(AppHost.waitFor(() -> shown(manager, R.id.AppPushRefreshButton) && !shown(manager, R.id.AppPushListView), 5000));
        // A new Backend is started so the refresh can load the list again, which recommended then
        // waits for.
        backend = new Backend().startAsProxy();
        click(manager, R.id.AppPushRefreshButton);
        recommended(manager);
    }
}
