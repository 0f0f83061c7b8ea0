/*
 * Lets the user type feedback and posts it with the current user id to the server. Text that is
 * empty after trimming is rejected with a toast. Any response then thanks the user and closes the
 * screen.
 */
package com.dorridor.evepaper.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dorridor.evepaper.R;
import com.dorridor.evepaper.base.EvePaperApplication;
import com.dorridor.evepaper.base.EvePaperBaseActivity;
import com.dorridor.evepaper.tools.ShowPrompt;
import com.dorridor.evepaper.tools.VolleyTools;

import java.util.HashMap;
import java.util.Map;

public class FeedBackActivity extends EvePaperBaseActivity {
	private EditText edittext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.feedbackactivity);
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void initMember() {

	}
	@Override
	protected void initView() {
		edittext = (EditText) findViewById(R.id.feedbackcontent);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initClick() {
		findViewById(R.id.post).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.post:
			// Trimming means input made only of spaces counts as empty and is not sent.
			if(!TextUtils.isEmpty(edittext.getText().toString().trim())){
				sendFeedBack();
			}else{
				ShowPrompt.showToast(this, "请输入正确的反馈内容...");
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 发送反馈
	 */
	private void sendFeedBack(){
		String url = "http://203.0.113.10:8012/evening_paper/index.php/post/feedback";
		Map<String ,String> appParams = new HashMap<String, String>();
		appParams.put("user_id", EvePaperApplication.getCurrentUserId());
		// The trimmed text is sent, so leading and trailing whitespace never reaches the server.
		appParams.put("feedback_text", edittext.getText().toString().trim());
		VolleyTools<String> volleyTools = new VolleyTools<String>(this);
		volleyTools.getString(url, appParams, new VolleyTools.GetStringForHttp() {
			@Override
			public void getString(String s) {
				// The response body is not inspected, so any reply passed to this callback is
				// treated as success and closes the screen.
				ShowPrompt.showToast(FeedBackActivity.this, "谢谢您的反馈,我们一定会认真阅读!");
				finish();
			}
		});
	}
}
