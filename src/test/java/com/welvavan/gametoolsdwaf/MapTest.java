/*
 * Drives the map plugin end to end under Robolectric. Each test starts the app and its daemon,
 * taps grid item 5, and builds the MapViewActivity that tap launches. One test checks the dialog
 * shown while mock locations are off. The other moves the map, turns location mocking on and off,
 * and reads the GPS locations delivered through the LocationManager shadow. The nested shadow maps
 * the test-provider calls onto the shadow's own provider state, and the static grid field carries
 * the grid from the setup helper to the marker check.
 */
package com.welvavan.gametoolsdwaf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.welvavan.gametoolsdwaf.device.AppConfig;
import com.welvavan.gametoolsdwaf.mapgps.MapViewActivity;

import daemon.GameDaemon;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapTest.TestProviders.class)
public class MapTest {
    /**
     * Set by open and read by runningMarker. It is static because open is static, and each call to
     * open replaces it.
     */
    static GridView grid;
    /**
     * JUnit builds a new MapTest for each test method, so each test gets its own instance; end
     * stops it.
     */
    GameDaemon daemon = new GameDaemon(22175);

    /** The device's test providers, which Robolectric's LocationManager shadow lacks. */
    @Implements(LocationManager.class)
    public static class TestProviders extends ShadowLocationManager {
        @Implementation
        protected void addTestProvider(String name, boolean a, boolean b, boolean c, boolean d, boolean e, boolean f, boolean g, int power, int accuracy) {
            // A newly added provider starts disabled, so no locations reach listeners until
            // setTestProviderEnabled turns it on.
            setProviderEnabled(name, false);
        }

        @Implementation
        protected void setTestProviderEnabled(String name, boolean enabled) {
            setProviderEnabled(name, enabled);
        }

        @Implementation
        protected void setTestProviderLocation(String name, Location location) {
            // Delivers a copy, so locations already collected keep their coordinates even if the
            // caller later changes the Location object it passed.
            simulateLocation(name, new Location(location));
        }

        @Implementation
        protected void removeTestProvider(String name) {
            removeProvider(name);
        }
    }

    @After
    public void end() throws Exception {
        AppHost.stopApp();
        daemon.stop();
    }

    /** With mock locations off the dialog shows: 开启 opens the developer settings, 取消 closes the map. */
    @Test
    public void mockSettingDialog() {
        // Mock locations are set to 0 here, which is the case that shows the dialog.
        ActivityController<MapViewActivity> map = open(daemon, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        click(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        // The settings intent is started from the map activity, so it is read from that activity's
        // shadow rather than the application's.
        Intent settings = shadowOf(map.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, settings.getAction());
        assertEquals("com.android.settings.DevelopmentSettings", settings.getComponent().getClassName());
        assertFalse(map.get().isFinishing());

        // Pausing and resuming while the setting is still 0 must show the dialog again, so the
        // latest dialog is fetched afresh.
        map.pause().resume();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(map.get().isFinishing());
    }

    /** Moving the map shows the panel; 修改位置 mocks its centre every 500 ms until 取消修改; layers toggle. */
    @Test
    public void setLocationMocksTheMapCentre() {
        MapViewActivity map = open(daemon, 1).get();
        AMap amap = ((MapView) map.findViewById(R.id.MapViewMainView)).getMap();
        View panel = map.findViewById(R.id.MapViewActionLayout);
        assertEquals(View.GONE, panel.getVisibility());
        amap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(31.2363, 121.4903)));
        // The panel is polled for up to 3 s after the camera move rather than checked once.
        assertTrue(AppHost.waitFor(() -> panel.getVisibility() == View.VISIBLE, 3000));
        // The centre is read back from the map after the move, so the checks below compare against
        // whatever the map settled on, not the literal coordinates.
        LatLng target = amap.getCameraPosition().target;

        LocationManager lm = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);
        List<Location> fixes = new ArrayList<>();
        // The listener runs on the main looper, so locations land in the list only when that
        // looper is idled.
        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, fixes::add, Looper.getMainLooper());
        TextView set = (TextView) map.findViewById(R.id.MapViewSetLocationText);
        click(set);
        assertEquals("取消修改", set.getText().toString());
        assertEquals(1, amap.getMapScreenMarkers().size());
        AppHost.idle(2);
        // Four locations are expected by now, and the last must equal the map centre to within
        // 1e-9 degrees.
        assertEquals(4, fixes.size());
        assertEquals(target.latitude, fixes.get(3).getLatitude(), 1e-9);
        assertEquals(target.longitude, fixes.get(3).getLongitude(), 1e-9);
        assertEquals(View.VISIBLE, runningMarker());

        click(set);
        assertEquals("修改位置", set.getText().toString());
        assertEquals(0, amap.getMapScreenMarkers().size());
        AppHost.idle(1);
        // After cancel the GPS provider is gone and idling brings no new location, so the count
        // stays at four.
        assertFalse(lm.getAllProviders().contains(LocationManager.GPS_PROVIDER));
        assertEquals(4, fixes.size());
        assertEquals(View.INVISIBLE, runningMarker());

        // The layers button toggles between satellite and normal, so two clicks return to the
        // starting type.
        click(map.findViewById(R.id.MapViewSetLayersBtn));
        assertEquals(AMap.MAP_TYPE_SATELLITE, amap.getMapType());
        click(map.findViewById(R.id.MapViewSetLayersBtn));
        assertEquals(AMap.MAP_TYPE_NORMAL, amap.getMapType());
    }

    int runningMarker() {
        // Builds a fresh row for grid position 5, the item open taps, with no recycled view, so
        // the marker reflects the plugin's current state.
        return grid.getAdapter().getView(5, null, grid).findViewById(R.id.ChildPluginItemRunning).getVisibility();
    }

    static void click(View button) {
        // Idling the main looper runs whatever the click posted before the caller asserts.
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app, taps 修改位置 in the grid and opens the map it starts. */
    static ActivityController<MapViewActivity> open(GameDaemon daemon, int allowMock) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        // A value of 0 leads to the settings dialog and 1 skips it. It is written before the app
        // and the activity start.
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, allowMock);
        AppHost.putGameInFront("com.example.game", "示例游戏", 4242);
        AppHost.startApp();
        daemon.start();
        AppHost.waitFor(() -> AppConfig.serviceRunning, 10000);
        grid = (GridView) AppHost.openMainFrame().findViewById(R.id.MainFrameChildGridView);
        grid.performItemClick(null, 5, 0);
        // Robolectric records a started activity without launching it, so the intent is taken and
        // the activity is built by hand; setup carries it through to resumed.
        Intent intent = AppHost.startedActivity(MapViewActivity.class.getName(), 3000);
        return Robolectric.buildActivity(MapViewActivity.class, intent).setup();
    }
}
