/*
 * Shows one patient's details from the launching Intent as display-only text: name, ID card,
 * phone, card type and card number. It also sets the sex label from the ID number. setTitle is
 * overridden to set up the title bar. Its back button finishes the screen, and the more button is
 * labelled but hidden.
 */
package com.drarodor.cloud2.activity.personalcenter;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.common.IdCardUtils;

public class UpdateRelaPersonActivity extends BaseActivity {

	private TextView nameText, cardTypeText, cardNumText, phoneText, idCardText,sexText;
	private Button saveButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.update_rela_person);
		// This runs after setContentView because the overridden setTitle looks up title-bar views
		// that exist only once the layout is set.
		this.setTitle("就诊人信息");
		loadRelaPersonInfo();
	}

	private void loadRelaPersonInfo() {
		String username_ = this.getIntent().getStringExtra("username");
		String userIDcard_ = this.getIntent().getStringExtra("useridcard");
		String userphone_ = this.getIntent().getStringExtra("userphone");
		String usercardtype_ = this.getIntent().getStringExtra("usercardtype");
		String usercardnum_ = this.getIntent().getStringExtra("usercardnum");
		nameText = (TextView) this.findViewById(R.id.username);
		idCardText = (TextView) this.findViewById(R.id.tv_idcard);
		phoneText = (TextView) this.findViewById(R.id.tv_phonenumber);
		cardTypeText = (TextView) this.findViewById(R.id.cardstype);
		cardNumText = (TextView) this.findViewById(R.id.cardnumber);
		sexText=(TextView) this.findViewById(R.id.sex);

		nameText.setText(username_);
		idCardText.setText(userIDcard_);
		phoneText.setText(userphone_);
		cardTypeText.setText(usercardtype_);
		cardNumText.setText(usercardnum_);
		
		// A "2" from IdCardUtils.getSex shows 女; any other result shows 男.
		String sex = IdCardUtils.getSex(userIDcard_);// 根据身份证获取性别，2 为女
		if (sex.equals("2")) {
			sexText.setText("女");
		} else {
			sexText.setText("男");
		}

	}

	/**
	 * Replaces the base title handling. It finds the bar views in the current layout, hides the
	 * more button and makes back finish the screen. It must run after setContentView.
	 */
	@Override
	public void setTitle(String title) {
		titleBarText = (TextView) findViewById(R.id.tv_titlebar);
		titleBackButton = (Button) findViewById(R.id.iv_backtitle);
		titleMoreButton = (Button) findViewById(R.id.btn_more);
		titleMoreButton.setText("保存");
		setViewGoneBySynchronization(titleMoreButton);
		titleBarText.setText(title);
		titleBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				UpdateRelaPersonActivity.this.finish();
			}
		});

		titleMoreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

			}
		});

	}
}
