/*
 * Runs the version check, the course search and two grid entries that need other apps, end to end
 * under Robolectric. WebHost's start(0) runs before each test and stop() after, and its backend
 * serves files and records requests and stats forms. Tests find windows and texts through AppHost
 * and WebHost helpers. They assert on shown text, started activities, installed files and launched
 * packages.
 */
package com.welvavan.gametoolsdwaf;

import static com.welvavan.gametoolsdwaf.WebHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.database.DataSetObserver;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;
import com.welvavan.gametoolsdwaf.appshop.AppManagerActivity;
import java.io.File;
import java.nio.file.*;
import java.util.Map;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateCourseTest {

    @Before
    public void setUp() throws Exception {
        start(0);
    }

    @After
    public void tearDown() throws Exception {
        stop();
    }

    static boolean showing(String text) {
        // True when any open window, not only the main frame, shows the text.
        return AppHost.windows().stream().anyMatch(w -> AppHost.texts(w).contains(text));
    }

    /** The check after the grant finds 1.7: tips with its info, the menu marked; 立即更新 downloads and installs it. */
    @Test
    public void newVersionIsDownloadedAndInstalled() {
        View tips = AppHost.window(R.id.TipsUpdateInfoText);
        assertEquals("当前版本：1.6", text(tips, R.id.TipsUpdateVersionNumber));
        assertTrue(text(tips, R.id.TipsUpdateInfoText).startsWith("最新版本：1.7 \n文件大小：10KB"));
        assertEquals("更新（有新版）", text(main, R.id.MainMenuCheckVer));
        click(tips, R.id.TipsUpdateBtnRunUpdate);
        // The tips' 10KB matches the installed file's 10240 bytes, 10 × 1024.
        assertEquals(10240, new File(installed()).length());
    }

    /** The menu's 更新: a newer code shows the tips (4), the same code 版本已经是最新 (3), no answer 无法访问网络 (2). */
    @Test
    public void updateStates() throws Exception {
        // The tips from the start-up check are dismissed first, so the menu's check opens a fresh
        // one.
        click(AppHost.window(R.id.TipsUpdateInfoText), R.id.TipsUPdateBtnNotUpdate);
        click(main, R.id.MainMenuCheckVer);
        assertTrue(showing("正在检测新版本..."));
        // With the served code still 17 the check shows the tips again, which are dismissed before
        // the next case.
        click(AppHost.window(R.id.TipsUpdateInfoText), R.id.TipsUPdateBtnNotUpdate);

        Path info = backend.file("cdn.toolsite.example/files/tool_update.txt.json").toPath();
        // Lowering the served version code from 17 to 16 means it is no longer newer, so the
        // up-to-date message is expected.
        Files.writeString(info, Files.readString(info).replace("\"vercode\":17", "\"vercode\":16"));
        click(main, R.id.MainMenuCheckVer);
        assertTrue(AppHost.waitFor(() -> showing("版本已经是最新！"), 5000));
        AppHost.idle(2);
        // With the backend stopped the check gets no answer, and no tips window may appear.
        backend.stop();
        click(main, R.id.MainMenuCheckVer);
        assertTrue(AppHost.waitFor(() -> showing("无法访问网络！"), 5000));
        assertNull(AppHost.window(R.id.TipsUpdateInfoText));
    }

    /** 攻略教程 lists courses; a keyword narrows them; a tap opens the page; no match empties the list (telling it) and names the keyword; 下载社区 downloads. */
    @Test
    public void courseSearch() {
        click(main, R.id.MainFrameCourseText);
        View course = AppHost.window(R.id.TopViewCourseSearchList);
        ListView list = course.findViewById(R.id.TopViewCourseSearchList);
        EditText input = course.findViewById(R.id.TopViewCourseInputEdit);
        // Three courses load before any keyword is given.
        assertTrue(AppHost.waitFor(() -> list.getCount() == 3, 5000));
        input.setText("酷跑");
        click(course, R.id.TopViewCourseSearchBtn);
        assertTrue(AppHost.waitFor(() -> list.getCount() == 2, 5000));
        assertEquals("天天酷跑 金币修改攻略", ((Map) list.getItemAtPosition(0)).get("name"));
        // Tapping position 0 loads its page in the WebView; progress 100 is fed by hand through
        // the shadow's chrome client before going back.
        list.performItemClick(null, 0, 0);
        WebView web = course.findViewById(R.id.TopViewCourseWebView);
        assertEquals("http://www.gamehub.example/course/1.html", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        click(course, R.id.TopViewCourseWebViewBack);

        boolean[] told = {false};
        // Records whether the adapter reports invalidation when the unmatched keyword empties the
        // list.
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onInvalidated() {
                told[0] = true;
            }
        });
        input.setText("魔兽");
        click(course, R.id.TopViewCourseSearchBtn);
        assertTrue(AppHost.waitFor(() -> shown(course, R.id.TopViewSearchErrLayout), 5000));
        assertTrue(text(course, R.id.TopViewSearchErrText).startsWith("“魔兽”暂时无法找到攻略"));
        assertTrue(told[0]);
        // The download button starts the app manager, installs the package and sends a version
        // check to the backend.
        click(course, R.id.TopViewSerachDown3F);
        assertNotNull(AppHost.startedActivity(AppManagerActivity.class.getName(), 5000));
        assertTrue(installed().endsWith("huati_2.1.apk"));
        assertTrue(backend.requests.contains("https://floor.gamehub.example/version/check"));
    }

    /** 青藤社区, 位置交友: without the app, 打开看看 downloads it (the forum's after its version check) and opens the app manager; with it, they launch it. */
    @Test
    public void forumAndFriendsPlugins() {
        GridView grid = main.findViewById(R.id.MainFrameChildGridView);
        // Positions 8 and 9 are the two entries. With neither package installed, each shows a
        // prompt whose middle button starts the app manager, and the title back button returns
        // before the next.
        for (int i = 8; i <= 9; i++) {
            grid.performItemClick(null, i, 0);
            assertTrue(AppHost.texts(main).contains("打开看看"));
            click(main, R.id.ChildChooseBtnMiddle);
            assertNotNull(AppHost.startedActivity(AppManagerActivity.class.getName(), 5000));
            click(main, R.id.MainFrameTitleBackBtn);
        }
        assertTrue(backend.requests.contains("https://floor.vineforum.example/version/check"));
        // Once both packages are installed, the same taps launch them instead of prompting.
        install("com.huati");
        install("com.weiju");
        grid.performItemClick(null, 8, 0);
        assertEquals("com.huati", launched());
        grid.performItemClick(null, 9, 0);
        assertEquals("com.weiju", launched());
    }

    /** A tap's events (位置交友's prompt) reach the stand-in with the device id and version. */
    @Test
    public void statsReachTheBackend() {
        ((GridView) main.findViewById(R.id.MainFrameChildGridView)).performItemClick(null, 9, 0);
        // Waits for the first recorded form before reading it.
        assertTrue(AppHost.waitFor(() -> !backend.stats.isEmpty(), 5000));
        Map<String, String> form = backend.stats.get(0);
        assertTrue(form.get("events").contains("dl-mainwj"));
        assertEquals("1.6", form.get("ver"));
        // gid is only checked to be longer than 8 characters.
        assertTrue(form.get("gid").length() > 8);
    }
}
