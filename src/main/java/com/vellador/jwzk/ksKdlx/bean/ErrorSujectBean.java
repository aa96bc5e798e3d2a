/*
 * Turns the "list" array of a server JSON object into summary rows, each with a title, a count and
 * an id string.
 */
package com.vellador.jwzk.ksKdlx.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ErrorSujectBean {

	private String title, ids;
	private int count;

	public static List<ErrorSujectBean> jsonToList(JSONObject json) {
		List<ErrorSujectBean> list = new ArrayList<>();
		for (int i = 0; i < json.optJSONArray("list").length(); i++) {
			ErrorSujectBean bean = new ErrorSujectBean(json.optJSONArray("list").optJSONObject(i));
			list.add(bean);
		}
		return list;
	}

	private ErrorSujectBean(JSONObject json) {
		title = json.optString("title");
		count = json.optInt("count");
		ids = json.optString("id");
	}

	public String getIds() {
		return ids;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Appends the counter character to the count, so a count of 5 gives "5道".
	 */
	public String getCountStr() {
		return count + "道";
	}
}
