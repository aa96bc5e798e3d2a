/*
 * Models one exam subject, either rebuilt from a history record or created as a placeholder
 * holding only a position and a total. The JSON constructor restores the earlier outcome: a
 * nonzero RESULT marks the subject done, and the stored ANSWERS reselect the matching options.
 * setDone can later regrade from the current selections.
 */
package com.vellador.jwzk.ksKdlx.bean;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KsSubject {
    private String id, question, answerContents, mshId;
    private SubjectType type;
    private int sortId, totalCount, downLoadStatus = 0;
    private List<AnswerItem> answerList;

    private boolean isDone = false, isSuccess = false;

    private KsSubject() {
    }

    /**
     * In this placeholder, type, question and answerList stay null, so only the position getters
     * return meaningful values.
     */
    public KsSubject(int sortId, int totalCount) {
        this.sortId = sortId;
        this.totalCount = totalCount;
    }

    public KsSubject(JSONObject json) {
        sortId = json.optJSONObject("modelSubjectHistory").optInt("SORT_ID");
        totalCount = json.optInt("totalCount");
        mshId = json.optJSONObject("modelSubjectHistory").optString("ID");
        // Subjects built from JSON get downLoadStatus 2, while placeholders keep 0; any other
        // value arrives only through setDownLoadStatus.
        downLoadStatus = 2;
        id = json.optJSONObject("modelSubject").optString("ID");
        int type_int = json.optJSONObject("modelSubject").optInt("CATEGORY");

        type = SubjectType.singleSelected;
        if (type_int == 1) {
            type = SubjectType.mutableSelected;
        } else if (type_int == 2) {
            type = SubjectType.panduan;
        } else if (type_int == 3)
            type = SubjectType.zhuguan;

        question = json.optJSONObject("modelSubject").optString("TITLE");
        answerContents = json.optJSONObject("modelSubject").optString("ANSWER_CONTENTS");
        answerList = AnswerItem.jsonToList(json.optJSONArray("listAnswer"));
        // RESULT 0 leaves the subject not done, 1 marks it done and correct, and any other nonzero
        // value marks it done and wrong.
        int result = json.optJSONObject("modelSubjectHistory").optInt("RESULT");
        if (result!=0) {
            isDone = true;
            isSuccess = (result == 1);
            if (type != SubjectType.zhuguan) {
                try {
                    // ANSWERS is a string that holds a JSON array of option IDs, so it is parsed a
                    // second time; for example, ["7","9"] selects the options whose IDs are 7 and
                    // 9. If the string is not a valid array, the exception is printed and no
                    // option is selected.
                    JSONArray answers = new JSONArray(json.optJSONObject("modelSubjectHistory").optString("ANSWERS"));
                    for (int i = 0; i < answers.length(); i++) {
                        // Every stored ID is checked against every option, and setting a selection
                        // twice has no further effect.
                        for (AnswerItem item : answerList) {
                            if (item.getId().equals(answers.optString(i))) {
                                item.setSelected(true);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }


    public int getSortId() {
        return sortId;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public String getIndexCountString() {
        return sortId + "/" + totalCount;
    }

    public int getDownLoadStatus() {
        return downLoadStatus;
    }

    public void setDownLoadStatus(int downLoadStatus) {
        this.downLoadStatus = downLoadStatus;
    }

    public String getMshId() {
        return mshId;
    }

    public String getId() {
        return id;
    }

    public SubjectType getType() {
        return type;
    }

    public String getQuestion() {
        return question;
    }

    public List<AnswerItem> getAnswerList() {
        return answerList;
    }

    public String getAnswerContents() {
        return answerContents;
    }

    public boolean isDone() {
        return isDone;
    }

    public void setDone(boolean isDone) {
        this.isDone = isDone;
        // Grades like KdlxSubject.setDone: every option's selection must equal its correctness,
        // and zhuguan subjects keep the isSuccess restored from history.
        if (isDone && type != SubjectType.zhuguan) {
            boolean _isSuccess = true;
            for (int i = 0; i < answerList.size(); i++) {
                AnswerItem answer = answerList.get(i);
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

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }
}
