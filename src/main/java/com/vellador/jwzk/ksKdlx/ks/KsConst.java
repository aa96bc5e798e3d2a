/*
 * Holds the state of one exam session as a process-wide singleton shared by the exam pages: the
 * subject list, history id, mode flag, scores and a one-second countdown. timeStart runs a Timer
 * that decrements timeLength and posts a TimeEvent on EventBus each tick. stopTime cancels that
 * timer, zeroes the time and marks the test ended. getSubmitData turns the answered subjects into
 * the payload the answer sheet sends.
 */
package com.vellador.jwzk.ksKdlx.ks;

import com.vellador.jwzk.activity.BaseActivity;
import com.vellador.jwzk.base.BaseEvent;
import com.vellador.jwzk.ksKdlx.bean.KdlxSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class KsConst {

    private static final KsConst instance = new KsConst();
    /**
     * True while no countdown runs or the test is over; it starts true so the first timed entry to
     * the exam page starts the timer.
     */
    private boolean isTestEnd = true;
    private int timeLength;// 试考剩余时间
    private Timer timer;
    public BaseActivity activity;
    public boolean isFormalTest;// 是否模拟真题
    private int score = 0;
    private int onScore = 0;

    public String hid;

    public int total;
    public List<KdlxSubject> list = new ArrayList<>();

    public static KsConst getInstance(){
        return instance;
    }

    private KsConst(){

    }

    /**
     * Skips unanswered subjects, so an untouched paper yields an empty list. Each entry carries
     * subject_id, index and the selected answer ids.
     */
    public List<Map<String,Object>> getSubmitData(){
        List<Map<String,Object>> resultList = new ArrayList<>();
        for (int i=0;i<list.size();i++){
            KdlxSubject subject = list.get(i);
            if (subject.isDone()){
                Map<String,Object> map = new HashMap<>();
                map.put("subject_id",subject.getId());
                map.put("index",subject.getIndexNum());
                map.put("list",subject.getSelectAnswerIds());
                resultList.add(map);
            }
        }
        return resultList;
    }

    public boolean isTestEnd() {
        return isTestEnd;
    }

    public void setTestEnd(boolean testEnd) {
        isTestEnd = testEnd;
    }

    public int getTimeLength() {
        return timeLength;
    }

    public void setTimeLength(int timeLength) {
        this.timeLength = timeLength;
    }

    public void timeStart(){
        isTestEnd = false;
        timer = new Timer();
        // The first tick runs at once, so the displayed time drops by one immediately. Example:
        // timeLength 3 posts 2, 1 and 0, then stops.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timeLength--;
                // At zero the task and the timer are cancelled, but the event carrying 0 is still
                // posted, and that event is what makes the exam page submit.
                if (timeLength == 0){
                    cancel();
                    stopTime();
                }
                EventBus.getDefault().post(new BaseEvent.TimeEvent(timeLength));
            }
        },0,1000);
    }

    public void stopTime(){
        if (timer != null){
            timer.cancel();
        }
        // Zeroed so a later entry to the exam page sees no time left and goes straight to
        // submission.
        timeLength = 0;
        isTestEnd = true;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setOnScore(int onScore) {
        this.onScore = onScore;
    }

    public int getScore() {
        return score;
    }

    public int getOnScore() {
        return onScore;
    }

}
