/*
 * Covers the screenshot plugins: capturing from grid item 6 into the editor, listing saved shots
 * from item 7, opening the viewer, reporting a failed capture, and deleting from the list. Before
 * each test, external storage points at a temporary folder and one app is registered to accept
 * shared images. This keeps saved PNGs and the share chooser predictable. The png helper sets
 * modification times, which fix the list order. DownloadDatabase rows tie a path to a game label,
 * and a path with no row shows as 未知. Only tests that call open start the app and daemon, and end
 * stops them only in that case.
 */
package com.welvavan.gametoolsdwaf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavan.gametoolsdwaf.Screencap.ScreenDirActivity;
import com.welvavan.gametoolsdwaf.Screencap.ScreenEditActivity;
import com.welvavan.gametoolsdwaf.Screencap.ScreenViewrActivity;
import com.welvavan.gametoolsdwaf.daemon.DownloadDatabase;
import com.welvavan.gametoolsdwaf.device.AppConfig;
import com.welvavan.gametoolsdwaf.files.FileUtil;

import daemon.GameDaemon;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotTest {
    @Rule
    public TemporaryFolder sd = new TemporaryFolder();
    /**
     * Left null by tests that never call open, which end relies on.
     */
    GameDaemon daemon;
    View frame;

    @Before
    public void storage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every file the app writes under external storage lands in this test's own folder, which
        // JUnit removes afterwards.
        ShadowEnvironment.setExternalStorageDirectory(sd.getRoot().toPath());
        ResolveInfo chat = new ResolveInfo();
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.packageName = "com.example.chat";
        chat.activityInfo.name = "com.example.chat.Share";
        chat.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        chat.nonLocalizedLabel = "聊天";
        // A single receiver for image sends, so the chooser in assertShared has exactly one entry
        // to pick.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), chat);
    }

    @After
    public void end() throws Exception {
        // deleteSomeOrAll builds the list activity directly and never starts the app or the
        // daemon.
        if (daemon == null) return;
        AppHost.stopApp();
        daemon.stop();
    }

    /** 屏幕截图: sound, overlay hidden, the stand-in's PNG in the editor with the app's name; share, then save. */
    @Test
    public void captureOpensTheEditorWhichSharesAndSaves() throws Exception {
        open(6);
        Object plugin = grid().getAdapter().getItem(6);
        // The plugin's private SoundPool is reached by reflection, so its shadow can be told the
        // sound finished loading before the test checks that it was played.
        Field pool = plugin.getClass().getDeclaredField("soundPool");
        pool.setAccessible(true);
        ShadowSoundPool sound = shadowOf((SoundPool) pool.get(plugin));
        sound.notifyResourceLoaded(R.raw.screen, true);
        assertTrue(sound.wasResourcePlayed(R.raw.screen));

        // Passing null accepts whichever activity is launched next. By then the overlay windows
        // must all be gone.
        Intent open = AppHost.startedActivity(null, 5000);
        assertTrue(AppHost.windows().isEmpty());
        Activity edit = Robolectric.buildActivity(ScreenEditActivity.class, open).setup().get();
        ImageView image = (ImageView) edit.findViewById(R.id.ScreenEditImageView);
        assertEquals(240, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertEquals("示例游戏", ((TextView) edit.findViewById(R.id.ScreenEditLabel)).getText().toString());

        edit.findViewById(R.id.ScreenEditShareImage).performClick();
        // Sharing first saves the shot: one file in the screen folder and one row mapping its path
        // to the game label.
        File[] saved = new File(FileUtil.getScreenPath("")).listFiles();
        assertEquals(1, saved.length);
        assertEquals(Collections.singletonMap(saved[0].getPath(), "示例游戏"), DownloadDatabase.getInstance().loadScreenImages());
        assertShared(saved[0]);
        // Saving after a share must not add a second file or row, and it closes the editor.
        edit.findViewById(R.id.ScreenEditSaveImage).performClick();
        assertTrue(edit.isFinishing());
        assertEquals(1, new File(FileUtil.getScreenPath("")).listFiles().length);
        assertEquals(1, DownloadDatabase.getInstance().loadScreenImages().size());
    }

    /** 查看截图: newest first with thumbnails and labels; a tap opens the viewer, which pages, shares and edits. */
    @Test
    public void listOpensTheViewer() throws Exception {
        open(-1);
        // Converted in the system zone, so the time formatted in the list reads as asserted on any
        // machine.
        long afternoon = java.time.LocalDateTime.of(2026, 3, 3, 14, 5).atZone(java.time.ZoneId.systemDefault()).toEpochSecond();
        // older is stamped 1000 s after the epoch, so newer sorts first. Only older gets a
        // database row, so newer shows 未知.
        File older = png("older.png", 1000), newer = png("newer.png", afternoon);
        DownloadDatabase.getInstance().insertScreenImage("示例游戏", older.getPath());
        grid().performItemClick(null, 7, 0);
        ListView list = showList(Robolectric.buildActivity(ScreenDirActivity.class, AppHost.startedActivity(null, 5000)).setup().get(), 2);
        assertEquals("未知", text(list, 0, R.id.ScreenDirItemLabel));
        assertEquals("03-03 14:05", text(list, 0, R.id.ScreenDirItemTime));
        assertEquals("示例游戏", text(list, 1, R.id.ScreenDirItemLabel));
        // Listing also writes a thumbnail named after the file with ico appended.
        assertTrue(FileUtil.exists(FileUtil.getIconPath("older.pngico")));

        // Tapping row 1, which is older, opens the viewer on index 1 of the two shots.
        list.performItemClick(null, 1, 0);
        Activity viewer = Robolectric.buildActivity(ScreenViewrActivity.class, AppHost.startedActivity(null, 5000)).setup().get();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.ScreenViewPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        viewer.findViewById(R.id.ScreenViewShareImage).performClick();
        assertShared(older);
        pager.setCurrentItem(0);
        viewer.findViewById(R.id.ScreenViewEditImage).performClick();
        Intent edit = AppHost.startedActivity(null, 5000);
        assertEquals(ScreenEditActivity.class.getName(), edit.getComponent().getClassName());
        // After paging to 0, the edit intent carries the newer file and its fallback label.
        assertEquals(newer.getPath(), edit.getStringExtra("file"));
        assertEquals("未知", edit.getStringExtra("label"));
    }

    /** A capture the stand-in can't write is answered -1, and the app says it failed. */
    @Test
    public void failedCaptureIsReported() throws Exception {
        open(-1);
        // A directory holding a file sits where screen.png would be written, so the capture cannot
        // create that file and the app shows its failure toast.
        File blocked = new File(FileUtil.getPath("screen.png"), "kept");
        assertTrue(blocked.getParentFile().mkdirs() && blocked.createNewFile());
        grid().performItemClick(null, 6, 0);
        assertTrue(AppHost.waitFor(() -> ShadowToast.showedToast("抱歉，截屏失败。系统版本过低。"), 5000));
    }

    /** Deleting some removes their files and rows; cancel keeps all; deleting all clears the whole table. */
    @Test
    public void deleteSomeOrAll() throws Exception {
        // No app is started here, so the database is opened directly.
        DownloadDatabase.init(RuntimeEnvironment.getApplication());
        File a = png("a.png", 3000), b = png("b.png", 2000), c = png("c.png", 1000);
        // The fourth row points at a file that does not exist. The list shows only three rows, yet
        // that fourth row stays in the table until the final delete.
        for (File f : new File[] {a, b, c, new File("/gone.png")})
            DownloadDatabase.getInstance().insertScreenImage("游戏" + f.getName(), f.getPath());
        ListView list = showList(Robolectric.buildActivity(ScreenDirActivity.class).setup().get(), 3);
        // Row 0 is a, the newest. Cancelling the dialog leaves it on disk.
        check(list, 0);
        delete(list, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(a.exists());
        delete(list, DialogInterface.BUTTON_POSITIVE);
        assertFalse(a.exists());
        assertEquals(2, list.getAdapter().getCount());
        Map<String, String> rows = DownloadDatabase.getInstance().loadScreenImages();
        // Three rows remain: b, c and the missing file's row.
        assertEquals(3, rows.size());
        assertFalse(rows.containsKey(a.getPath()));

        check(list, 0);
        check(list, 1);
        delete(list, DialogInterface.BUTTON_POSITIVE);
        assertFalse(b.exists() || c.exists());
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(DownloadDatabase.getInstance().loadScreenImages().isEmpty());
    }

    void open(int plugin) {
        daemon = new GameDaemon(22175);
        AppHost.putGameInFront("com.example.game", "示例游戏", 4242);
        AppHost.startApp();
        daemon.start();
        AppHost.waitFor(() -> AppConfig.serviceRunning, 10000);
        frame = AppHost.openMainFrame();
        if (plugin >= 0) grid().performItemClick(null, plugin, 0);
    }

    GridView grid() {
        return (GridView) frame.findViewById(R.id.MainFrameChildGridView);
    }

    File png(String name, long time) throws Exception {
        // Writes a 120 by 200 PNG into the screen folder. setLastModified takes milliseconds, so
        // the time in seconds is scaled by 1000; for example, 3000 becomes 3,000,000.
        File file = new File(FileUtil.getScreenPath(name));
        ImageIO.write(new BufferedImage(120, 200, BufferedImage.TYPE_INT_RGB), "png", file);
        file.setLastModified(time * 1000);
        return file;
    }

    ListView showList(Activity dir, int count) {
        ListView list = (ListView) dir.findViewById(R.id.ScreenDirListView);
        // The count is polled for up to 5 s instead of read once.
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == count, 5000));
        return list;
    }

    String text(ListView list, int row, int id) {
        // Inflates a fresh row with no recycled view and reads one of its text fields.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    void check(ListView list, int row) {
        list.getAdapter().getView(row, null, list).findViewById(R.id.ScreenDirItemCheck).performClick();
    }

    void delete(ListView list, int button) {
        ((View) list.getParent()).findViewById(R.id.ScreenDirDeleteButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        AppHost.waitFor(() -> true, 50);
    }

    /** The chooser lists the app that takes images; picking it sends it the file. */
    void assertShared(File file) {
        GridView apps = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.DlgAppinfoGridView);
        // Exactly one entry, the receiver registered in storage.
        assertEquals(1, apps.getAdapter().getCount());
        apps.performItemClick(null, 0, 0);
        Intent sent = AppHost.startedActivity(Intent.ACTION_SEND, 5000);
        assertEquals("com.example.chat.Share", sent.getComponent().getClassName());
        // The stream extra must be the file URI of the shot.
        assertEquals(Uri.fromFile(file), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
