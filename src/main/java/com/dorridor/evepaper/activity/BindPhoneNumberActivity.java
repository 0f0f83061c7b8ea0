/*
 * Collects a phone number to bind, asks the server whether it is already bound, and if not
 * forwards it to BindPhoneNumberSetPwdActivity. The Next button's background follows whether the
 * field is empty. Pressing Next runs its checks in order: the field must not be empty, it must
 * have exactly 11 characters, and then the server is queried.
 */
package com.dorridor.evepaper.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.dorridor.evepaper.R;
import com.dorridor.evepaper.base.EvePaperBaseActivity;
import com.dorridor.evepaper.tools.Results;
import com.dorridor.evepaper.tools.ShowPrompt;
import com.dorridor.evepaper.tools.VolleyTools;
import com.dorridor.evepaper.view.MyTextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneNumberActivity extends EvePaperBaseActivity {
	private MyTextView title;
	private MyTextView next;
	private EditText edittext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registered in a static list held by PersonalDataActivity; nothing in this class removes
		// it again.
		PersonalDataActivity.recordActivityList.add(this);
		setContentView(R.layout.bindphonenumberactivity);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initMember() {

	}

	@Override
	protected void initView() {
		edittext = (EditText) findViewById(R.id.edittext);
		next = (MyTextView) findViewById(R.id.next);
		title = (MyTextView) findViewById(R.id.title);
	}

	@Override
	protected void initData() {
		// The screen title comes from the launching intent's title extra.
		title.setText(getIntent().getStringExtra("title"));
	}

	@Override
	protected void initClick() {
		next.setOnClickListener(this);
		edittext.addTextChangedListener(new TextWatcher() {

			@SuppressLint("NewApi")
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only the transitions are handled: length 0 sets the redblack drawable and length
				// 1 the red one. Pasting several characters into an empty field therefore leaves
				// the background unchanged.
				if (s.length() == 0) {
					next.setBackground(getResources().getDrawable(
							R.drawable.bindphonenumbernextredblack));
				} else if (s.length() == 1) {
					next.setBackground(getResources().getDrawable(
							R.drawable.bindphonenumbernextred));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next:
			if (!TextUtils.isEmpty(edittext.getText().toString())) {
				// Only the length is checked, so any 11 characters go on to the server query.
				if (edittext.getText().toString().length() != 11) {
					ShowPrompt.showToast(this, "请输入正确的手机号");
				} else {
					String url = "http://203.0.113.10:8012/evening_paper/index.php/get/is_phone_already_bind";
					Map<String, String> params = new HashMap<>();
					params.put("phone_number", edittext.getText().toString());
					VolleyTools<JsonObject> volleyTools = new VolleyTools<>(
							this);
					volleyTools.getClass(this, url, params, JsonObject.class,
							"results", new VolleyTools.GetClassForHttp<JsonObject>() {

								@Override
								public void getClass(Results<JsonObject> results) {
									// Only code 0 is handled; any other code ends the request
									// without a message to the user.
									if (results.getCode() == 0) {
										try {
											JSONObject jsonObject = new JSONObject(
													results.getDataStr());
											boolean statue = jsonObject
													.optBoolean("is_bind");
											if (statue) {
												ShowPrompt.showToast(
														BindPhoneNumberActivity.this,
														"此号码已被绑定");
											} else {
												Intent intent = new Intent(
														BindPhoneNumberActivity.this,
														BindPhoneNumberSetPwdActivity.class);
												// The number is read again from the field when the
												// reply arrives, so any edit made while waiting is
												// what gets forwarded.
												intent.putExtra("phoneNumber",
														edittext.getText()
																.toString());
												intent.putExtra("title",
														"绑定手机号");
												startActivity(intent);
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}
							});
				}
			} else {
				ShowPrompt.showToast(this, "请填写手机号");
			}
			break;
		default:
			// Clicks on other views fall back to the base class handling.
			super.onClick(v);
			break;
		}
	}
}
