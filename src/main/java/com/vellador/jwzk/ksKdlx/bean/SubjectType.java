/*
 * Lists the four subject kinds chosen from CATEGORY and gives each one a fixed Chinese label
 * string.
 */
package com.vellador.jwzk.ksKdlx.bean;

public enum SubjectType {
	singleSelected, mutableSelected, panduan, zhuguan;

	public String getTypeString() {
		String result = "";
		switch (this) {
		case singleSelected:
			result = "单选题";
			break;
		case mutableSelected:
			result = "多选题";
			break;
		case panduan:
			result = "判断题";
			break;
		case zhuguan:
			result = "主观题";
			break;
		default:
			break;
		}
		return result;
	}
}
