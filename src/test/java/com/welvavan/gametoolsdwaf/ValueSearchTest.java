/*
 * Runs the value search end to end under Robolectric. A memory file of little-endian words is
 * registered with a GameDaemon under PID, a game is put in front, the app starts and the grid's
 * first entry is tapped. Each test then presses keypad buttons by id and runs the main looper
 * after every click. It waits on the joined texts of the main frame's child layout. poke changes
 * the file between steps, and word reads it back to check what the app wrote.
 */
package com.welvavan.gametoolsdwaf;

import static java.nio.ByteOrder.LITTLE_ENDIAN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavan.gametoolsdwaf.MyView.wheel.WheelView;
import com.welvavan.gametoolsdwaf.device.AppConfig;
import com.welvavan.gametoolsdwaf.dialog.ChildLoadingDialog;

import daemon.GameDaemon;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.function.IntUnaryOperator;
import java.util.stream.IntStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** 数值搜索 from the app's start, against the daemon stand-in and its memory file. */
@RunWith(RobolectricTestRunner.class)
public class ValueSearchTest {
    /**
     * Every test uses the same pid; JUnit builds a new instance per test, so each one also gets
     * its own daemon and file.
     */
    static final int PID = 4343;
    /**
     * Indexed by digit, for type.
     */
    static final int[] DIGITS = {R.id.KeyboardNumber0Btn, R.id.KeyboardNumber1Btn, R.id.KeyboardNumber2Btn,
            R.id.KeyboardNumber3Btn, R.id.KeyboardNumber4Btn, R.id.KeyboardNumber5Btn, R.id.KeyboardNumber6Btn,
            R.id.KeyboardNumber7Btn, R.id.KeyboardNumber8Btn, R.id.KeyboardNumber9Btn};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final GameDaemon daemon = new GameDaemon(22175);
    private File memory;
    private View frame;

    @After
    public void stop() throws IOException {
        AppHost.stopApp();
        daemon.stop();
    }

    /** The daemon connects: heartbeat answered, tips gone, main frame shown (a system app in front keeps it open). */
    @Test
    public void daemonConnectingGrantsPermission() {
        // debug is switched off again before any assertion, so a failing assertion does not leave
        // it on for later tests.
        AppConfig.debug = true;
        putSystemAppInFront();
        AppHost.startApp();
        // The first window before the daemon starts is kept so the test can check it is removed
        // afterwards.
        View tips = AppHost.windows().get(0);
        daemon.start();
        boolean answered = AppHost.waitFor(() -> AppConfig.serviceRunning
                && ShadowToast.showedToast("com.welvavan.gametoolsdwaf: daemon answered 0"), 5000);
        AppConfig.debug = false;
        assertTrue(answered);
        assertFalse(AppHost.windows().contains(tips));
        assertEquals(1, AppHost.windows().size());
        assertNotNull(AppHost.windows().get(0).findViewById(R.id.MainFrameChildGridView));
    }

    /** Search with progress, 300 results ask for a change in the game, the new value narrows, 立即修改 writes 9999. */
    @Test
    public void searchNarrowAndModify() throws Exception {
        // Indexes 0 to 299 hold 100 and 300 to 399 hold their own index, so exactly 300 words
        // match 100.
        openValueSearch(words(400, i -> i < 300 ? 100 : i));
        await("输入要搜索的数值：");
        type("100");
        synchronized (daemon) { // holds the stand-in's answers back while the loading screen shows
            click(R.id.KeyboardOptEnter);
            assertEquals("正在搜索数据，请稍等...", text(R.id.ChildLoadingTextTitle));
        }
        await("共搜索到300个结果");
        View bar = ChildLoadingDialog.getInstance().getView().findViewById(R.id.ChildLoadingProgressBar);
        // The bar's progress and maxProgress fields are read by reflection; a finished search
        // leaves them equal and non-zero.
        int progress = ReflectionHelpers.getField(bar, "progress"), max = ReflectionHelpers.getField(bar, "maxProgress");
        assertTrue(max > 0 && progress == max);
        assertEquals("返回游戏", text(R.id.ChildChooseBtnMiddle));

        click(R.id.ChildChooseBtnMiddle);
        // Returning to the game leaves the collapsed ImageView as the first window.
        assertTrue(AppHost.windows().get(0) instanceof ImageView);
        // Two of the 300 candidates change to 120 in the file before the panel reopens.
        poke(5, 120);
        poke(9, 120);
        AppHost.openMainFrame();
        await("游戏中100变成了：");
        enter("120");
        // 120 matches only indexes 5 and 9.
        await("120搜索到2个结果,请选择:");

        click(R.id.ChildChooseBtnRight);
        await("输入新的数值，如9999");
        enter("9999");
        await("修改成功");
        assertEquals(9999, word(5));
        assertEquals(9999, word(9));
        // Index 6 still holds 100, so only the narrowed pair was written.
        assertEquals(100, word(6));
    }

