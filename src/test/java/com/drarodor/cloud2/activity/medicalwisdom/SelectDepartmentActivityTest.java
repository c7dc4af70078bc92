/*
 * Robolectric tests for the department picker, run against a local HospitalServer whose address
 * and account values are written to preferences before each test. The tests cover fetching
 * department types on first open and saving them to departs<hosId>.dat, and showing a saved file
 * without a request. They also cover tapping a type or a department, the current-hospital row,
 * error toasts, the no-network case, and dropping a reply after the progress dialog is cancelled.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import static com.drarodor.cloud2.ScreenTestSupport.await;
import static com.drarodor.cloud2.ScreenTestSupport.prefs;
import static com.drarodor.cloud2.ScreenTestSupport.start;
import static com.drarodor.cloud2.ScreenTestSupport.startedScreen;
import static com.drarodor.cloud2.ScreenTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.data.DataFileUtils;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.HospitalServer;

@RunWith(RobolectricTestRunner.class)
public class SelectDepartmentActivityTest {
    /**
     * Two types saved under the file's dataList: 外科 with two departments and 其它 with one. org.json
     * accepts the unquoted keys and single quotes.
     */
    private static final String SAVED = "{dataList:[{deptName:'外科',deptlist:[{deptName:'骨科'},{deptName:'普外科'}]},"
            + "{deptName:'其它',deptlist:[{deptName:'体检中心'}]}]}";
    private HospitalServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take any free port, which is read back with port().
        server = new HospitalServer(0);
        // serverUrl points requests at this server, hosId 1001 makes the screen use
        // departs1001.dat, and a non-empty token counts as logged in.
        prefs("serverUrl", "http://localhost:" + server.port() + "/", "sysCode", "S01", "deviceId", "imei-1",
                "token", "tk", "hosId", "1001", "hosName", "市第一医院");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Builds each row afresh with a null convertView and reads its text, so the result reflects
     * the adapter's current data.
     */
    private static List<String> rows(SelectDepartmentActivity activity, int listId) {
        ListView list = activity.findViewById(listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return rows;
    }

    /**
     * A fresh row view carries the adapter's selected state, so this tells whether the type at
     * that position is highlighted.
     */
    private static boolean selected(SelectDepartmentActivity activity, int position) {
        ListView list = activity.findViewById(R.id.list1);
        return list.getAdapter().getView(position, null, list).isSelected();
    }

    @Test
    public void firstOpenFetchesDepartmentsAndSavesThemWithOtherLast() throws Exception {
        SelectDepartmentActivity activity = start(SelectDepartmentActivity.class);
        // The reply comes on a background thread, so the main looper is run until the department
        // list has rows.
        await(() -> !rows(activity, R.id.list2).isEmpty());
        // The request body carries sysCode and hosId from preferences, and the deviceId preference
        // under the appImei key.
        assertEquals("{\"sysCode\":\"S01\",\"hosId\":\"1001\",\"appImei\":\"imei-1\"}",
                server.received.get("100505").toString());
        JSONArray saved = DataFileUtils.readJsonFile("departs1001.dat").getJSONArray("dataList");
        // Index 2 of the three saved types: 其它 is stored last.
        assertEquals("其它", saved.getJSONObject(2).getString("deptName"));
        assertEquals(Arrays.asList("内科", "外科", "其它"), rows(activity, R.id.list1));
        // The first type is selected by default, so list2 shows its departments.
        assertEquals(Arrays.asList("心血管内科", "消化内科"), rows(activity, R.id.list2));
    }

    @Test
    public void savedFileIsShownWithoutRequest() throws Exception {
        // With a saved file present, the screen builds both lists from it; a leaflets file is also
        // present.
        DataFileUtils.writeJsonFile("departs1001.dat", new JSONObject(SAVED));
        DataFileUtils.writeJsonFile(DataFileUtils.LEAFLETS_FILE, new JSONObject("{leaflets:[{bulletinContent:'停诊'}]}"));
        SelectDepartmentActivity activity = start(SelectDepartmentActivity.class);
        assertEquals(Arrays.asList("外科", "其它"), rows(activity, R.id.list1));
        assertTrue(selected(activity, 0));
        assertEquals(Arrays.asList("骨科", "普外科"), rows(activity, R.id.list2));
        // No request reaches the server when the saved file is used.
        assertTrue(server.received.isEmpty());
    }

    @Test
    public void tappingTypeShowsItsDepartments() throws Exception {
        DataFileUtils.writeJsonFile("departs1001.dat", new JSONObject(SAVED));
        SelectDepartmentActivity activity = start(SelectDepartmentActivity.class);
        ((ListView) activity.findViewById(R.id.list1)).performItemClick(null, 1, 1);
        // Tapping position 1 selected 其它 and swapped list2 to its single department.
        assertTrue(selected(activity, 1));
        assertEquals(Arrays.asList("体检中心"), rows(activity, R.id.list2));
    }

    @Test
    public void tappingDepartmentOpensDoctorListOrTitlesItWithoutHospital() throws Exception {
        DataFileUtils.writeJsonFile("departs1001.dat", new JSONObject(SAVED));
        SelectDepartmentActivity activity = start(SelectDepartmentActivity.class);
        ((ListView) activity.findViewById(R.id.list2)).performItemClick(null, 1, 1);
        // Position 1 in list2 is 普外科, which is passed as a JSON string in the DepartData extra.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FirstPageDoctorListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("普外科", new JSONObject(started.getStringExtra("DepartData")).getString("deptName"));

        // An empty hosId makes the screen read departs.dat with no suffix, and a department tap
        // then sets the title instead of opening a screen.
        prefs("hosId", "");
        DataFileUtils.writeJsonFile("departs.dat", new JSONObject(SAVED));
        activity = start(SelectDepartmentActivity.class);
        ((ListView) activity.findViewById(R.id.list2)).performItemClick(null, 1, 1);
        assertEquals("普外科", text(activity, R.id.tv_titlebar));
        assertNull(startedScreen(activity));
    }

    @Test
    public void currentHospitalShowsAndOpensHomepageWhenLoggedIn() {
        // IF_SPEED_DIAL "0" shows the current-hospital row named from hosName; "1" hides it.
        prefs("IF_SPEED_DIAL", "0");
        SelectDepartmentActivity activity = start(SelectDepartmentActivity.class);
        assertEquals("市第一医院", text(activity, R.id.tv_titlebar));
        assertEquals("当前医院：市第一医院", text(activity, R.id.current_hos));
        View currentHos = activity.findViewById(R.id.current_hos_layout);
        assertEquals(View.VISIBLE, currentHos.getVisibility());
        currentHos.performClick();
        assertEquals(HomepageActivityGrid.class.getName(), startedScreen(activity));

        // With an empty token the user counts as logged out, so the click opens nothing.
        prefs("token", "");
        currentHos.performClick();
        assertNull(startedScreen(activity));

        prefs("IF_SPEED_DIAL", "1");
        assertEquals(View.GONE, start(SelectDepartmentActivity.class).findViewById(R.id.current_hos_layout).getVisibility());
    }

    @Test
    public void errorsAndMissingHospitalAreShown() throws Exception {
        // The server answers an unknown hospital with an error that the screen shows as a toast.
        prefs("hosId", "9999");
        start(SelectDepartmentActivity.class);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("未找到该医院", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // Port 1 normally refuses connections, so the request fails and a toast still appears.
        prefs("serverUrl", "http://localhost:1/");
        start(SelectDepartmentActivity.class);
        await(() -> ShadowToast.getTextOfLatestToast() != null);

        // A null value removes hosId, and the title falls back to 选择科室.
        prefs("hosId", null);
        assertEquals("选择科室", text(start(SelectDepartmentActivity.class), R.id.tv_titlebar));
    }

    @Test
    public void noNetworkShowsMessageAndSendsNothing() {
        // Clearing the active network makes the screen toast no_network before any request is
        // sent.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(null);
        SelectDepartmentActivity activity = start(SelectDepartmentActivity.class);
        assertEquals(activity.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertTrue(server.received.isEmpty());
    }

    @Test
    public void cancellingTheProgressDialogDropsTheReply() throws Exception {
        // A socket that accepts but never replies keeps the request pending while the dialog is
        // cancelled.
        try (ServerSocket silent = new ServerSocket(0)) {
            prefs("serverUrl", "http://localhost:" + silent.getLocalPort() + "/");
            start(SelectDepartmentActivity.class);
            // The latest alert dialog shown is the progress dialog, so cancelling it triggers the
            // screen's cancel path.
            ShadowAlertDialog.getLatestAlertDialog().cancel();
            // Runs the cancel listener on the main looper before the connection ends.
            shadowOf(Looper.getMainLooper()).idle();
            // Closing the accepted connection makes the request fail, so an error would be
            // delivered unless the cancel suppresses it.
            silent.accept().close();
        }
        // Gives the request thread time to post its result and then runs it; no toast means the
        // reply was dropped.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
