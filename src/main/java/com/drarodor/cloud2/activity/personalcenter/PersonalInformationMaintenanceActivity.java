/*
 * Lets the user view and edit their name and ID card number. onCreate sends query 100203 for the
 * stored psnId, and the shared requestCallback fills the fields when the reply arrives. Save sends
 * update 100204 with the edited values plus the stored phone, password and psnId. Both requests
 * share one HttpRequester and progress dialog, and the type tag CODE_QUERY_INFO or
 * CODE_UPDATE_INFO tells the callback which reply came back. The gender radios follow the ID
 * number whenever it has 15 or 18 characters. Leaving opens a screen chosen from the fromWhere
 * extra.
 */
package com.drarodor.cloud2.activity.personalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.medicalwisdom.AreamReportActivity;
import com.drarodor.cloud2.activity.medicalwisdom.ConfirmMyOrderActivity;
import com.drarodor.cloud2.activity.medicalwisdom.HomepageActivityGrid;
import com.drarodor.cloud2.activity.multiregion.AreaHomepageActivity;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.IdCardUtils;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ProgressDialogHelper;
import com.drarodor.cloud2.common.RequestCallbacks;
import com.drarodor.cloud2.common.StringUtils;
import com.drarodor.cloud2.data.PreferenceUtils;
import com.drarodor.cloud2.view.LoadingDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息维护
 */
