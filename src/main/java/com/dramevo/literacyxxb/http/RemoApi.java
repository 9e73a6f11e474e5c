/*
 * Declares the app's HTTP endpoints for Retrofit, which generates the implementation from the
 * annotations. Each method returns an RxJava 1 Observable of the raw ResponseBody, so callers
 * parse the payload themselves. The request is only sent when that Observable is subscribed. Paths
 * are relative and resolve against the base URL of the Retrofit instance. Most calls take a header
 * map plus either a form field map (POST/PUT) or a query map (GET/DELETE). encoded = true makes
 * Retrofit send keys and values as given, so callers must encode them beforehand. A null map, or a
 * null key or value inside one, makes Retrofit throw when the request is built.
 */
package com.dramevo.literacyxxb.http;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface RemoApi {

    // 用户名密码登录
    @FormUrlEncoded
    @POST("login/mobile/validate")
    Observable<ResponseBody> loginPwd(@FieldMap(encoded = true) Map<String, Object> fields);

    @FormUrlEncoded
    @POST("login/backTeacher")
    Observable<ResponseBody> backTeacher(@FieldMap(encoded = true) Map<String, Object> fields);

    /**
     * Header values in the Object map are sent as their toString() form.
     */
    @FormUrlEncoded
    @POST("open/user/h5/register")
    Observable<ResponseBody> register(@HeaderMap Map<String, Object> params, @FieldMap(encoded = true) Map<String, String> fields);

    @GET("open/member/user/updateMobile/status")
    Observable<ResponseBody> status(@HeaderMap Map<String, Object> params, @QueryMap(encoded = true) Map<String, String> fields);

    /**
     * sendSms and getSmsCode target the same path. This one sends headers and separate form
     * fields.
     */
    @FormUrlEncoded
    @POST("open/sms/send")
    Observable<ResponseBody> sendSms(@HeaderMap Map<String, Object> params, @FieldMap(encoded = true) Map<String, String> fields);

    /**
     * Sends no headers and a single form field named data holding the whole payload.
     */
    @FormUrlEncoded
    @POST("open/sms/send")
    Observable<ResponseBody> getSmsCode(@Field("data") String data);

    @GET("open/special/special")
    Observable<ResponseBody> special(@HeaderMap Map<String, Object> params, @QueryMap(encoded = true) Map<String, String> fields);

    @FormUrlEncoded
    @POST("user/video")
    Observable<ResponseBody> userVideo(@HeaderMap Map<String, Object> params, @FieldMap(encoded = true) Map<String, String> fields);

    /**
     * Query map values are Objects, so numbers and other types are converted to strings by
     * Retrofit before being appended.
     */
    @GET("open/user/video")
    Observable<ResponseBody> getOpenUserVideo(@HeaderMap Map<String, Object> params, @QueryMap(encoded = true) Map<String, Object> fields);

    @GET("user/student")
    Observable<ResponseBody> syudents(@HeaderMap Map<String, Object> params, @QueryMap(encoded = true) Map<String, Object> fields);

    @GET("user/classinfo")
    Observable<ResponseBody> classInfo(@HeaderMap Map<String, Object> params, @QueryMap(encoded = true) Map<String, Object> fields);

    /**
     * Takes only headers, so the user is identified entirely by them.
     */
    @GET("member/user/me")
    Observable<ResponseBody> userMe(@HeaderMap Map<String, Object> params);

    /**
     * Same path as userMe, but as a PUT with a form body.
     */
    @FormUrlEncoded
    @PUT("member/user/me")
    Observable<ResponseBody> changeMe(@HeaderMap Map<String, Object> params, @FieldMap(encoded = true) Map<String, String> fields);

    /**
     * Same path and signature as record below, so both produce identical requests.
     */
    @FormUrlEncoded
    @POST("practice/word/record")
    Observable<ResponseBody> meWordsRecord(@HeaderMap Map<String, Object> params, @FieldMap(encoded = true) Map<String, String> fields);

    @FormUrlEncoded
    @POST("user/matchread/me/words")
    Observable<ResponseBody> meWords(@HeaderMap Map<String, Object> params, @FieldMap(encoded = true) Map<String, String> fields);

    @GET("open/user/matchread/me/read")
    Observable<ResponseBody> meRead(@HeaderMap Map<String, Object> params, @QueryMap(encoded = true) Map<String, String> fields);

    @FormUrlEncoded
    @POST("common/task/record")
    Observable<ResponseBody> meWordsFist(@HeaderMap Map<String, Object> params, @FieldMap(encoded = true) Map<String, String> fields);

    /**
     * Same path as taskType, which differs only by taking Object field values.
     */
    @FormUrlEncoded
    @POST("clock/user/record/task")
    Observable<ResponseBody> recordTask(@HeaderMap Map<String, Object> params, @FieldMap(encoded = true) Map<String, String> fields);

    /**
     * Sends no headers, only the type query parameter.
     */
    @GET("open/general/token")
    Observable<ResponseBody> getQNToken(@Query("type") String type);

    @GET("login/loginQrcode")
    Observable<ResponseBody> loginQrcode(@HeaderMap Map<String, Object> params, @QueryMap(encoded = true) Map<String, Object> fields);

    /**
     * Unlike loginQrcode, it carries no header map.
     */
    @GET("login/loginQrcodeResult")
    Observable<ResponseBody> loginQrcodeResult(@QueryMap(encoded = true) Map<String, Object> fields);

    @FormUrlEncoded
    @POST("user/schoolteacher/changeClass")
    Observable<ResponseBody> changeClass(@HeaderMap Map<String, Object> params, @FieldMap(encoded = true) Map<String, Object> fields);

    @FormUrlEncoded
    @POST("spider/assess/queue")
    Observable<ResponseBody> assessQueue(@HeaderMap Map<String, Object> params, @FieldMap(encoded = true) Map<String, Object> fields);

    @GET("open/spider/assess")
    Observable<ResponseBody> openSpider(@HeaderMap Map<String, Object> params, @QueryMap(encoded = true) Map<String, String> fields);

    @GET("open/spider/assess/starNum")
    Observable<ResponseBody> starNum(@HeaderMap Map<String, Object> params, @QueryMap(encoded = true) Map<String, String> fields);

    @FormUrlEncoded
    @POST("login/student")
    Observable<ResponseBody> loginStu(@HeaderMap Map<String, Object> params, @FieldMap(encoded = true) Map<String, Object> fields);

    @GET("open/chs/words/detail")
    Observable<ResponseBody> wordCYMessage(@HeaderMap Map<String, Object> params, @QueryMap(encoded = true) Map<String, String>
            fields);

    @GET("open/user/matchread/read/detail")
    Observable<ResponseBody> getMessage(@HeaderMap Map<String, Object> params, @QueryMap(encoded = true) Map<String, String>
            fields);

    @GET("open/chs/word/word")
    Observable<ResponseBody> wordMessage(@HeaderMap Map<String, Object> params, @QueryMap(encoded = true) Map<String, String>
            fields);

    @GET("login/wechat")
    Observable<ResponseBody> loginWechat(@QueryMap(encoded = true) Map<String, Object> fields);

    @FormUrlEncoded
    @POST("practice/word/record")
    Observable<ResponseBody> record(@HeaderMap Map<String, Object> params, @FieldMap(encoded = true) Map<String, String> fields);

    @FormUrlEncoded
    @POST("spider/assess")
    Observable<ResponseBody> spiderAssess(@HeaderMap Map<String, Object> params, @FieldMap(encoded = true) Map<String, String> fields);

    @GET("open/dict")
    Observable<ResponseBody> dict(@QueryMap(encoded = true) Map<String, String>
                                          fields);

    /**
     * The special argument replaces {id}. Path values are encoded by default, so "12" gives
     * open/special/special/12/relation while a slash inside the value would be escaped.
     */
    @GET("open/special/special/{id}/relation")
    Observable<ResponseBody> relation(@HeaderMap Map<String, Object> params, @Path("id") String special, @QueryMap
            (encoded = true) Map<String, String> fields);

    @GET("order/order/status")
    Observable<ResponseBody> resultOrder(@HeaderMap Map<String, Object> params, @QueryMap
            (encoded = true) Map<String, String> fields);

    @FormUrlEncoded
    @POST("clock/user/record/task")
    Observable<ResponseBody> taskType(@HeaderMap Map<String, Object> params, @FieldMap(encoded = true) Map<String, Object> fields);

    @GET("clock/activity/my/current")
    Observable<ResponseBody> myCurrent(@HeaderMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("open/wkhtmltox/pdf")
    Observable<ResponseBody> pdf(@HeaderMap Map<String, Object> params, @FieldMap(encoded = true) Map<String, String> fields);

    /**
     * Takes no headers or parameters.
     */
    @GET("open/sys/feedback/correctionType")
    Observable<ResponseBody> correctionType();

    @FormUrlEncoded
    @POST("open/sys/feedback")
    Observable<ResponseBody> feedback(@HeaderMap Map<String, Object> params, @FieldMap(encoded = true) Map<String, String> fields);

    @GET("member/user/me/vip/days")
    Observable<ResponseBody> vipDays(@HeaderMap Map<String, Object> params, @QueryMap(encoded = true) Map<String, Object> fields);

    @FormUrlEncoded
    @POST("open/jg/registration")
    Observable<ResponseBody> registration(@HeaderMap Map<String, Object> params, @FieldMap(encoded = true) Map<String, Object> fields);

    @FormUrlEncoded
    @POST("user/bookstack")
    Observable<ResponseBody> addBookStack(@HeaderMap Map<String, Object> params, @FieldMap(encoded = true) Map<String, String> fields);

    @DELETE("user/bookstack")
    Observable<ResponseBody> deleteBookStack(@HeaderMap Map<String, Object> params, @QueryMap(encoded = true) Map<String, String> fields);

    /**
     * The header map is the only input.
     */
    @GET("count")
    Observable<ResponseBody> count(@HeaderMap Map<String, Object> params);

    @GET("open/spider/infopage")
    Observable<ResponseBody> infopage(@HeaderMap Map<String, Object> params, @QueryMap(encoded = true) Map<String, String> fields);

    @FormUrlEncoded
    @POST("user/reading/fluency")
    Observable<ResponseBody> readFluenty(@HeaderMap Map<String, Object> params, @FieldMap(encoded = true) Map<String, String> fields);

    /**
     * Same path as readFluenty; the HTTP method alone decides between adding and deleting.
     */
    @DELETE("user/reading/fluency")
    Observable<ResponseBody> deleteFluenty(@HeaderMap Map<String, Object> params, @QueryMap(encoded = true) Map<String, String> fields);

    /**
     * No header map, so it is sent without whatever headers the other calls carry.
     */
    @GET("open/user/phone/status")
    Observable<ResponseBody> phoneStatus(@QueryMap(encoded = true) Map<String, Object> fields);
}
