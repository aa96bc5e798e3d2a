/*
 * Builds answer options from a server JSON array. Each option holds a correctness flag from the
 * JSON and a local selection flag, which the subject classes set and then compare.
 */
package com.vellador.jwzk.ksKdlx.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnswerItem {
	private String id, itemTitle, sort;
	private boolean isSuccess, isSelected = false;

	private AnswerItem(JSONObject json) {
		id = json.optString("ID");
		sort = json.optString("SORT_TITLE");
		itemTitle = json.optString("CONTENTS");
		// IS_SUCCESS counts as correct only when it equals 1, and a missing key reads as 0, so the
		// option counts as incorrect.
		isSuccess = json.optInt("IS_SUCCESS") == 1;
	}

	static List<AnswerItem> jsonToList(JSONArray list) {
		List<AnswerItem> result = new ArrayList<AnswerItem>();
		for (int i = 0; i < list.length(); i++) {
			result.add(new AnswerItem(list.optJSONObject(i)));
		}
		return result;
	}

	public String getId() {
		return id;
	}

	public String getSort() {
		return sort;
	}

	public String getItemTitle() {
		return itemTitle;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

}