    /** 299 and 1 candidates list choices; 0 is not found (300 is in searchNarrowAndModify). */
    @Test
    public void countThresholds() throws Exception {
        // 299 words hold 5 and the last holds 6; 299 results still offer choices.
        openValueSearch(words(300, i -> i < 299 ? 5 : 6));
        enter("5");
        await("5搜索到299个结果,请选择:");
        // Index 0 changes to 8, so narrowing with 8 leaves one result.
        poke(0, 8);
        click(R.id.ChildChooseBtnLeft);
        enter("8");
        await("8搜索到1个结果,请选择:");
        click(R.id.ChildChooseBtnLeft);
        // No remaining candidate holds 9, which gives the not-found message.
        enter("9");
        await("9无法找到，可能您需要开启反加密");
    }

    /** 立即启用 makes the next search encrypted (mode 1); not found there offers only 返回游戏, back in mode 0. */
    @Test
    public void notFoundEnablesEncryptedSearch() throws Exception {
        // No word holds 77, so the plain search fails; word 0 XOR word 1 is 77, and mode 1 is
        // expected to find one result.
        openValueSearch(77 ^ 0x5a5a, 0x5a5a, 3, 4);
        enter("77");
        await("77无法找到，可能您需要开启反加密");
        click(R.id.ChildChooseBtnRight);
        WheelView wheel = frame.findViewById(R.id.ChildInputWheelOption);
        // The right button moves the wheel to item 1; enter then re-runs the search with 77 still
        // in the field.
        assertEquals(1, wheel.getCurrentItem());
        click(R.id.KeyboardOptEnter);
        await("77搜索到1个结果,请选择:");

        click(R.id.ChildChooseBtnLeft);
        enter("78");
        await("很遗憾，您的搜索没有被找到。");
        // Not found in mode 1 hides the choose-button layout, and the middle button still leads
        // back.
        assertEquals(View.GONE, frame.findViewById(R.id.ChildChooseBtnLayout).getVisibility());
        click(R.id.ChildChooseBtnMiddle);
        await("输入要搜索的数值：");
        // Going back resets the wheel to item 0.
        assertEquals(0, wheel.getCurrentItem());
    }

    /** Collapsed on many results the panel reopens asking for the changed value; collapsed on not found, for a new value. */
    @Test
    public void collapsingMovesToTheNextInput() throws Exception {
        openValueSearch(words(400, i -> i < 300 ? 100 : i));
        enter("100");
        await("共搜索到300个结果");
        // Back collapses the panel while 300 results are pending, so reopening asks for the
        // changed value.
        collapseAndReopen();
        await("游戏中100变成了：");
        enter("7");
        // 7 matches none of the 300, and collapsing after that leads to a fresh value prompt.
        await("7无法找到");
        collapseAndReopen();
        await("输入要搜索的数值：");
    }

    /** Empty and over-long values and a system app are refused; -20130102 toggles the coc message. */
    @Test
    public void inputChecksAndSpecialCode() throws Exception {
        openValueSearch(1);
        // Enter on an empty field is refused with a toast.
        click(R.id.KeyboardOptEnter);
        assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());

        // The special code shows a message instead of searching, and enter again with the field
        // unchanged shows the opposite message.
        enter("-20130102");
        assertEquals("已启动 coc挂机", text(R.id.ChildInputMessageText));
        click(R.id.KeyboardOptEnter);
        assertEquals("已关闭coc 挂机", text(R.id.ChildInputMessageText));

        // The field is not cleared after the code, so 12 is appended and -2013010212 is refused as
        // too large.
        enter("12");
        assertEquals("-2013010212", text(R.id.ChildSingleInputEditWnd));
        assertEquals("输入的数值过大", ShadowToast.getTextOfLatestToast());

