/*
 * First step of password recovery: the user enters a phone number, and if it has exactly 11
 * characters the screen opens ForgetPasswordSetPwdActivity with that number and a title. It reuses
 * the bind-phone layout and recolours the next button by whether the field is empty. The screen is
 * added to LoginActivity's record list.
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

import com.dorridor.evepaper.R;
import com.dorridor.evepaper.base.EvePaperBaseActivity;
import com.dorridor.evepaper.tools.ShowPrompt;
import com.dorridor.evepaper.view.MyTextView;

public class ForgetPasswordActivity extends EvePaperBaseActivity {
	private MyTextView title,next;
	private EditText edittext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//加入页面队列
		LoginActivity.recordActivityList.add(this);
		// Reuses the layout of the bind-phone first step, which provides the edittext, next and
		// title views used below.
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
				// Only an empty field counts; any text, however short, gives the brighter
				// background, which does not mean the number is valid.
				if(s.length()==0){
					//背景变红色
					next.setBackground(getResources().getDrawable(R.drawable.bindphonenumbernextredblack));
				}else{
					//背景变大红色
					next.setBackground(getResources().getDrawable(R.drawable.bindphonenumbernextred));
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
			if(!TextUtils.isEmpty(edittext.getText().toString())){
				// Only the length is checked: a 10-character entry is rejected, while any 11
				// characters pass and are forwarded as the phone number.
				if(edittext.getText().toString().length() != 11){
					ShowPrompt.showToast(this, "请输入正确的手机号");
				}else{
					//跳转到找回密码修改密码页面
					Intent intent = new Intent(this, ForgetPasswordSetPwdActivity.class);
					intent.putExtra("phoneNumber", edittext.getText().toString());
					intent.putExtra("title", "找回密码");
					startActivity(intent);
				}
			}else{
				ShowPrompt.showToast(this, "请填写手机号");
			}
			break;

		// Clicks other than next are left to the base class handler.
		default:
			super.onClick(v);
			break;
		}
	}

}
