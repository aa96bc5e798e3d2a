/*
 * Groups the event types posted on EventBus. Each is a plain holder, and subscribers tell events
 * apart by class, so the empty ones carry meaning by their type alone.
 */
package com.vellador.jwzk.base;

import org.json.JSONObject;

/**
 * The events the screens send each other over EventBus.
 */
public class BaseEvent {

    public static class InitSuccess {
    }

    /**
     * WXPayEntryActivity posts this with true only when the pay response's errCode is ERR_OK.
     */
    public static class PayReuslt {
        private boolean result;

        public PayReuslt(boolean result) {
            this.result = result;
        }

        public boolean isResult() {
            return result;
        }
    }

    public static class HomePageShowLayout {
    }

    /**
     * MainGetPPartial and PartialSelectedChange both wrap a JSONObject. The class posted, not the
     * payload, decides which subscribers receive it.
     */
    public static class MainGetPPartial {
        private JSONObject jsonObject;

        public MainGetPPartial(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
        }

        public JSONObject getJsonObject() {
            return jsonObject;
        }
    }

    public static class PartialSelectedChange {
        private JSONObject jsonObject;

        public PartialSelectedChange(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
        }

        public JSONObject getJsonObject() {
            return jsonObject;
        }
    }

    public static class LoginOutEvent {
    }

    public static class TimeEvent {
        private int time;

        public TimeEvent(int time) {
            this.time = time;
        }

        public int getTime() {
            return time;
        }
    }
}
