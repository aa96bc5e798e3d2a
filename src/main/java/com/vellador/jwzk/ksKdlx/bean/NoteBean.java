/*
 * Parses notes from a JSON array in which each element pairs a modelNote object with a modelUser
 * object and an isZan flag. zanCount and isZan have setters, so callers can update them locally
 * without reparsing.
 */
package com.vellador.jwzk.ksKdlx.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoteBean {

	private String id, contents, time, nickname;
	private int zanCount;
	private boolean isZan;

	static List<NoteBean> jsonToList(JSONArray json) {
		List<NoteBean> result = new ArrayList<NoteBean>();
		for (int i = 0; i < json.length(); i++) {
			result.add(new NoteBean(json.optJSONObject(i)));
		}
		return result;
	}

	private NoteBean(JSONObject json) {
		id = json.optJSONObject("modelNote").optString("ID");
		contents = json.optJSONObject("modelNote").optString("CONTENTS");
		zanCount = json.optJSONObject("modelNote").optInt("COUNT_OF_ZAN");
		// Keeps only the text before the first space, and a value with no space, or an empty one,
		// is kept whole.
		time = json.optJSONObject("modelNote").optString("ADD_TIME").split(" ")[0];
		nickname = json.optJSONObject("modelUser").optString("NICK_NAME");
		isZan = json.optInt("isZan") == 1;
	}

	public String getId() {
		return id;
	}

	public String getContents() {
		return contents;
	}

	public String getTime() {
		return time;
	}

	public String getNickname() {
		return nickname;
	}

	public int getZanCount() {
		return zanCount;
	}

	public boolean isZan() {
		return isZan;
	}

	public void setZanCount(int zanCount) {
		this.zanCount = zanCount;
	}

	public void setZan(boolean isZan) {
		this.isZan = isZan;
	}

}
