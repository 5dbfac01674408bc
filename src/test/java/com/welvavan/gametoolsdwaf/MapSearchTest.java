/*
 * Exercises MapSearchActivity, opened from MapViewActivity's search button, against AmapCloud,
 * whose down flag makes it fail its answers and whose requests list records each path asked. start
 * reuses one AmapCloud for all tests but resets it, and opens a new map through MapTest.open with
 * this test's daemon; end stops the app and the daemon. A search screen is built from the intent
 * the map started for a result, and a pick's result is handed back to the map by hand.
 */
package com.welvavan.gametoolsdwaf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.welvavan.gametoolsdwaf.mapgps.MapSearchActivity;
import com.welvavan.gametoolsdwaf.mapgps.MapViewActivity;

import amap.AmapCloud;
import daemon.GameDaemon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Place search through the AMap SDK, which reaches the cloud stand-in as its HTTPS proxy. */
@RunWith(RobolectricTestRunner.class)
public class MapSearchTest {
    /** One per JVM: the trust store must be set before the first TLS use. */
    static AmapCloud cloud;
    GameDaemon daemon = new GameDaemon(22175);
    MapViewActivity map;

    @Before
    public void start() throws Exception {
        // Created on first use only, then reset in place before each test.
        if (cloud == null) cloud = new AmapCloud().startAsProxy();
        cloud.down = false;
        // The log is cleared so each test's request counts start at zero.
        cloud.requests.clear();
        map = MapTest.open(daemon, 1).get();
    }

    @After
    public void end() throws Exception {
        AppHost.stopApp();
        daemon.stop();
    }

