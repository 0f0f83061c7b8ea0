/*
 * Binds a question's replies to list rows and runs three server actions per row: praising or
 * unpraising a reply, accepting one as the best answer, and deleting the user's own reply. The
 * mode number isBest comes from the constructor or setBest, and it decides per row whether the
 * accept icon or the delete label appears. The accept click also changes isBest while its request
 * runs. Each action posts a parameter map through VolleyTools, then its callback updates the reply
 * object in place and calls notifyDataSetChanged so rows are rebound from the changed data. A
 * successful accept is reported through OnAccectSuccessListener, and a successful delete through
 * the owning activity's replyDelete.
 */
package com.dorridor.evepaper.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.dorridor.evepaper.R;
import com.dorridor.evepaper.activity.LoginActivity;
import com.dorridor.evepaper.activity.QuestionMessageActicity;
import com.dorridor.evepaper.base.EvePaperApplication;
import com.dorridor.evepaper.model.QuestionReplys;
import com.dorridor.evepaper.tools.DisplayImageOptionsUtils;
import com.dorridor.evepaper.tools.Results;
import com.dorridor.evepaper.tools.ShowPrompt;
import com.dorridor.evepaper.tools.VolleyTools;
import com.dorridor.evepaper.view.MyTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionMessageAdapter extends BaseAdapter {
	private List<QuestionReplys> list;
	private Context context;
	private Activity activity;
	/**
	 * Row mode: -2 shows an accept icon on every row; -3 or any other value shows the best mark
	 * only on the reply flagged is_best_answer; -4 hides the accept icon and shows delete on the
	 * current user's replies.
	 */
	private int isBest;
	private String questionId;
	/**
	 * Holds the row most recently bound; getView reassigns it on each call before using it.
	 */
	private ViewHolder viewHolder;

	public QuestionMessageAdapter(Context context, Activity activity,
			List<QuestionReplys> list, int isBest, String questionId) {
		this.context = context;
		this.activity = activity;
		// A null list becomes an empty one, so getCount returns 0 instead of failing.
		this.list = list == null ? new ArrayList<QuestionReplys>() : list;
		this.isBest = isBest;
		this.questionId = questionId;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order rather than the reply.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final QuestionReplys data = (QuestionReplys) this.getItem(position);
		// New rows inflate the layout and keep their child views in a ViewHolder tag; recycled
		// rows reuse that tag, so findViewById runs once per row view.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.questionreplysitem,
					null);
			viewHolder.head = (ImageView) convertView.findViewById(R.id.head);
			viewHolder.name = (MyTextView) convertView.findViewById(R.id.name);
			viewHolder.delete = (MyTextView) convertView
					.findViewById(R.id.delete);
			viewHolder.goodnum = (MyTextView) convertView
					.findViewById(R.id.goodnum);
			viewHolder.goodimage = (ImageView) convertView
					.findViewById(R.id.goodimage);
			viewHolder.content = (MyTextView) convertView
					.findViewById(R.id.content);
			viewHolder.time = (MyTextView) convertView.findViewById(R.id.time);
			viewHolder.accept = (ImageView) convertView
					.findViewById(R.id.accept);
			viewHolder.goodlayout = (LinearLayout) convertView
					.findViewById(R.id.goodlayout);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView
					.getTag();
		}
		DisplayImageOptionsUtils.getInstance().displayImage(data.answer_headpic,
				viewHolder.head,
				EvePaperApplication.getRoundOptions());
		// Delete is hidden first on every bind because a recycled row may still show it from an
		// earlier reply; only mode -4 turns it back on below.
		viewHolder.delete.setVisibility(View.GONE);
		viewHolder.name.setText(data.answer_nickname);
		viewHolder.content.setText(data.answer_text);
		viewHolder.time.setText(data.answer_datetime);
		viewHolder.goodnum.setText(data.praise_count);
		if (data.is_praise) {
			viewHolder.goodimage.setImageResource(R.drawable.good);
		} else {
			viewHolder.goodimage.setImageResource(R.drawable.nogood);
		}
		Log.e("adapter", "isBest = " + isBest);
		if (isBest == -2) {
			viewHolder.accept.setVisibility(View.VISIBLE);
			viewHolder.accept.setImageResource(R.drawable.accept);
		} else if (data.is_best_answer) {
			viewHolder.accept.setVisibility(View.VISIBLE);
			viewHolder.accept.setImageResource(R.drawable.best);
		} else {
			viewHolder.accept.setVisibility(View.GONE);
		}

		// This check runs after the block above and overrides its accept choice, so in mode -4
		// even the best answer shows no mark.
		if (isBest == -4) {
			viewHolder.accept.setVisibility(View.GONE);
			if (data.answer_user_id.equals(EvePaperApplication.getCurrentUserId())) {
				viewHolder.delete.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * 点赞
		 */
		viewHolder.goodlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!EvePaperApplication.isLoginStatus()) {
					ShowPrompt.showToast(context, "请先登录");
					Intent intent = new Intent(context,
							LoginActivity.class);
					// FLAG_ACTIVITY_NEW_TASK lets the login screen start from a context that is
					// not an Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} else if (!EvePaperApplication.isEffect()) {
					ShowPrompt.showToast(context, "此用户不存在");
				} else {
					// is_Readly keeps praise requests from overlapping: it is cleared before
					// sending and set again in the callback, so a second tap while a request is
					// pending only shows a toast.
					if (!data.is_Readly) {
						ShowPrompt.showToast(context, "您的操作太频繁了");
					} else {
					data.is_Readly = false;
					Map<String, String> params = new HashMap<String, String>();
					params.put("answer_id", data.answer_id);
					params.put("user_id", EvePaperApplication.getCurrentUserId());
					params.put("question_id", questionId);
					String url = "http://203.0.113.10:8012/evening_paper/index.php/put/parise_question_answer";
					VolleyTools<JsonObject> volleyTools = new VolleyTools<JsonObject>(
							context);
					volleyTools.getClass(context, url, params,
							JsonObject.class, "results",
							new VolleyTools.GetClassForHttp<JsonObject>() {

								@Override
								public void getClass(
										Results<JsonObject> results) {
									if (results.getCode() == 0) {
										try {
											JSONObject jsonObject = new JSONObject(
													results.getData()
															.toString());
											if (jsonObject.optString(
													"praise_status").equals(
													"success_add_praise")) {
												ShowPrompt.showToast(context,
														"点赞成功");
												data.is_Readly = true;
												data.is_praise = true;
												// The count is held as a string, so it is parsed,
												// adjusted and written back; for example, "5"
												// becomes "6" on add and "4" on cancel.
												data.praise_count = String
														.valueOf(Integer
																.valueOf(data.praise_count)
																+ 1);
												notifyDataSetChanged();
											} else if (jsonObject
													.optString("praise_status")
													.equals("success_cancel_praise")) {
												ShowPrompt.showToast(context,
														"取消点赞成功");
												data.is_Readly = true;
												data.is_praise = false;
												data.praise_count = String
														.valueOf(Integer
																.valueOf(data.praise_count) - 1);
												notifyDataSetChanged();
											}
										} catch (JSONException e) {
											data.is_Readly = true;
											e.printStackTrace();
										}
									} else {
										// On a non-zero result code the guard is released and the
										// row is rebound with its unchanged praise state.
										data.is_Readly = true;
										notifyDataSetChanged();
									}
								}
							});
				    }
				}
			}
		});

		viewHolder.accept.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isBest != -2) {
					ShowPrompt.showToast(context, "不能重复采纳");
				} else {
					// Setting -3 before sending removes the accept buttons from every row and
					// blocks a second accept while the request runs; a failed one sets -2 again.
					isBest = -3;
					notifyDataSetChanged();
					Map<String, String> params = new HashMap<String, String>();
					params.put("question_id", questionId);
					params.put("answer_id", data.answer_id);
					params.put("answer_user_id", data.answer_user_id);
					params.put("user_id", EvePaperApplication.getCurrentUserId());
					String url = "http://203.0.113.10:8012/evening_paper/index.php/put/best_answer";
					VolleyTools<Boolean> volleyTools = new VolleyTools<Boolean>(
							context);
					volleyTools.getClass(context, url, params, Boolean.class,
							"results", new VolleyTools.GetClassForHttp<Boolean>() {

								@Override
								public void getClass(Results<Boolean> results) {
									// On success isBest stays -3, so no row offers accept again
									// and later taps reach the toast above; a false result or a
									// non-zero code restores -2 so the user can try again.
									if (results.getCode() == 0) {
										if (results.getData()) {
											data.is_best_answer = true;
											ShowPrompt.showToast(context,
													"采纳成功");
											// The listener is optional; when it is unset, nothing
											// outside this adapter hears of the accept.
											if (onAccectSuccessLinstener != null) {
												onAccectSuccessLinstener
														.onAccectSuccess();
											}
										} else {
											data.is_best_answer = false;
											isBest = -2;
											ShowPrompt.showToast(context,
													"采纳失败");
										}
										notifyDataSetChanged();
									} else {
										isBest = -2;
										notifyDataSetChanged();
									}
								}
							});
				}
			}
		});

		viewHolder.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Delete makes no change to the list here: on a true result it hands the reply to
				// the activity's replyDelete, and on a non-zero code it does nothing.
				String url = "http://203.0.113.10:8012/evening_paper/index.php/del/delete_question_answer";
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", EvePaperApplication.getCurrentUserId());
				params.put("question_id", questionId);
				params.put("question_answer_id", data.answer_id);
				VolleyTools<Boolean> volleyTools = new VolleyTools<Boolean>(
						context);
				volleyTools.getClass(context, url, params, Boolean.class,
						"results", new VolleyTools.GetClassForHttp<Boolean>() {

							@Override
							public void getClass(Results<Boolean> results) {
								if (results.getCode() == 0) {
									if (results.getData()) {
										ShowPrompt.showToast(context, "答案删除成功");
										((QuestionMessageActicity) activity).replyDelete(data);
									} else {
										ShowPrompt.showToast(context, "答案删除失败，可能已被采纳或问题不存在");
									}
								}
							}
						});
			}
		});
		return convertView;
	}

	/**
	 * Callback to the owner after the server confirms an accept.
	 */
	public interface OnAccectSuccessListener {
		void onAccectSuccess();
	}

	/**
	 * Cache of one row's child views, stored as that row view's tag.
	 */
	private class ViewHolder {
		private ImageView head, goodimage, accept;
		private MyTextView name, delete, goodnum, content, time;
		private LinearLayout goodlayout;
	}

	/**
	 * Changes the row mode without rebinding; the caller must call notifyDataSetChanged for
	 * visible rows to pick it up.
	 */
	public void setBest(int isBest) {
		this.isBest = isBest;
	}

	private OnAccectSuccessListener onAccectSuccessLinstener;

	public void setOnAccectSuccessListener(OnAccectSuccessListener listener) {
		this.onAccectSuccessLinstener = listener;
	}

}
