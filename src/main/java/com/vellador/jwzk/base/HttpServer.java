/*
 * Declares the server's POST endpoints as Retrofit calls. MyApplication builds the implementation
 * against BASE_URL plus a slash, so each relative path such as api/login resolves under that root.
 * Each method returns an unstarted Call<ResponseBean>. The app enqueues it with an LCallBack that
 * unwraps the envelope, while the test executes userIndex synchronously. There are two encodings:
 * either a RequestBean written as a JSON body by the Gson converter, or a string map sent as form
 * fields.
 */
package com.vellador.jwzk.base;

import com.vellador.jwzk.bean.RequestBean;
import com.vellador.jwzk.bean.ResponseBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The server's calls. Most post the RequestBean as JSON; the ones given RequestBean.getMap() post
 * it as a form.
 */
public interface HttpServer {
    @POST("api/appInit")
    Call<ResponseBean> appInit(@Body RequestBean bean);

    @POST("api/login")
    Call<ResponseBean> login(@Body RequestBean bean);

    /**
     * api/sendsms takes a JSON body, while api/sendsm further down is a separate path that takes
     * form fields. The two are not interchangeable.
     */
    @POST("api/sendsms")
    Call<ResponseBean> sendsms(@Body RequestBean bean);

    @POST("api/wechatLogin")
    Call<ResponseBean> wechatLogin(@Body RequestBean bean);

    @POST("api/wechatregister")
    Call<ResponseBean> wechatregister(@Body RequestBean bean);

    /**
     * The test's whoAmI executes this call synchronously with a new RequestBean. It reads
     * user.MOBILE out of out_bodydata, or out_msg when out_status is not 1.
     */
    @POST("api/userIndex")
    Call<ResponseBean> userIndex(@Body RequestBean bean);

    @POST("api/updateInfo")
    Call<ResponseBean> updateInfo(@Body RequestBean bean);

    @POST("api/uploadAvatar")
    Call<ResponseBean> uploadAvatar(@Body RequestBean bean);

    @POST("api/active")
    Call<ResponseBean> active(@Body RequestBean bean);

    @POST("api/getRechargeList")
    Call<ResponseBean> getRechargeList(@Body RequestBean bean);

    @POST("api/orderConfirm")
    Call<ResponseBean> orderConfirm(@Body RequestBean bean);

    @POST("api/myClassList")
    Call<ResponseBean> myClassList(@Body RequestBean bean);

    @POST("api/myClassCourse")
    Call<ResponseBean> myClassCourse(@Body RequestBean bean);

    @POST("api/courseVideo")
    Call<ResponseBean> courseVideo(@Body RequestBean bean);

    @POST("api/getPartialList")
    Call<ResponseBean> getPartialList(@Body RequestBean bean);

    @POST("api/getHomeData")
    Call<ResponseBean> getHomeData(@Body RequestBean bean);

    @POST("api/clsList")
    Call<ResponseBean> clsList(@Body RequestBean bean);

    @POST("api/infogetlist")
    Call<ResponseBean> infogetlist(@Body RequestBean bean);

    @POST("api/zan")
    Call<ResponseBean> zan(@Body RequestBean bean);

    @POST("api/kdlxIndex")
    Call<ResponseBean> kdlxIndex(@Body RequestBean bean);

    @POST("api/kdlxSelect")
    Call<ResponseBean> kdlxSelect(@Body RequestBean bean);

    @POST("api/getSelectResult")
    Call<ResponseBean> getSelectResult(@Body RequestBean bean);

    @POST("api/errorsubject")
    Call<ResponseBean> errorsubject(@Body RequestBean bean);

    @POST("api/getErrorSubject")
    Call<ResponseBean> getErrorSubject(@Body RequestBean bean);

    @POST("api/getAnswerContent")
    Call<ResponseBean> getAnswerContent(@Body RequestBean bean);

    @POST("api/getNoteList")
    Call<ResponseBean> getNoteList(@Body RequestBean bean);

    @POST("api/addnote")
    Call<ResponseBean> addnote(@Body RequestBean bean);

    @POST("api/collection")
    Call<ResponseBean> collection(@Body RequestBean bean);

    @POST("api/testgetlist")
    Call<ResponseBean> testgetlist(@Body RequestBean bean);

    @POST("api/testshow")
    Call<ResponseBean> testshow(@Body RequestBean bean);

    @POST("api/practiceGetResult")
    Call<ResponseBean> practiceGetResult(@Body RequestBean bean);

    @POST("api/examGetResult")
    Call<ResponseBean> examGetResult(@Body RequestBean bean);

    @POST("api/testSubmit")
    Call<ResponseBean> testSubmit(@Body RequestBean bean);

    @FormUrlEncoded
    @POST("api/sendsm")
    Call<ResponseBean> sendsm(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("api/verifySmsCode")
    Call<ResponseBean> verifySmsCode(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("api/updatepassword")
    Call<ResponseBean> updatepassword(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("api/register")
    Call<ResponseBean> register(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("api/smsLogin")
    Call<ResponseBean> smsLogin(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("api/findPwd")
    Call<ResponseBean> findPwd(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("api/getUserBindAppList")
    Call<ResponseBean> getUserBindAppList(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("api/userUnBindApp")
    Call<ResponseBean> userUnBindApp(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("api/setTestUse")
    Call<ResponseBean> setTestUse(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("api/getTestHistorySub")
    Call<ResponseBean> getTestHistorySub(@FieldMap Map<String, String> map);
}
