/*
 * Carries one server reply to callbacks: a status code, one parsed object or a list of them, and
 * the raw string found under the requested key.
 */
package com.dorridor.evepaper.tools;

import android.content.Context;

import com.dorridor.evepaper.R;

import java.util.List;

public class Results<T> {
	private int code;
	private T t;
	private List<T> list;
	private Context context;
	/**
	 * Starts as "" rather than null, so readers can use it before any reply arrives.
	 */
	private String dataStr;

	public Results(Context context) {
		super();
		this.context = context;
		dataStr = "";
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		// code is used directly as an array index, so it must lie between 0 and the errormsg
		// length minus one.
		String[] errorMsg = context.getResources().getStringArray(R.array.errormsg);
		return errorMsg[code];
	}

	public T getData() {
		return t;
	}

	public void setData(T t) {
		this.t = t;
	}

	public void setListData(List<T> list) {
		this.list = list;
	}

	public List<T> getListData() {
		return list;
	}

	public String getDataStr() {
		return dataStr;
	}

	public void setDataStr(String dataStr) {
		this.dataStr = dataStr;
	}
}
