/*
 * Models one practice subject parsed from a server list and filled in later: setAnswerContents
 * adds the reference answer and statistics, and setNoteWithJson adds notes. The user's choices
 * live on the AnswerItem selection flags. setDone grades those flags against each option's
 * correctness, reset clears them, and getSelectAnswerIds collects the chosen IDs.
 */
package com.vellador.jwzk.ksKdlx.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KdlxSubject {

	private String id, question, imgUrl, answerContents, answerImgUrl, successTitle, errorTitle;
	private SubjectType type;
	private int indexNum, subjectCount, doneCount, noteTotal, isDownloadAnswer = 0;
	private double rate;

	private boolean isCollection = false, isDone = false, isSuccess = false;
	private List<AnswerItem> answerList;

	private List<NoteBean> noteList;

	/**
	 * subjectCnt is the length of the whole list, so every subject from one call shares it, while
	 * indexNum comes from the JSON "index" field and not from list position.
	 */
	private KdlxSubject(JSONObject json, int subjectCnt) {
		id = json.optJSONObject("modelSubject").optString("ID");
		int type_int = json.optJSONObject("modelSubject").optInt("CATEGORY");
		// CATEGORY values 1, 2 and 3 pick the other types, and any other value, including a
		// missing key read as 0, leaves singleSelected.
		type = SubjectType.singleSelected;
		if (type_int == 1)
			type = SubjectType.mutableSelected;
		else if (type_int == 2)
			type = SubjectType.panduan;
		else if (type_int == 3)
			type = SubjectType.zhuguan;

		indexNum = json.optInt("index");
		subjectCount = subjectCnt;
		question = json.optJSONObject("modelSubject").optString("TITLE");
		imgUrl = json.optJSONObject("modelSubject").optString("IMG_URL");
		answerList = AnswerItem.jsonToList(json.optJSONArray("lsAnswer"));

		// Starts with an empty note list so the note getters return nothing until setNoteWithJson
		// runs.
		noteList = new ArrayList<>();
		noteTotal = 0;

	}

	public static List<KdlxSubject> jsonListToBeanList(JSONObject json) {
		List<KdlxSubject> list = new ArrayList<>();
		JSONArray list_json = json.optJSONArray("list");
		for (int i = 0; i < list_json.length(); i++) {
			list.add(new KdlxSubject(list_json.optJSONObject(i), list_json.length()));
		}
		return list;
	}

	/**
	 * Expects modelSuccess and modelError objects in the response. If either is absent,
	 * optJSONObject returns null and this call throws NullPointerException.
	 */
	public void setAnswerContents(JSONObject json) {
		isCollection = json.optInt("isCollect", 0) == 1;
		answerContents = json.optString("answer_contents");
		answerImgUrl = json.optString("answer_img_url");
		successTitle = json.optJSONObject("modelSuccess").optString("SORT_TITLE");
		errorTitle = json.optJSONObject("modelError").optString("SORT_TITLE");
		doneCount = json.optInt("totalCount");
		// optDouble yields NaN when "rate" is absent.
		rate = json.optDouble("rate");
	}

	public void setNoteWithJson(JSONObject json) {
		noteList = NoteBean.jsonToList(json.optJSONArray("list"));
		// noteTotal is the number of notes received, not a separate total from the server.
		noteTotal = noteList.size();
	}

	public String getId() {
		return id;
	}

	public boolean isCollection() {
		return isCollection;
	}

	public void setCollection(boolean isCollection) {
		this.isCollection = isCollection;
	}

	public SubjectType getType() {
		return type;
	}

	public int getIndexNum() {
		return indexNum;
	}

	public int getSubjectCount() {
		return subjectCount;
	}

	public String getIndexCountString() {
		return indexNum + "/" + subjectCount;
	}

	public String getQuestion() {
		return question;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getAnswerContents() {
		return answerContents;
	}

	public String getAnswerImgUrl() {
		return answerImgUrl;
	}

	public String getSuccessTitle() {
		return successTitle;
	}

	public String getErrorTitle() {
		return errorTitle;
	}

	public double getRate() {
		return rate;
	}

	public int getDoneCount() {
		return doneCount;
	}

	public void setDone(boolean isDone) {
		this.isDone = isDone;
		// zhuguan subjects are not graded here, so their isSuccess keeps whatever value it had.
		if (isDone && type != SubjectType.zhuguan) {
			boolean _isSuccess = true;
			for (int i = 0; i < answerList.size(); i++) {
				AnswerItem answer = answerList.get(i);
				// An option passes when its selection matches its correctness, and the first
				// mismatch fails the whole subject. For example, if A and C are correct and only A
				// is picked, C is unselected but correct, so the result is false.
				if ((answer.isSelected() && answer.isSuccess()) || (!answer.isSelected() && !answer.isSuccess()))
					continue;
				else {
					_isSuccess = false;
					break;
				}
			}
			isSuccess = _isSuccess;
		}
	}

	public boolean isDone() {
		return isDone;
	}

	public List<AnswerItem> getAnswerList() {
		return answerList;
	}

	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	/**
	 * Clears isDone and every selection but leaves isSuccess unchanged, so a later setDone(true)
	 * regrades the subject.
	 */
	public void reset() {
		isDone = false;
		for (int i = 0; i < answerList.size(); i++) {
			AnswerItem answer = answerList.get(i);
			answer.setSelected(false);
		}
	}

	public int getNoteTotal() {
		return noteTotal;
	}

	public List<NoteBean> getNoteList() {
		return noteList;
	}

	public int getIsDownloadAnswer() {
		return isDownloadAnswer;
	}

	public void setIsDownloadAnswer(int isDownloadAnswer) {
		this.isDownloadAnswer = isDownloadAnswer;
	}

	public List<String> getSelectAnswerIds() {
		List<String> list = new ArrayList<>();
		for (int i = 0; i < answerList.size(); i++) {
			AnswerItem item = answerList.get(i);
			if (item.isSelected())
				list.add(item.getId());
		}
		return list;
	}
}
