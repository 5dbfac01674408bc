/*
 * Drives the keypad search for several values entered with ';' and the fuzzy snapshot search under
 * Robolectric, then checks each outcome against a temporary memory file that a GameDaemon serves
 * for a fake game pid. Each test first calls open. It writes the file as little-endian 32-bit
 * words, registers it with a fresh daemon and pid, starts the app and taps a grid entry. Later
 * steps click views by id, let the main looper run, and poll AppHost for screen text or file
 * contents. Result rows are expected to read 0x10000000 plus four times the word index, so index
 * 10 shows as 10000028.
 */
package com.welvavan.gametoolsdwaf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavan.gametoolsdwaf.hexpopup.HexMemoryView;
import com.welvavan.gametoolsdwaf.hexpopup.HexResultPopup;

import daemon.GameDaemon;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UniteFuzzyTest {
    /**
     * Static and incremented by open before each registration, so every open in one run puts its
     * game under a pid not used before.
     */
    static int pid = 4242;
    /**
     * Indexed by digit: KEYS[3] is the keypad's 3 button, which type relies on.
     */
    static final int[] KEYS = {R.id.KeyboardNumber0Btn, R.id.KeyboardNumber1Btn, R.id.KeyboardNumber2Btn,
            R.id.KeyboardNumber3Btn, R.id.KeyboardNumber4Btn, R.id.KeyboardNumber5Btn, R.id.KeyboardNumber6Btn,
            R.id.KeyboardNumber7Btn, R.id.KeyboardNumber8Btn, R.id.KeyboardNumber9Btn};
    GameDaemon daemon;
    File mem;
    /**
     * Set by open and reassigned whenever the main frame is reopened, since later clicks and text
     * checks all go through it.
     */
    View frame;

    /**
     * Stops the app before the daemon it talks to; daemon is only set by open, so each test here
     * calls open first.
     */
    @After
    public void tearDown() throws Exception {
        AppHost.stopApp();
        daemon.stop();
    }

    /** Unite search finds the set lying within 512 bytes; 立即修改 writes the value to them. */
    @Test
    public void uniteSearchFindsTheSetAndModifies() throws Exception {
        int[] w = new int[256];
        // Byte offsets 40, 48 and 60 lie in one 512-byte span, while index 200 sits at byte 800,
        // 760 bytes past the first, so three words match and index 200 keeps 100.
        w[10] = 100; w[12] = 200; w[15] = 300; w[200] = 100;
        open(1, w);
        type("100;200;300");
        assertTrue(waitText("搜索到3个结果,请选择:"));
        // The right button takes the three results to modification, and typing 7 writes it to all
        // of them.
        click(R.id.ChildChooseBtnRight);
        type("7");
        assertTrue(waitText("修改成功.输入新的数值:"));
        assertArrayEquals(new int[] {7, 7, 7, 100}, new int[] {word(10), word(12), word(15), word(200)});
    }

    /** 开始搜索 snapshots the file; 变化, 相等, 变大 and 变小 narrow against the previous snapshot. */
    @Test
    public void fuzzySearchNarrowsAgainstThePreviousSnapshot() throws Exception {
        int[] w = {10, 20, 30, 40, 50, 60, 70, 80};
        open(2, w);
        // The middle button takes the first snapshot of all eight words.
        click(R.id.ChildChooseBtnMiddle);
        assertTrue(waitText("共搜索到8个结果"));
        // Returning to the game and reopening shows the fuzzy panel with the count carried over.
        backToGame();
        assertTrue(AppHost.texts(frame).contains("8个结果,选择数据变化"));
        // Indexes 0 to 3 change, so the change comparison keeps exactly those four.
        w[0] = 11; w[1] = 19; w[2] = 31; w[3] = 39;
        compare(R.id.ChildFuzzyBtnChange, w, "共搜索到4个结果");
        // Index 3 moves from 39 to 41, so the equal comparison keeps only indexes 0, 1 and 2.
        w[3] = 41;
        compare(R.id.ChildFuzzyBtnEquail, w, "共搜索到3个结果");
        // 10 to 12 and 31 to 32 grow while 19 to 18 shrinks, so the bigger comparison keeps
        // indexes 0 and 2.
        w[0] = 12; w[1] = 18; w[2] = 32;
        compare(R.id.ChildFuzzyBtnBigger, w, "共搜索到2个结果");
        // 12 to 11 shrinks while 32 to 33 grows, so the smaller comparison leaves only index 0.
        w[0] = 11; w[2] = 33;
        compare(R.id.ChildFuzzyBtnSmall, w, "共搜索到1个结果");
        click(R.id.ChildFuzzyBtnHexRet);
        assertTrue(AppHost.waitFor(() -> popup() != null, 5000));
        // The one survivor is index 0 at 10000000, shown with its latest value 11.
        assertEquals("10000000 : 11", rowTitle(1));
        close();
    }

    /** The results popup: 修改 writes the selected addresses, 删除 removes them, an offset adds one, above 0x80000000 too. */
    @Test
    public void resultsPopupEditsDeletesAndAddsAnOffset() throws Exception {
        uniteResults();
        assertEquals("模块：" + mem.getName(), rowTitle(0));
        // Index 10 is byte 40, which is 0x28, so its row reads 10000028, and index 11 follows at
        // 2C.
        assertEquals("10000028 : 100", rowTitle(1));
        assertEquals("1000002C : 200", rowTitle(2));
        // Rows 1 and 2 select indexes 10 and 11, and the modify button then asks for a value in
        // its own input window.
        clickRow(1);
        clickRow(2);
        clickIn(popup(), R.id.ChildRetListSelectOptBtn);
        type(input(), "55");
        // The separate input window is gone once the value is entered.
        assertEquals(null, input());
        assertTrue(AppHost.waitFor(() -> word(10) == 55 && word(11) == 55, 5000));
        // Index 300 was not selected, so it keeps 100.
        assertEquals(100, word(300));

        clickIn(popup(), R.id.ChildRetListSelectDelBtn);
        // Deleting the two selected addresses leaves the module row plus indexes 300 and 302, at
        // bytes 0x4B0 and 0x4B8.
        assertTrue(AppHost.waitFor(() -> rows() == 3, 5000));
        assertEquals("100004B0 : 100", rowTitle(1));

        // The option image on row 1 is pressed first; the add button is then found in flat row 2
        // and asks for an offset.
        clickIn(row(1), R.id.ListItemRetChildOptImage);
        clickIn(row(2), R.id.ListItemRetOptAddBtn);
        type(input(), "12");
        // Offset 12 from 0x100004B0 gives 0x100004BC, which is index 303 holding 0. It arrives
        // under a second module row, so the group count goes from 3 to 5.
        assertTrue(AppHost.waitFor(() -> rows() == 5, 5000));
        assertEquals("模块：" + mem.getName(), rowTitle(3));
        assertEquals("100004BC : 0", rowTitle(4));

        clickRow(4); // a deleted added address stays gone when the next offset resends the list
        clickIn(popup(), R.id.ChildRetListSelectDelBtn);
        // Deleting that address also drops its module row, bringing the count back to 3.
        assertTrue(AppHost.waitFor(() -> rows() == 3, 5000));
        clickIn(row(1), R.id.ListItemRetChildOptImage);
        clickIn(row(2), R.id.ListItemRetOptAddBtn);
        type(input(), "8");
        assertTrue(AppHost.waitFor(() -> rows() == 5, 5000));
        // Offset 8 gives 0x100004B8, index 302 holding 200, and the deleted 0x100004BC does not
        // come back as a row.
        assertEquals("100004B8 : 200", rowTitle(4));

        clickIn(row(1), R.id.ListItemRetChildOptImage); // an address with the high bit set is a row too
        clickIn(row(2), R.id.ListItemRetOptAddBtn);
        // 1879048192 is 0x70000000; added to 0x100004B0 it gives 0x800004B0, past the file's end,
        // which shows with value 0 as a sixth group.
        type(input(), "1879048192");
        assertTrue(AppHost.waitFor(() -> rows() == 6, 5000));
        assertEquals("800004B0 : 0", rowTitle(5));
        close();
    }

    /** The memory view shows the words around the address; freeze adds it, edit writes the file. */
    @Test
    public void memoryViewFreezesEditsAndCloses() throws Exception {
        uniteResults();
        clickIn(row(1), R.id.ListItemRetChildOptImage);
        // The memory button in the child row opens the memory view, and the results popup closes.
        clickIn(row(2), R.id.ListItemRetOptMemBtn);
        assertTrue(AppHost.waitFor(() -> memory() != null, 5000));
        assertEquals(null, popup());
        View view = memory();
        assertEquals("查看地址 10000028 附近的内存", ((TextView) view.findViewById(R.id.ChildMemListTitleText)).getText().toString());
        ListView list = view.findViewById(R.id.ChildMemListView);
        // 41 rows: 20 words before the address, the address itself at row 20, and 20 words after.
        // Row 0 is 80 bytes back and shows -80.
        assertEquals(41, list.getCount());
        View base = list.getAdapter().getView(20, null, list);
        assertEquals(java.util.Arrays.asList("偏移", "10000028 : 100", "已添加"), AppHost.texts(base));
        // The base row's offset text uses opaque ARGB 0xffcc3333, and its third text marks it as
        // already among the results.
        assertEquals(0xffcc3333, ((TextView) base.findViewById(R.id.ListItemMemChildOffset)).getCurrentTextColor());
        View next = list.getAdapter().getView(21, null, list);
        assertEquals(java.util.Arrays.asList("+4", "1000002C : 200"), AppHost.texts(next));
        assertEquals("-80", AppHost.texts(list.getAdapter().getView(0, null, list)).get(0));

        // Row 22 is two words past the base, at 10000030 (index 12), so its edit image takes 77
        // and writes it there.
        clickIn(list.getAdapter().getView(22, null, list), R.id.ListItemMemChildEditImage);
        type(input(), "77");
        assertTrue(AppHost.waitFor(() -> word(12) == 77, 5000));
        // Its add image puts the address among the results, so its mark then matches the base
        // row's.
        clickIn(list.getAdapter().getView(22, null, list), R.id.ListItemMemChildAddImage);
        assertEquals("已添加", AppHost.texts(list.getAdapter().getView(22, null, list)).get(2));

        clickIn(view, R.id.ChildMemListCloseBtn);
        // Closing the memory view brings the popup back with a seventh group, the added 10000030
        // showing its new value 77.
        assertTrue(AppHost.waitFor(() -> popup() != null && rows() == 7, 5000));
        assertEquals(null, memory());
        assertEquals("10000030 : 77", rowTitle(6));

        clickIn(row(1), R.id.ListItemRetChildOptImage);
        clickIn(row(2), R.id.ListItemRetOptMemBtn);
        assertTrue(AppHost.waitFor(() -> memory() != null, 5000));
        // Back on a reopened memory view closes both it and the popup; the 300 ms wait with a
        // false condition only lets the looper run before checking.
        memory().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppHost.waitFor(() -> false, 300);
        assertEquals(null, memory());
        assertEquals(null, popup());
    }

    /** At least two non-zero values; not found widens the batch by 512 up to 2048. */
    @Test
    public void uniteInputChecksAndWidening() throws Exception {
        int[] w = new int[1200];
        // The words sit at bytes 0, 1600, 2400 and 4452, which sets which batch sizes can reach
        // each pair.
        w[0] = 100; w[400] = 200; w[600] = 300; w[1113] = 400;
        open(1, w);
        type("100");
        // A single value is refused before any search runs.
        assertEquals("至少输入2组数据", ShadowToast.getTextOfLatestToast());
        click(R.id.KeyboardOptSepr);
        type("0");
        // After the separator a 0 is refused; the one delete removes it, so typing 200 makes
        // 100;200.
        assertEquals("不能输入0", ShadowToast.getTextOfLatestToast());
        click(R.id.KeyboardOptDelete);
        type("200");
        // 200 is 1600 bytes from 100. Batches of 512, 1024 and 1536 miss it, so two widenings
        // still fail and the third, at 2048, finds both.
        assertTrue(waitText(NOT_FOUND));
        widen(NOT_FOUND);
        widen(NOT_FOUND);
        widen("搜索到2个结果,请选择:");
        click(R.id.ChildChooseBtnLeft);
        type("300;400");
        // 300 and 400 are 2052 bytes apart, more than 2048, so even after widening the search ends
        // not found.
        assertTrue(waitText(NOT_FOUND));
        widen(NOT_FOUND);
    }

    /** 过滤 needs min < max; 查看内存 enables up to 300 results, 修改 up to 100; the lock reaches the game. */
    @Test
    public void fuzzyRangeCheckButtonsAndLockedModify() throws Exception {
        int[] w = new int[400];
        // Each word equals its index, so a range filter keeps exactly its inclusive span.
        for (int i = 0; i < w.length; i++) w[i] = i;
        open(2, w);
        click(R.id.ChildChooseBtnMiddle);
        assertTrue(waitText("共搜索到400个结果"));
        backToGame();
        // With 400 results both the results button and the modify button stay disabled.
        assertFalse(frame.findViewById(R.id.ChildFuzzyBtnHexRet).isEnabled());
        assertFalse(frame.findViewById(R.id.ChildFuzzyBtnSetVal).isEnabled());
        filter("5", "5");
        assertEquals("输入有效的数值范围", ShadowToast.getTextOfLatestToast());
        // Clearing the toast keeps the next check from passing on the toast already shown.
        ShadowToast.reset();
        filter("", "5");
        assertEquals("输入有效的数值范围", ShadowToast.getTextOfLatestToast());
        // 100 to 299 inclusive keeps 200 words. That is at most 300, so results are enabled, but
        // over 100, so modify stays off.
        filter("100", "299");
        assertTrue(waitText("共搜索到200个结果"));
        backToGame();
        assertTrue(frame.findViewById(R.id.ChildFuzzyBtnHexRet).isEnabled());
        assertFalse(frame.findViewById(R.id.ChildFuzzyBtnSetVal).isEnabled());
        // 101 to 200 inclusive keeps 100 words, enough to enable modify.
        filter("101", "200");
        assertTrue(waitText("共搜索到100个结果"));
        backToGame();
        assertTrue(frame.findViewById(R.id.ChildFuzzyBtnSetVal).isEnabled());
        click(R.id.ChildFuzzyBtnSetVal);
        // The lock box is ticked before the value is typed, so the written value is held.
        click(R.id.ChildInputLockCheckbox);
        type("9");
        assertTrue(waitText("修改成功.输入新的数值:"));
        // Index 100 lies outside the 101 to 200 range and keeps its value.
        assertArrayEquals(new int[] {100, 9, 9}, new int[] {word(100), word(101), word(200)});
        w = words();
        w[150] = 3;
        // Setting index 150 to 3 in the file is expected to be undone to 9 by the lock within five
        // seconds.
        write(w);
        assertTrue(AppHost.waitFor(() -> word(150) == 9, 5000));
    }

    /** "您选中了 N 项" follows an item, a module and 全选; none selected hides it. */
    @Test
    public void selectionCountFollowsItemModuleAndAll() throws Exception {
        uniteResults();
        TextView count = popup().findViewById(R.id.ChildRetListSelectCount);
        // The count stays invisible until something is selected.
        assertEquals(View.INVISIBLE, count.getVisibility());
        clickRow(2);
        assertEquals("您选中了 1 项", count.getText().toString());
        assertEquals(View.VISIBLE, count.getVisibility());
        // Row 0 is the module row, and clicking it selects all four addresses under it.
        clickRow(0);
        assertEquals("您选中了 4 项", count.getText().toString());
        // Clicking an already selected address deselects it.
        clickRow(1);
        assertEquals("您选中了 3 项", count.getText().toString());
        clickIn(popup(), R.id.ChildRetListSelectAllBtn);
        assertEquals("您选中了 4 项", count.getText().toString());
        // A second select-all press clears the selection, which hides the count and disables
        // delete.
        clickIn(popup(), R.id.ChildRetListSelectAllBtn);
        assertEquals(View.INVISIBLE, count.getVisibility());
        assertFalse(popup().findViewById(R.id.ChildRetListSelectDelBtn).isEnabled());
        close();
    }

    // ---- helpers

    static final String NOT_FOUND = "很遗憾，没有找到数据，是否扩大搜索范围";

    void uniteResults() throws Exception {
        int[] w = new int[512];
        // Two pairs, at indexes 10 and 11 and at 300 and 302, give four results and five groups
        // once the module row is counted.
        w[10] = 100; w[11] = 200; w[300] = 100; w[302] = 200;
        open(1, w);
        type("100;200");
        assertTrue(waitText("搜索到4个结果,请选择:"));
        click(R.id.ChildChooseBtnMiddle);
        assertTrue(AppHost.waitFor(() -> popup() != null, 5000));
        assertEquals(5, rows());
    }

    /** Holding the stand-in's lock keeps its answer back until the loading screen is seen. */
    void widen(String expect) {
        synchronized (daemon) {
            click(R.id.ChildChooseBtnRight);
            // The not-found text must already be gone while the lock is held.
            assertFalse(AppHost.texts(frame).contains(NOT_FOUND));
        }
        assertTrue(waitText(expect));
    }

    void compare(int button, int[] w, String expect) throws Exception {
        // The file changes before the button is pressed, so the comparison sees the new values
        // against the last snapshot.
        write(w);
        click(button);
        assertTrue(waitText(expect));
        backToGame();
    }

    void filter(String min, String max) {
        // Opens the range panel only when its min field isn't already shown, so repeated filters
        // reuse the open panel.
        if (frame.findViewById(R.id.ChildInputRangeMinEdit) == null) click(R.id.ChildFuzzyBtnFilter);
        touch(frame.findViewById(R.id.ChildInputRangeMinEdit));
        clear();
        // Each field is touched, cleared with keypad deletes and filled with keypad keys; only the
        // max field's typing ends with enter, which runs the filter.
        type(frame, min, false);
        touch(frame.findViewById(R.id.ChildInputRangeMaxEdit));
        clear();
        type(frame, max, true);
    }

    void clear() {
        EditText f = frame.findViewById(R.id.ChildInputRangeMinEdit);
        // Clears the max field when the min field is enabled and the min field otherwise, pressing
        // delete until that field's text is empty.
        if (f.isEnabled()) f = frame.findViewById(R.id.ChildInputRangeMaxEdit);
        while (f.length() > 0) click(R.id.KeyboardOptDelete);
    }

    void backToGame() {
        click(R.id.ChildChooseBtnMiddle);
        // The frame is looked up again, because the view shown after reopening need not be the one
        // held before.
        frame = AppHost.openMainFrame();
    }

    /** Runs the main looper 50 ms on, so the frames (layout, window removal) happen. */
    void settle() {
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    void close() {
        clickIn(popup(), R.id.ChildRetListCloseBtn);
        assertEquals(null, popup());
    }

    /**
     * Returns the first AppHost window holding a view with this id, or null; popup, memory and
     * input build on it.
     */
    View window(int id) {
        for (View v : AppHost.windows()) if (v.findViewById(id) != null) return v;
        return null;
    }

    View popup() {
        return window(R.id.ChildRetListView);
    }

    View memory() {
        return window(R.id.ChildMemListView);
    }

    View input() {
        // The main frame has its own enter key, so a match equal to frame counts as no separate
        // input window.
        View v = window(R.id.KeyboardOptEnter);
        return v == frame ? null : v;
    }

    int rows() {
        // Counts groups only, module rows included, not expanded children.
        return ((ExpandableListView) popup().findViewById(R.id.ChildRetListView)).getExpandableListAdapter().getGroupCount();
    }

    View row(int flat) {
        ExpandableListView list = popup().findViewById(R.id.ChildRetListView);
        // flat counts expanded children too; only laid-out rows are children of the list, so the
        // row must be on screen.
        return list.getChildAt(flat - list.getFirstVisiblePosition());
    }

    String rowTitle(int group) {
        ExpandableListView list = popup().findViewById(R.id.ChildRetListView);
        // Builds a fresh group view from the adapter, so it reads groups that are off screen too.
        View v = list.getExpandableListAdapter().getGroupView(group, false, null, list);
        return ((TextView) v.findViewById(R.id.ListItemRetChildTitle)).getText().toString();
    }

    void clickRow(int flat) {
        ExpandableListView list = popup().findViewById(R.id.ChildRetListView);
        // Goes through the list's item click so its selection handling runs, then lets the looper
        // catch up.
        list.performItemClick(row(flat), flat, 0);
        settle();
    }

    void touch(View v) {
        long now = SystemClock.uptimeMillis();
        // Sends only ACTION_DOWN at (1,1), with no matching up event.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    int word(int i) {
        // Returns -1 when the file can't be read or i is past its end, so polling lambdas see a
        // false match instead of a thrown exception.
        try {
            return words()[i];
        } catch (Exception e) {
            return -1;
        }
    }

    void open(int plugin, int[] words) throws Exception {
        // Makes a new file for each open; deleteOnExit removes it when the JVM ends.
        mem = File.createTempFile("game", ".mem");
        mem.deleteOnExit();
        write(words);
        AppHost.forget(HexResultPopup.class, HexMemoryView.class);
        daemon = new GameDaemon(22175);
        daemon.addMemory(++pid, mem);
        // The game goes in front with the same pid the memory was just registered under, tying the
        // searched process to this file.
        AppHost.putGameInFront("com.example.game", "示例游戏", pid);
        AppHost.startApp();
        daemon.start();
        // The grid position tapped next is plugin: 1 for the multi-value search and 2 for the
        // fuzzy search in these tests.
        frame = AppHost.openMainFrame();
        ((GridView) frame.findViewById(R.id.MainFrameChildGridView)).performItemClick(null, plugin, 0);
    }

    void type(String text) {
        type(frame, text, true);
    }

    void type(View root, String text) {
        type(root, text, true);
    }

    void type(View root, String text, boolean enter) {
        // text may hold only digits and ';', which maps to the separator key; enter is pressed
        // last unless told not to.
        for (char c : text.toCharArray())
            clickIn(root, c == ';' ? R.id.KeyboardOptSepr : KEYS[c - '0']);
        if (enter) clickIn(root, R.id.KeyboardOptEnter);
    }

    void click(int id) {
        clickIn(frame, id);
    }

    void clickIn(View root, int id) {
        // Every click is followed by settle, so work its handlers post runs before the next step.
        root.findViewById(id).performClick();
        settle();
    }

    boolean waitText(String text) {
        // Polls the current frame's texts for up to five seconds.
        return AppHost.waitFor(() -> AppHost.texts(frame).contains(text), 5000);
    }

    void write(int[] words) throws Exception {
        // Four little-endian bytes per word, and the whole file is replaced, so a shorter array
        // shrinks it.
        ByteBuffer b = ByteBuffer.allocate(words.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (int v : words) b.putInt(v);
        Files.write(mem.toPath(), b.array());
    }

    int[] words() throws Exception {
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(mem.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // Trailing bytes short of a full word are dropped by the division.
        int[] w = new int[b.remaining() / 4];
        b.asIntBuffer().get(w);
        return w;
    }
}