public class PersonalInformationMaintenanceActivity extends BaseActivity
        implements View.OnClickListener {
    EditText trueNameEdit;
    EditText idCardEdit;
    private TextView submitText;
    private LoadingDialog loadingDialog;// 加载
    private RadioGroup genderGroup;
    RadioButton maleRadio, femaleRadio;
    private Button backButton;
    /**
     * Type tags passed with each request and compared in requestCallback.onSuccess; the two values
     * must stay different.
     */
    private final static int CODE_QUERY_INFO = 1;
    private final static int CODE_UPDATE_INFO = 2;
    /**
     * Read from the Intent in onResume, so it stays null until the first resume; goBack uses it to
     * choose the next screen.
     */
    String fromWhere;
    /**
     * Sent unchanged as userType in every update request.
     */
    String userType = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_information_maintenance);

        trueNameEdit = (EditText) findViewById(R.id.tv_truename);
        idCardEdit = (EditText) findViewById(R.id.tv_idcard);
        submitText = (TextView) findViewById(R.id.txt_submit);
        setViewVisiableBySynchronization(submitText);
        submitText.setText("保存");
        genderGroup = (RadioGroup) findViewById(R.id.radioGroup);
        maleRadio = (RadioButton) findViewById(R.id.radioMale);
        femaleRadio = (RadioButton) findViewById(R.id.radioFemale);
        backButton = (Button) findViewById(R.id.iv_backtitle);
        backButton.setOnClickListener(this);
        setViewVisiableBySynchronization(submitText);

        // The watcher is registered before the query starts, so the setText calls in onSuccess
        // also pass through it.
        idCardEdit.addTextChangedListener(new IdCardTextWatcher());
        loadUserInfo();
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only a female choice made by a touch (isPressed) clears the ID field. Checks
                // made in code by the watcher or the query reply don't press the button, so they
                // leave the text alone.
                if (checkedId == R.id.radioFemale && femaleRadio.isPressed()) {
                    idCardEdit.setText("");
                    idCardEdit.setNextFocusDownId(R.id.tv_idcard);
                }
            }
        });
        // Raw field text is passed in; updateUserInfo trims it.
        submitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                updateUserInfo(trueNameEdit.getText().toString(), idCardEdit
                        .getText().toString());

            }
        });
        setTitle("个人信息维护");
        scheduleDelayedInit();
    }

    @Override
    protected void onResume() {
        super.onResume();

        fromWhere = this.getIntent().getStringExtra("fromWhere");
    }

    /**
     * Without a network it shows a message and sends nothing. Otherwise the reply arrives in
     * requestCallback with CODE_QUERY_INFO.
     */
    public void loadUserInfo() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showMessage(getString(R.string.no_network));
            return;
        } else {
            JSONObject reqJson = new JSONObject();
            try {
                reqJson.put("psnId", PreferenceUtils.getString(
                        "psnId", ""));
                // The null default means no sysCode key is put into the request when none is
                // stored, because JSONObject.put with a null value removes the key.
                reqJson.put("sysCode",
                        PreferenceUtils.getString("sysCode",
                                null));
                progressHelper.show(this, "信息查询...", dialogCancelListener);
                requestHelper.request("100203",
                        reqJson.toString(), PreferenceUtils.getString(
                                "token", ""),
                        requestCallback, CODE_QUERY_INFO);
            } catch (JSONException e) {
                alertMyDialog("信息查询失败");
                LogUtils.error("信息查询失败" + e.getMessage());
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_backtitle:
                goBack();
                break;
        }
    }

    /**
     * "area" goes to AreaHomepageActivity, "areamReport" to AreamReportActivity, "singleHos" to
     * HomepageActivityGrid, "myservice" to MyServiceActivity, and any other non-empty value to
     * ConfirmMyOrderActivity. With no fromWhere, a stored idcard leads to UserInfoActivity and no
     * idcard leads to MyServiceActivity. The screen then finishes, so it leaves the back stack.
     */
    public void goBack() {
        Intent intent = new Intent();

        if (StringUtils.isNotEmpty(fromWhere)) {
            if ("area".equals(fromWhere)) {
                intent.setClass(PersonalInformationMaintenanceActivity.this,
                        AreaHomepageActivity.class);
            } else if ("areamReport".equals(fromWhere)) {
                intent.setClass(PersonalInformationMaintenanceActivity.this,
                        AreamReportActivity.class);
            } else if ("singleHos".equals(fromWhere)) {
                intent.setClass(PersonalInformationMaintenanceActivity.this,
                        HomepageActivityGrid.class);
            } else if ("myservice".equals(fromWhere)) {
                intent.setClass(PersonalInformationMaintenanceActivity.this,
                        MyServiceActivity.class);
            } else {
                intent.setClass(PersonalInformationMaintenanceActivity.this,
                        ConfirmMyOrderActivity.class);
            }

        } else {
            if (StringUtils.isNotEmpty(PreferenceUtils.getString(
                    "idcard", ""))) {
                intent.setClass(PersonalInformationMaintenanceActivity.this,
                        UserInfoActivity.class);
            } else {
                intent.setClass(PersonalInformationMaintenanceActivity.this,
                        MyServiceActivity.class);
            }
        }
        startActivity(intent);
        finish();
    }

    private void scheduleDelayedInit() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                timer.cancel();
            }
        }, 100L);
    }

    /**
     * The ID text is trimmed and checked only at 15 or 18 characters. IdCardUtils.getSex returning
     * "2" checks female and any other value checks male. A 17-character entry leaves the radios
     * unchanged.
     */
    class IdCardTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String idCard = s.toString();
            if (StringUtils.isNotEmpty(idCard)) {
                idCard = idCard.trim();
                if (idCard.length() == 18 || idCard.length() == 15) {
                    String sex = IdCardUtils.getSex(idCard);// 根据身份证获取性别
                    // sex: 2：女
                    if (sex.equals("2")) {
                        femaleRadio.setChecked(true);
                    } else {
                        maleRadio.setChecked(true);
                    }
                }
            }
        }
    }

    /** 修改信息 */
    final void updateUserInfo(String name, String identityCard) {

        if (!NetworkUtils.isNetworkAvailable(this)) {
            alertMyDialog(getString(R.string.no_network));
            return;
        } else {
            // The untrimmed input is compared with the stored idcard. If they match, an empty
            // idCard is sent to mean unchanged. Stored X with input "X " does not match, so the
            // trimmed X is sent.
            JSONObject reqJson = new JSONObject();
            try {
                reqJson.put("sysCode",
                        PreferenceUtils.getString("sysCode", ""));
                reqJson.put("phone",
                        PreferenceUtils.getString("phoneNumber",
                                ""));
                reqJson.put("name", name.trim());
                reqJson.put("password",
                        PreferenceUtils.getString("password", ""));
                String idcard = PreferenceUtils.getString(
                        "idcard", "");
                if (identityCard.equals(idcard)) {// 不修改身份证时，身份证节点传空串
                    reqJson.put("idCard", "");
                } else {// 修改了身份证，将修改后的身份证提交
                    reqJson.put("idCard",
                            identityCard.trim());
                }
                reqJson.put("userType", userType);
                reqJson.put("psnId", PreferenceUtils.getString(
                        "psnId", ""));
                // The update reply reaches requestCallback with CODE_UPDATE_INFO; a JSON error
                // shows a dialog instead and nothing is sent.
                progressHelper.show(this, "正在修改中...", dialogCancelListener);
                requestHelper.request("100204",
                        reqJson.toString(),
                        PreferenceUtils.getString("token", ""),
                        requestCallback, CODE_UPDATE_INFO);
            } catch (JSONException e) {
                alertMyDialog("信息查询失败！");
                LogUtils.error("修改失败" + e.getMessage());
            }
        }
    }

    final ProgressDialogHelper progressHelper = new ProgressDialogHelper();
    protected HttpRequester requestHelper = new HttpRequester();
    private final ProgressDialogHelper.DialogCancelListener dialogCancelListener = new ProgressDialogHelper.DialogCancelListener() {

        @Override
        public void cancel() {
            requestHelper.cancel();
        }
    };

    private final RequestCallbacks.HttpCallback requestCallback = new RequestCallbacks.HttpCallback() {

        @Override
        public void onError(String requestCode, int type, int errCode,
                            String errMsg, Object extra) {
            // Both the progress dialog and loadingDialog are closed before the error text is
            // shown, so no spinner stays over the alert.
            progressHelper.dismiss();
            if (null != loadingDialog && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            alertMyDialog(errMsg);
        }

        @Override
        public void onSuccess(String requestCode, int type,
                              JSONObject resDataJson) {
            progressHelper.dismiss();
            if (CODE_QUERY_INFO == type) {
                String truename, idcard;
                truename = JsonUtils.getString(resDataJson, "name");
                idcard = JsonUtils.getString(resDataJson, "idCard");

                // A missing name or idCard becomes "", so the length check below can't fail on
                // null and the fields show empty.
                if (!StringUtils.isNotEmpty(truename)) {
                    truename = "";
                }
                if (!StringUtils.isNotEmpty(idcard)) {
                    idcard = "";
                }
                trueNameEdit.setText(truename);
                idCardEdit.setText(idcard);
                trueNameEdit.setNextFocusDownId(R.id.tv_idcard);

                // A 15- or 18-character ID sets the radios here as well, with "2" meaning female
                // as in the watcher.
                if (idcard.length() == 18 || idcard.length() == 15) {
                    String sex = IdCardUtils.getSex(idcard);// 根据身份证获取性别，2 为女
                    if (sex.equals("2")) {
                        femaleRadio.setChecked(true);
                    } else {
                        maleRadio.setChecked(true);
                    }
                }
                if (loadingDialog != null)
                    loadingDialog.dismiss();

            } else if (CODE_UPDATE_INFO == type) {

                // The typed values stay in the fields and the screen stays open after a successful
                // update.
                alertMyDialog("修改信息成功");
                submitText.setEnabled(true);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

            }
        }
    };

    /**
     * A back press with no repeat cancels any pending request and then runs goBack; result stays
     * false on that branch.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            requestHelper.cancel();
            goBack();

        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
