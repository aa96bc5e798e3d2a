/*
 * Holds the fields of an API response as plain getters and setters. The field names double as the
 * JSON keys when Gson maps the object, and toString uses Gson to write the object back out. Status
 * and the two "ref" values are ints, so they read 0 until set, while the String fields stay null.
 */
package com.vellador.jwzk.bean;

import com.google.gson.Gson;

public class ResponseBean {
    private String out_msg;
    private String out_bodydata;
    private String out_random;
    private String out_timestamp;
    private String out_sign;
    /**
     * This is an int, so it reads 0 until it is set, unlike the String fields, which start as
     * null.
     */
    private int out_status;
    private String out_code;
    private String out_usertoken;
    private String out_appid;
    private String out_jtkcategory;
    /**
     * out_refjtkcategory and out_refusertoken are ints that default to 0. Their accessors come
     * after toString.
     */
    private int out_refjtkcategory;
    private int out_refusertoken;
    /**
     * The accessors for out_userid are the last methods in the class.
     */
    private String out_userid;

    public String getOut_msg() {
        return out_msg;
    }

    public void setOut_msg(String out_msg) {
        this.out_msg = out_msg;
    }

    public String getOut_bodydata() {
        return out_bodydata;
    }

    public void setOut_bodydata(String out_bodydata) {
        this.out_bodydata = out_bodydata;
    }

    public String getOut_random() {
        return out_random;
    }

    public void setOut_random(String out_random) {
        this.out_random = out_random;
    }

    public String getOut_timestamp() {
        return out_timestamp;
    }

    public void setOut_timestamp(String out_timestamp) {
        this.out_timestamp = out_timestamp;
    }

    public String getOut_sign() {
        return out_sign;
    }

    public void setOut_sign(String out_sign) {
        this.out_sign = out_sign;
    }

    public int getOut_status() {
        return out_status;
    }

    public void setOut_status(int out_status) {
        this.out_status = out_status;
    }

    public String getOut_code() {
        return out_code;
    }

    public void setOut_code(String out_code) {
        this.out_code = out_code;
    }

    public String getOut_usertoken() {
        return out_usertoken;
    }

    public void setOut_usertoken(String out_usertoken) {
        this.out_usertoken = out_usertoken;
    }

    @Override
    public String toString() {
        // Gson serializes all thirteen fields. With Gson's default settings, any null String field
        // is left out of the output.
        return new Gson().toJson(this);
    }

    public String getOut_appid() {
        return out_appid;
    }

    public void setOut_appid(String out_appid) {
        this.out_appid = out_appid;
    }

    public String getOut_jtkcategory() {
        return out_jtkcategory;
    }

    public void setOut_jtkcategory(String out_jtkcategory) {
        this.out_jtkcategory = out_jtkcategory;
    }

    public int getOut_refjtkcategory() {
        return out_refjtkcategory;
    }

    public void setOut_refjtkcategory(int out_refjtkcategory) {
        this.out_refjtkcategory = out_refjtkcategory;
    }

    public int getOut_refusertoken() {
        return out_refusertoken;
    }

    public void setOut_refusertoken(int out_refusertoken) {
        this.out_refusertoken = out_refusertoken;
    }

    public String getOut_userid() {
        return out_userid;
    }

    public void setOut_userid(String out_userid) {
        this.out_userid = out_userid;
    }
}