        // With a system package in front, reopening the frame and tapping the entry again makes
        // any value refused.
        putSystemAppInFront();
        frame = AppHost.openMainFrame();
        ((GridView) frame.findViewById(R.id.MainFrameChildGridView)).performItemClick(null, 0, 0);
        enter("5");
        assertEquals("无法修改系统自带应用", ShadowToast.getTextOfLatestToast());
    }

    /** The lock box reaches the stand-in: locked, 9999 is kept against the game; unlocked, it is let go. */
    @Test
    public void lockReachesDaemon() throws Exception {
        openValueSearch(5, 6, 7);
        enter("6");
        await("6搜索到1个结果,请选择:");
        click(R.id.ChildChooseBtnRight);
        CheckBox lock = frame.findViewById(R.id.ChildInputLockCheckbox);
        // The lock box is ticked before 9999 is entered.
        lock.performClick();
        enter("9999");
        await("修改成功");
        assertTrue(lock.isChecked());
        // Resetting index 1 to 6 in the file is expected to be undone to 9999 within three seconds
        // while locked.
        poke(1, 6);
        assertTrue(AppHost.waitFor(() -> word(1) == 9999, 3000));

        // After unticking, the four deletes clear 9999 and 8888 is written.
        lock.performClick();
        enter("xxxx8888");
        assertTrue(AppHost.waitFor(() -> word(1) == 8888, 3000));
        // With the lock off, a reset to 6 is still there after 500 ms; the false condition only
        // makes waitFor wait.
        poke(1, 6);
        AppHost.waitFor(() -> false, 500);
        assertEquals(6, word(1));
    }

    /**
     * Puts the settings package in front under pid 1000 and sets FLAG_SYSTEM in its stored package
     * info; the refusal in inputChecksAndSpecialCode expects this.
     */
    private static void putSystemAppInFront() {
        AppHost.putGameInFront("com.android.settings", "设置", 1000);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.android.settings").applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
    }

    /** A game with this memory in front, the daemon granted, 数值搜索 tapped in the grid. */
    private void openValueSearch(int... words) throws IOException {
        // A fresh file from the rule, written as four little-endian bytes per word.
        memory = tmp.newFile();
        ByteBuffer b = ByteBuffer.allocate(words.length * 4).order(LITTLE_ENDIAN);
        for (int w : words) b.putInt(w);
        Files.write(memory.toPath(), b.array());
        // The memory is registered under PID before the game is put in front with it, and the app
        // starts before the daemon.
        daemon.addMemory(PID, memory);
        AppHost.putGameInFront("com.example.game", "示例游戏", PID);
        AppHost.startApp();
        daemon.start();
        frame = AppHost.openMainFrame();
        ((GridView) frame.findViewById(R.id.MainFrameChildGridView)).performItemClick(null, 0, 0);
    }

    private void collapseAndReopen() {
        // Back on the frame collapses it to an ImageView, and frame is reassigned after reopening.
        frame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(AppHost.windows().get(0) instanceof ImageView);
        frame = AppHost.openMainFrame();
    }

    private static int[] words(int n, IntUnaryOperator f) {
        // Builds n words by applying f to each index from 0 to n-1.
        return IntStream.range(0, n).map(f).toArray();
    }

    /** Keypad presses: digits, '-' the minus key, 'x' delete. */
    private void type(String keys) {
        for (char c : keys.toCharArray())
            click(c == '-' ? R.id.KeyboardOptMinus : c == 'x' ? R.id.KeyboardOptDelete : DIGITS[c - '0']);
    }

    private void enter(String keys) {
        type(keys);
        click(R.id.KeyboardOptEnter);
    }

    private void click(int id) {
        // Runs every task already due on the main looper after each click.
        frame.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) frame.findViewById(id)).getText().toString();
    }

    private String screen() {
        // Takes only the texts inside the main frame's child layout, joined with '|'; await passes
        // it as the failure message, so a timeout shows what was on screen.
        return String.join("|", AppHost.texts(frame.findViewById(R.id.MainFrameChildLayout)));
    }

    private void await(String text) {
        assertTrue(screen(), AppHost.waitFor(() -> screen().contains(text), 5000));
    }

    private int word(int index) {
        try {
            // Reads the whole file and takes the word at byte 4*index, so an index past the end
            // throws from ByteBuffer.
            return ByteBuffer.wrap(Files.readAllBytes(memory.toPath())).order(LITTLE_ENDIAN).getInt(4 * index);
        } catch (IOException e) {
            // Read failures become unchecked, so word can be called inside waitFor lambdas.
            throw new UncheckedIOException(e);
        }
    }

    private void poke(int index, int value) throws IOException {
        try (RandomAccessFile f = new RandomAccessFile(memory, "rw")) {
            // Overwrites the four bytes at byte 4*index in place and leaves the rest of the file
            // as it was.
            f.seek(4L * index);
            f.write(ByteBuffer.allocate(4).order(LITTLE_ENDIAN).putInt(value).array());
        }
    }
}