    /** Typing shows send; the tips list; a pick is looked up and the map moves there and shows its name. */
    @Test
    public void searchPicksAPlaceForTheMap() {
        ActivityController<MapSearchActivity> screen = screen();
        MapSearchActivity s = screen.get();
        View send = s.findViewById(R.id.MapSearchInputSendBtn);
        // SearchTextWatcher shows send while the input holds any character and hides it while the
        // input is empty.
        assertEquals(View.GONE, send.getVisibility());
        ((EditText) s.findViewById(R.id.MapSearchInputEdit)).setText("天安门");
        assertEquals(View.VISIBLE, send.getVisibility());
        MapTest.click(send);
        ListView results = (ListView) s.findViewById(R.id.MapSearchListResult);
        // Tips arrive in the background, so this waits for the adapter to hold both.
        assertTrue(AppHost.waitFor(() -> results.getAdapter().getCount() == 2, 5000));
        assertEquals(Arrays.asList("北京市东城区-天安门", "北京市东城区-天安门广场"), rows(results));

        results.performItemClick(null, 0, 0);
        assertTrue(AppHost.waitFor(s::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        // Robolectric does not pass results between activities, so the map's pending request and
        // the search's result intent go to receiveResult by hand.
        shadowOf(map).receiveResult(shadowOf(map).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(s).getResultIntent());
        assertEquals("  北京市东城区-天安门", ((TextView) map.findViewById(R.id.MapViewSearchBtn)).getText().toString());
        LatLng at = ((MapView) map.findViewById(R.id.MapViewMainView)).getMap().getCameraPosition().target;
        // Both coordinates are compared to within 1e-5 degrees.
        assertEquals(39.909187, at.latitude, 1e-5);
        assertEquals(116.397455, at.longitude, 1e-5);
    }

    /** History: newest first, no repeats, at most 5 kept across screens; a row answers at once; clear empties it. */
    @Test
    public void historyKeepsFiveNamesWithoutRepeats() {
        // Seven picks of six names: the newest five are 西湖, 广州塔, 外滩, 故宫 and 天安门广场; the second 西湖
        // moves to the top rather than repeating, and 天安门, the oldest, drops out.
        for (String pick : new String[] {"天安门", "天安门广场", "故宫", "外滩", "西湖", "广州塔", "西湖"})
            pick(pick);
        ActivityController<MapSearchActivity> screen = screen();
        ListView history = (ListView) screen.get().findViewById(R.id.MapSearchListHistory);
        assertEquals(Arrays.asList("浙江省杭州市西湖区-西湖", "广东省广州市海珠区-广州塔", "上海市黄浦区-外滩",
                "北京市东城区-故宫博物院", "北京市东城区-天安门广场"), rows(history));

        // The request count before the tap must be unchanged after it, so a history row answers
        // from stored coordinates without asking the cloud.
        int asked = cloud.requests.size();
        history.performItemClick(null, 1, 0);
        assertTrue(screen.get().isFinishing());
        assertEquals("广东省广州市海珠区-广州塔", shadowOf(screen.get()).getResultIntent().getStringExtra("name"));
        // Compared to within 1e-9, so the stored latitude itself comes back.
        assertEquals(23.106414, shadowOf(screen.get()).getResultIntent().getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(asked, cloud.requests.size());
        close(screen);

        screen = screen();
        MapTest.click(screen.get().findViewById(R.id.MapSearchClearHistory));
        assertEquals(View.GONE, screen.get().findViewById(R.id.MapSearchHistoryLayout).getVisibility());
        close(screen);
        screen = screen();
        // A new screen still hides the history and shows no rows, so the clear reached storage,
        // not just the list on screen.
        assertEquals(View.GONE, screen.get().findViewById(R.id.MapSearchHistoryLayout).getVisibility());
        assertEquals(0, ((ListView) screen.get().findViewById(R.id.MapSearchListHistory)).getAdapter().getCount());
    }

    /** With the cloud failing, tips are asked 5 times and a pick's place 6 times, then the dialog says so. */
    @Test
    public void lookupsRetryThenGiveUp() {
        MapSearchActivity s = screen().get();
        ((EditText) s.findViewById(R.id.MapSearchInputEdit)).setText("外滩");
        View send = s.findViewById(R.id.MapSearchInputSendBtn);
        // The cloud fails only after the text is set, so every tips request of this search fails.
        cloud.down = true;
        MapTest.click(send);
        AppHost.waitFor(() -> asked("/v3/assistant/inputtips") >= 5, 5000);
        // A further second with no sixth request shows the retries stop at five.
        AppHost.waitFor(() -> false, 1000);
        assertEquals(5, asked("/v3/assistant/inputtips"));
        assertTrue(send.isEnabled());

        cloud.down = false;
        MapTest.click(send);
        ListView results = (ListView) s.findViewById(R.id.MapSearchListResult);
        // Working again, the cloud returns a single tip for 外滩.
        assertTrue(AppHost.waitFor(() -> results.getAdapter().getCount() == 1, 5000));
        // The cloud fails again before the pick, so the place lookup fails.
        cloud.down = true;
        results.performItemClick(null, 0, 0);
        assertTrue(AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        assertEquals(6, asked("/v3/place/text"));
        assertEquals("抱歉,没有找到具体位置坐标！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // On failure the screen stays open and shows the dialog.
        assertFalse(s.isFinishing());
    }

    /**
     * Counts only requests whose path equals the given one exactly.
     */
    long asked(String path) {
        return cloud.requests.stream().filter(path::equals).count();
    }

    /** The search screen as the map's search button opens it. */
    ActivityController<MapSearchActivity> screen() {
        MapTest.click(map.findViewById(R.id.MapViewSearchBtn));
        // The map starts the search for a result, so the intent is taken from the map's
        // started-for-result queue.
        Intent intent = shadowOf(map).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(MapSearchActivity.class, intent).setup();
    }

    /** Searches the keyword and picks the first tip. */
    void pick(String keyword) {
        ActivityController<MapSearchActivity> screen = screen();
        MapSearchActivity s = screen.get();
        ((EditText) s.findViewById(R.id.MapSearchInputEdit)).setText(keyword);
        MapTest.click(s.findViewById(R.id.MapSearchInputSendBtn));
        ListView results = (ListView) s.findViewById(R.id.MapSearchListResult);
        // Waits for at least one tip and picks the first row.
        assertTrue(AppHost.waitFor(() -> results.getAdapter().getCount() > 0, 5000));
        results.performItemClick(null, 0, 0);
        assertTrue(AppHost.waitFor(s::isFinishing, 5000));
        close(screen);
    }

    static void close(ActivityController<MapSearchActivity> screen) {
        // Runs the screen through pause, stop and destroy before the next screen() builds a new
        // one.
        screen.pause().stop().destroy();
    }

    /**
     * Each row's view is built from the adapter instead of read from laid-out children, so rows
     * not on screen count too; the name text of each row is returned.
     */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.ListViewItemImageName)).getText().toString());
        return rows;
    }
}
