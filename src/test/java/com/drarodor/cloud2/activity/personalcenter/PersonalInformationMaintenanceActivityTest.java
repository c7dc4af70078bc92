/*
 * Robolectric tests for the personal-information screen, run against a local HospitalServer. They
 * cover loading the name and ID card, deriving gender from a typed ID number, saving edits with
 * their error dialogs, and where the back action leads.
 */
package com.drarodor.cloud2.activity.personalcenter;

import static com.drarodor.cloud2.ScreenTestSupport.await;
import static com.drarodor.cloud2.ScreenTestSupport.prefs;
import static com.drarodor.cloud2.ScreenTestSupport.start;
import static com.drarodor.cloud2.ScreenTestSupport.startedScreen;
import static com.drarodor.cloud2.ScreenTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.multiregion.AreaHomepageActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.HospitalServer;

@RunWith(RobolectricTestRunner.class)
public class PersonalInformationMaintenanceActivityTest {
    /**
     * Digit 17 is 3, which is odd, so IdCardUtils.getSex gives "1" (male).
     */
    private static final String MALE_ID = "110101199003071234";
    /**
     * Digit 17 is 4, which is even, so getSex gives "2" (female).
     */
    private static final String FEMALE_ID = "110101199205151248";
    private HospitalServer server;

    @Before
    public void startServer() throws Exception {
        server = new HospitalServer(0);
        // The server is expected to answer psnId P002 with 李丽 and P001 with 张三; the phone and
        // password preferences are sent back when saving.
        prefs("serverUrl", "http://localhost:" + server.port() + "/", "psnId", "P002", "sysCode", "S01",
                "token", "tk", "phoneNumber", "13800000000", "password", "secret", "idcard", FEMALE_ID);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The profile arrives asynchronously, so the helper waits until the name field shows the
     * expected name.
     */
    private static PersonalInformationMaintenanceActivity openLoaded(String name) throws Exception {
        PersonalInformationMaintenanceActivity activity = start(PersonalInformationMaintenanceActivity.class);
        await(() -> text(activity, R.id.tv_truename).equals(name));
        return activity;
    }

    /**
     * Null when no alert dialog has been shown.
     */
    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void loadsNameAndIdCardWithGender() throws Exception {
        PersonalInformationMaintenanceActivity activity = openLoaded("李丽");
        // Load request 100203 sends only psnId and sysCode.
        assertEquals("{\"psnId\":\"P002\",\"sysCode\":\"S01\"}", server.received.get("100203").toString());
        assertEquals(FEMALE_ID, text(activity, R.id.tv_idcard));
        // The loaded ID card's gender digit is even, so the female button is checked.
        assertTrue(((RadioButton) activity.findViewById(R.id.radioFemale)).isChecked());
        assertEquals("个人信息维护", text(activity, R.id.tv_titlebar));
        assertEquals("保存", text(activity, R.id.txt_submit));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_submit).getVisibility());
    }

    @Test
    public void typedIdCardSetsGenderAndChoosingFemaleClearsIt() throws Exception {
        prefs("psnId", "P001");
        PersonalInformationMaintenanceActivity activity = openLoaded("张三");
        EditText idCard = activity.findViewById(R.id.tv_idcard);
        RadioButton female = activity.findViewById(R.id.radioFemale);
        // Entering an ID number updates the gender buttons and leaves the text unchanged.
        idCard.setText(FEMALE_ID);
        assertTrue(female.isChecked());
        assertEquals(FEMALE_ID, idCard.getText().toString());
        idCard.setText(MALE_ID);
        assertTrue(((RadioButton) activity.findViewById(R.id.radioMale)).isChecked());

        // The button is marked pressed before the click, as a user tap would be; choosing female
        // that way clears the ID field.
        female.setPressed(true);
        female.performClick();
        assertEquals("", idCard.getText().toString());
    }

    @Test
    public void savingSendsChangesAndShowsTheOutcome() throws Exception {
        PersonalInformationMaintenanceActivity activity = openLoaded("李丽");
        ((EditText) activity.findViewById(R.id.tv_truename)).setText(" 王芳 ");
        // The name was entered with spaces around it, and the save request carries it trimmed.
        activity.findViewById(R.id.txt_submit).performClick();
        await(() -> "修改信息成功".equals(dialogMessage()));
        JSONObject sent = server.received.get("100204");
        // The body takes phone, password and psnId from preferences, sends idCard as empty and
        // userType as "1".
        assertEquals("{\"sysCode\":\"S01\",\"phone\":\"13800000000\",\"name\":\"王芳\",\"password\":\"secret\","
                + "\"idCard\":\"\",\"userType\":\"1\",\"psnId\":\"P002\"}", sent.toString());

        // Reopening shows 王芳, so the server kept the saved name.
        activity = openLoaded("王芳");
        ((EditText) activity.findViewById(R.id.tv_truename)).setText("");
        activity.findViewById(R.id.txt_submit).performClick();
        // An empty name is refused with a dialog.
        await(() -> "姓名不能为空".equals(dialogMessage()));

        // With no network the dialog appears at once, without waiting for a reply.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(null);
        activity.findViewById(R.id.txt_submit).performClick();
        assertEquals(activity.getString(R.string.no_network), dialogMessage());
    }

    @Test
    public void backOpensTheScreenNamedByFromWhere() {
        // fromWhere "area" sends the back button to AreaHomepageActivity.
        PersonalInformationMaintenanceActivity activity = start(PersonalInformationMaintenanceActivity.class,
                "fromWhere", "area");
        activity.findViewById(R.id.iv_backtitle).performClick();
        assertEquals(AreaHomepageActivity.class.getName(), startedScreen(activity));
        assertTrue(activity.isFinishing());

        // Without fromWhere and with an empty idcard preference, the back key leads to
        // MyServiceActivity.
        prefs("idcard", "");
        activity = start(PersonalInformationMaintenanceActivity.class);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MyServiceActivity.class.getName(), startedScreen(activity));
        assertTrue(activity.isFinishing());
    }
}
