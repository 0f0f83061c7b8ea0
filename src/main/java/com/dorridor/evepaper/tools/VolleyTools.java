/*
 * Runs two-stage HTTP calls through Volley and hands the outcome to caller callbacks. Each call
 * first fetches Contact.Ip.TIMEURL, reads its "now" field into token, then POSTs to the caller's
 * URL with a token built by HttpUtil.getUrl. getClass parses the reply into one object,
 * getClassList into a filtered list, and getString passes the raw body through; the first two fill
 * one shared Results. The retry counter, token, current request and Results are instance fields,
 * so concurrent calls on one instance share them.
 */
package com.dorridor.evepaper.tools;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyTools<T> {

	/**
	 * Built once per instance; every request below, time lookup and data alike, goes through it.
	 */
	private RequestQueue requestQueue;
	private StringRequest stringRequest;
	private Context context;
	/**
	 * Shared by all three methods: reset to 0 on success or after giving up, raised by one on each
	 * data-request retry.
	 */
	private int count;// 通信失败次数统计
	/**
	 * Overwritten by each time response before it is used.
	 */
	private String token;// 验证token
	private Gson gson;
	/**
	 * One object reused for every reply, so a callback sees fields left by earlier calls unless
	 * this reply overwrote them.
	 */
	private Results<T> results;
	private List<T> list;

	public VolleyTools(Context context) {
		super();
		this.context = context;
		// Every URL is passed through Utils.redirect before HurlStack connects.
		requestQueue = Volley.newRequestQueue(context, new HurlStack(new HurlStack.UrlRewriter() {
			@Override
			public String rewriteUrl(String originalUrl) {
				return Utils.redirect(originalUrl);
			}
		}));
		gson = new Gson();
		results = new Results<T>(context);
		token = "1";
	}

	/**
	 * Delivers one object of class cla, parsed from the JSON value under key, to getClassForHttp.
	 */
	public void getClass(final Context context, final String url, final Map<String, String> appParams,
			final Class<T> cla, final String key, final GetClassForHttp<T> getClassForHttp) {
		// The chosen method applies only to the time request; the data request below is always
		// POST.
		int method = Method.GET;
		if (appParams != null) {
			method = Method.POST;
			Set<String> keys = appParams.keySet();
			for (String string : keys) {
				Log.e("appParams", string + "---------------" + appParams.get(string));
			}
		}
		Log.e("volleytool", "url = " + url);
		// 注意 此处先获得服务器时间
		stringRequest = new StringRequest(method, Contact.Ip.TIMEURL,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.e(context.getClass().getName() + "time", "response = " + response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							// optString yields "" when "now" is missing, and getUrl then leaves
							// url without a token.
							token = jsonObject.optString("now");
							stringRequest = new StringRequest(Method.POST, HttpUtil.getUrl(url, token),
									new Response.Listener<String>() {

										@Override
										public void onResponse(String response) {
											Log.e(context.getClass().getName(), "response = " + response);
											ShowPrompt.showDeBugToast(context, "response = " + response);
											// A successful data reply ends any retry streak, so
											// the next failure again gets five retries.
											count = 0;
											try {
												JSONObject jsonObject = new JSONObject(response);
												int code = jsonObject.optInt("status");
												results.setCode(code);
												// Stored for every status; optString gives "" if key
												// is absent.
												results.setDataStr(jsonObject.optString(key));
												// Only status 0 is parsed; on any other status
												// setData is skipped, so getData still returns
												// whatever an earlier reply stored.
												if (code == 0)

													results.setData(gson.fromJson(jsonObject.optString(key), cla));
												else
													ShowPrompt.showDeBugToast(context.getApplicationContext(),
															results.getMessage() + " && " + url);
												// Called for every status; callers must check
												// getCode before trusting getData.
												getClassForHttp.getClass(results);
											} catch (JSONException e) {
												// A body that is not JSON ends here without calling
												// the callback.
												e.printStackTrace();
											}
										}
									}, new Response.ErrorListener() {
										@Override
										public void onErrorResponse(VolleyError error) {
											error.printStackTrace();
											// Trace: failures at count 0 to 4 each restart the
											// whole chain with a fresh time lookup; a failure at
											// count 5 gives up, so the data request runs at most
											// six times.
											if (count < 5) {
												// The qualifier is required: inside the anonymous
												// listener a bare getClass resolves to the
												// listener's own Object.getClass, which takes no
												// arguments.
												VolleyTools.this.getClass(context, HttpUtil.getUrl(url, ""), appParams,
														cla, key, getClassForHttp);
												count++;
											} else {
												ShowPrompt.showDeBugToast(context, "error = " + error.getMessage());
												results.setCode(-1);
												results.setDataStr("");
												getClassForHttp.getClass(results);
												ShowPrompt.showToast(context, "数据获取失败，请稍后再试");
												count = 0;
											}
										}
									}) {
								@Override
								protected Map<String, String> getParams() throws AuthFailureError {
									// Sent as the form body of the POST; no parameters yields an
									// empty body.
									return appParams == null ? new HashMap<String, String>() : appParams;
								}
							};

							// 20-second initial timeout, one retry inside Volley, backoff
							// multiplier 1.0, before the error listener above runs.
							stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
							requestQueue.add(stringRequest);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed time lookup is not retried: the callback gets code -1 at once.
						ShowPrompt.showDeBugToast(context, "error = " + error.getMessage());
						results.setCode(-1);
						results.setDataStr("");
						getClassForHttp.getClass(results);
						ShowPrompt.showToast(context, "数据获取失败，请稍后再试");
						count = 0;
					}
				});
		// Volley runs the queued request in the background and delivers the listeners above later,
		// so this method returns before any callback.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
		requestQueue.add(stringRequest);
	}

	/**
	 * Like getClass, but parses the value under key with the given Gson type into a list of T.
	 */
	public void getClassList(final String url, final String key, final Type type, final Map<String, String> appParams,
			final GetClassListForHttp<T> getClassListForHttp) {
		int method = Method.GET;
		if (appParams != null) {
			method = Method.POST;
			Set<String> keys = appParams.keySet();
			for (String string : keys) {
				Log.e("appParams", string + "---------------" + appParams.get(string));
			}
		}
		Log.e("volleytool", "url = " + url);
		// 注意 此处先获得服务器时间
		stringRequest = new StringRequest(method, Contact.Ip.TIMEURL,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							Log.e(context.getClass().getName() + "time", "response = " + response);
							JSONObject jsonObject = new JSONObject(response);
							token = jsonObject.optString("now");
							stringRequest = new StringRequest(Method.POST, HttpUtil.getUrl(url, token),
									new Response.Listener<String>() {

										@Override
										public void onResponse(String response) {
											Log.e(context.getClass().getName(), "response = " + response);
											ShowPrompt.showDeBugToast(context, "response = " + response);
											count = 0;
											try {
												JSONObject jsonObject = new JSONObject(response);
												int code = jsonObject.optInt("status");
												results.setCode(code);
												results.setDataStr(jsonObject.optString(key));
												if (code == 0) {
													// Only status 0 is parsed; the null check below
													// turns a null result from Gson into an empty list,
													// so callers never receive null from this path.
													list = gson.fromJson(jsonObject.optString(key), type);
													if (list == null) {
														list = new ArrayList<T>();
													}
												} else {
													ShowPrompt.showDeBugToast(context.getApplicationContext(),
															results.getMessage() + " && " + url);
													// Non-zero status still reaches the callback, with
													// an empty list.
													list = new ArrayList<T>();
												}
												// 去掉空的数据项
												Iterator<T> iterator = list.iterator();
												while (iterator.hasNext()) {
													T t = iterator.next();
													// Removing through the iterator avoids
													// ConcurrentModificationException; entries
													// Utils.isEmpty reports as empty are dropped as well
													// as nulls.
													if (t == null || Utils.isEmpty(t)) {
														iterator.remove();
													}
												}
												// The same list object is also kept in the list
												// field and is replaced by the next reply.
												results.setListData(list);
												getClassListForHttp.getClassList(results);
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}, new Response.ErrorListener() {
										@Override
										public void onErrorResponse(VolleyError error) {
											error.printStackTrace();
											if (count < 5) {
												// No qualifier needed here because the listener has
												// no member named getClassList.
												getClassList(HttpUtil.getUrl(url, ""), key, type, appParams,
														getClassListForHttp);
												count++;
											} else {
												ShowPrompt.showDeBugToast(context, "error = " + error.getMessage());
												results.setCode(-1);
												results.setDataStr("");
												// On final failure callers get code -1 with an empty
												// list rather than null or stale data.
												results.setListData(new ArrayList<T>());
												getClassListForHttp.getClassList(results);
												ShowPrompt.showToast(context, "数据获取失败，请稍后再试");
												count = 0;
											}
										}
									}) {
								@Override
								protected Map<String, String> getParams() throws AuthFailureError {
									return appParams == null ? new HashMap<String, String>() : appParams;
								}
							};
							stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
							requestQueue.add(stringRequest);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ShowPrompt.showDeBugToast(context, "error = " + error.getMessage());
						results.setCode(-1);
						results.setDataStr("");
						// Matches the data-stage failure: code -1, empty string and empty list.
						results.setListData(new ArrayList<T>());
						getClassListForHttp.getClassList(results);
						ShowPrompt.showToast(context, "数据获取失败，请稍后再试");
						count = 0;
					}
				});
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
		requestQueue.add(stringRequest);
	}

	/**
	 * Passes the raw data reply to getStringForHttp with no JSON parsing or status check.
	 */
	public void getString(final String url, final Map<String, String> appParams,
			final GetStringForHttp getStringForHttp) {
		int method = Method.GET;
		if (appParams != null) {
			method = Method.POST;
			Set<String> keys = appParams.keySet();
			for (String string : keys) {
				Log.e("appParams", string + "---------------" + appParams.get(string));
			}
		}
		Log.e("volleytool", "url = " + url);
		// 注意 此处先获得服务器时间
		stringRequest = new StringRequest(method, Contact.Ip.TIMEURL,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							Log.e(context.getClass().getName() + "time", "response = " + response);
							token = jsonObject.optString("now");
							stringRequest = new StringRequest(Method.POST, HttpUtil.getUrl(url, token),
									new Response.Listener<String>() {

										@Override
										public void onResponse(String response) {
											Log.e(context.getClass().getName(), "response = " + response);
											ShowPrompt.showDeBugToast(context, "response = " + response);
											count = 0;
											// Any HTTP success, whatever its content, is handed
											// through unchanged.
											getStringForHttp.getString(response);
										}
									}, new Response.ErrorListener() {
										@Override
										public void onErrorResponse(VolleyError error) {
											error.printStackTrace();
											if (count < 5) {
												getString(HttpUtil.getUrl(url, ""), appParams, getStringForHttp);
												count++;
											} else {
												ShowPrompt.showDeBugToast(context, "error = " + error.getMessage());
												// "" marks failure after retries; it cannot be told
												// apart from a genuinely empty reply.
												getStringForHttp.getString("");
												ShowPrompt.showToast(context, "数据获取失败，请稍后再试");
												count = 0;
											}
										}
									}) {
								@Override
								protected Map<String, String> getParams() throws AuthFailureError {
									return appParams == null ? new HashMap<String, String>() : appParams;
								}
							};
							stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
							requestQueue.add(stringRequest);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ShowPrompt.showDeBugToast(context, "error = " + error.getMessage());
						// A failed time lookup reports "" straight away with no retry.
						getStringForHttp.getString("");
						ShowPrompt.showToast(context, "数据获取失败，请稍后再试");
						count = 0;
					}
				});
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
		requestQueue.add(stringRequest);
	}

	/**
	 * Receives the shared Results after getClass finishes or gives up.
	 */
	public interface GetClassForHttp<T> {
		void getClass(Results<T> results);
	}

	/**
	 * Receives the shared Results, with list data set, after getClassList finishes or gives up.
	 */
	public interface GetClassListForHttp<T> {
		void getClassList(Results<T> results);

	}

	/**
	 * Receives the raw reply text, or "" when the request failed.
	 */
	public interface GetStringForHttp {
		void getString(String results);
	}

}
