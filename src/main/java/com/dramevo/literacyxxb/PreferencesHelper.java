/*
 * Stores app settings, login and session strings, and version-update data in Android
 * SharedPreferences, behind typed getters and savers. Almost every named accessor passes its key
 * constant as both the preferences file name and the key, so each value lives in its own private
 * file, reached through the generic saveString and getString helpers at the bottom. The version
 * text and version number share instead the file named by SP_VERSION. Several on/off switches are
 * stored as strings and read back with a rule that treats an empty value as on. Saving a non-empty
 * token also starts App's third-party SDK setup.
 */
package com.dramevo.literacyxxb;

import android.content.Context;
import android.content.SharedPreferences;

import com.galnovel.mylibrary.util.LogUtil;
import com.dramevo.literacyxxb.app.App;
import com.dramevo.literacyxxb.util.TSLog;
import com.dramevo.literacyxxb.util.TSTextUtils;

/**
 * Needs a Context at construction, and every accessor opens its preference file by name through
 * that stored context on each call.
 */
public class PreferencesHelper {
    /**
     * Name of the one preferences file the constructor opens into mPref; clear() empties this
     * file.
     */
    private static final String SETTING = "setting";

    /**
     * Opened once in the constructor and used only by clear(); the named accessors go through
     * context with per-key file names instead of this handle.
     */
    private final SharedPreferences mPref;

    private Context context;
    // 数据标识
    private static final String DATAID = "DATAID";
    // 数据类型
    private static final String DATATYPE = "DATATYPE";
    // 消息
    private static final String WORDS = "WORDS";
    // 是不是作业提醒
    private static final String ISHOMEWORK = "ISHOMEWORK";
    // 鉴权码
    private static final String AUTHCODE = "AUTHCODE";
    private static final String QITOKEN = "QITOKEN";
    // 配置幕布
    private static final String CHECPOINT = "CHECPOINT";
    // 配置语音字幕的字体
    private static final String TVFACE = "TVFACE";
    // 背景
    private static final String BG = "BG";
    // 平台
    public static final String SPAC = "SPAC";

    private static final String ISFROM = "ISFROM";
    private static final String USERID = "USERID";
    private static final String SHOWUP = "SHOWUP";
    private static final String BAITOKEN = "BAITOKEN";
    private static final String O = "O";
    public static final String ISSHOWPIN = "ISSHOWPIN"; // 幕布是否显示
    public static final String ISSHOWTAN = "ISSHOWTAN";
    private static final String CLASSTASKID = "CLASSTASKID";

    private static final String TVSIZE = "TVSIZE";
    private static final String PN = "PN";
    /**
     * Key inside the SP_VERSION file, paired with KEY_VERSION_INT; unlike most keys here it is not
     * also used as a file name.
     */
    public static final String KEY_VERSION_CONTENT = "versioncontent";
    public static final String UPDATA_URL = "UPDATAURL";

    /**
     * File name shared by both version entries, so saveCurrentVersions and
     * saveCurrentVersionsContent write to the same file.
     */
    public static final String SP_VERSION = "VERSION";
    public static final String KEY_VERSION_INT = "version";

    //校本
    public static final String FENDA_CATEGORY = "fendaCategory";
    public static final String KEY_NOTIFY_LAST_TIME = "notify_last_time";
    public static final String INIT_INFO = "initInfo";
    public static final String H5_SIZE = "h5_size";
    public static final String H5_THEME = "h5_theme";

    //修改之前的老师信息
    public static final String USER_INFO = "userInfo";
    //修改后的老师信息
    public static final String USER_IMAGE = "userImage";
    private static final String USERINFO="USERINFO";
    private static final String USERNAME="USERNAME";
    private static final String TYPE="TYPE";
    private static final String ORDERID="ORDERID";
    private static final String TOKEN="TOKEN";
    private static final String TEACHERTOKEN="TEACHERTOKEN";
    private static final String PLARTFORM="PLARTFORM";

    //是否是过期会员
    private static final String ISINVALIDVIP="ISINVALIDVIP";

    //提示气泡的数据是否已经显示过了
    public static final String ISSHOWCASE = "ISSHOWCASE";


    /**
     * 保存版本更新内容到本地
     *
     * @param content
     */
    public void saveCurrentVersionsContent(String content) {
        // commit() blocks until the value is on disk; the content reads back as "" until this has
        // been called once.
        context.getSharedPreferences(SP_VERSION, Context.MODE_PRIVATE).edit().putString(KEY_VERSION_CONTENT, content).commit();
    }

    /*
    * 获取版本更新内容
    * */
    public String getSaveVersionContent() {
        return context.getSharedPreferences(SP_VERSION, Context.MODE_PRIVATE).getString(KEY_VERSION_CONTENT, "");
    }

    /**
     * 服务器包更新时版本信息
     *
     * @param version
     */
    public void saveCurrentVersions(int version) {
        context.getSharedPreferences(SP_VERSION, Context.MODE_PRIVATE).edit().putInt(KEY_VERSION_INT, version).commit();
    }

    /**
     * 获取版本信息
     */
    public int getSaveVersion() {
        // 0 means no version has been stored yet.
        return context.getSharedPreferences(SP_VERSION, Context.MODE_PRIVATE).getInt(KEY_VERSION_INT, 0);
    }


    /**
     * 保存是否显示幕布
     *
     * @param isShowPin
     */
    public void saveisShowPin(String isShowPin) {
        // Stores whatever string is passed; isShowPin later treats only the exact text "false" as
        // off.
        saveString(ISSHOWPIN, ISSHOWPIN, isShowPin);
    }

    /**
     * 获取是否显示幕布开关
     */
    public String getIsShowpin() {
        // Turns the boolean from isShowPin into "true" or "false", so an unset switch reads back
        // as "true" and not "".
        return isShowPin() + "";
    }


    public boolean isShowPin() {
        // An empty or missing value means true, and any stored text other than exactly "false"
        // also gives true: "False" or "0" returns true, while "false" returns false. The value is
        // read twice, once for the emptiness check and once for the comparison.
        if (TSTextUtils.isEmpty(getString(ISSHOWPIN, ISSHOWPIN, "")))
            return true;
        else
            return !getString(ISSHOWPIN, ISSHOWPIN, "").equals("false");
    }

    /**
     * 是否显示提示气泡
     */

    public String getIsShowcase() {
        return isShowcase() + "";
    }
    public void saveisShowcase(String isShowcase){
        saveString(ISSHOWCASE, ISSHOWCASE, isShowcase);
    }

    public boolean isShowcase() {
        // Same rule as isShowPin: an unset or empty value reads as true, and only the exact string
        // "false" turns it off.
        if (TSTextUtils.isEmpty(getString(ISSHOWCASE, ISSHOWCASE, "")))
            return true;
        else
            return !getString(ISSHOWCASE, ISSHOWCASE, "").equals("false");
    }




    /**
     * 是否显示评课
     */

    public String getIsShowTan() {
        return isShowTan() + "";
    }
    public void saveisShowTan(String isShowTan){
        saveString(ISSHOWTAN, ISSHOWTAN, isShowTan);
    }

    public boolean isShowTan() {
        // Same rule as isShowPin: only the stored text "false" returns false, and anything else,
        // empty included, returns true.
        if (TSTextUtils.isEmpty(getString(ISSHOWTAN, ISSHOWTAN, "")))
            return true;
        else
            return !getString(ISSHOWTAN, ISSHOWTAN, "").equals("false");
    }

    /**
     * 保存当前班级id
     */
    public void saveClasstaskid(String classtaskid) {
        saveString(CLASSTASKID, CLASSTASKID, classtaskid);

    }

    /**
     * 获取当前班级
     */
    public String getClasstaskid() {
        return getString(CLASSTASKID, CLASSTASKID, "");
    }

    /**
     * 获取当前操作时间
     */
    public String getO() {
        return getString(O, O, "");
    }

    public void saveO(String op) {
        saveString(O, O, op);
    }

    /**
     * 获取白板
     */
    public String getBaitoken() {
        return getString(BAITOKEN, BAITOKEN, "");
    }

    public void saveBaitoken(String baitoken) {
        saveString(BAITOKEN, BAITOKEN, baitoken);

    }

    /**
     * 获取是否是直接从登陆页面进入的
     */
    public String isShowup() {
        // Returns the raw stored string, "" when unset, not a boolean.
        return getString(SHOWUP, SHOWUP, "");
    }

    public void saveisShowup(String isshow) {
        saveString(SHOWUP, SHOWUP, isshow);
    }

    /**
     * 从哪个页面进入
     */

    public String isFrom() {
        // Returns the raw stored string, or "" when nothing has been saved.
        return getString(ISFROM, ISFROM, "");
    }

    public void saveisFrom(String isFrom) {
        saveString(ISFROM, ISFROM, isFrom);
    }

    /**
     * 回调模式id
     */
    public String getDataId() {
        return getString(DATAID, DATAID, "");
    }

    public void saveDataId(String id) {
        saveString(DATAID, DATAID, id);
    }

    /**
     * 回调模式 鉴权码
     */
    public String getAuthcode() {
        return getString(AUTHCODE, AUTHCODE, "");
    }

    public void saveAuthcode(String authcode) {
        saveString(AUTHCODE, AUTHCODE, authcode);
    }

    /**
     * 回调模式 数据类型
     */
    public String getDatatype() {
        return getString(DATATYPE, DATATYPE, "");
    }

    public void saveDatatype(String datatype) {
        saveString(DATATYPE, DATATYPE, datatype);
    }
    /**
     * 获语音聊天的消息状态
     */
    public String getWords() {
        return getString(WORDS, WORDS, "");
    }

    public void saveWords(String words) {
        saveString(WORDS, WORDS, words);
    }
    /**
     * 获取是不是作业提醒的消息
     */
    public String getIshomework() {
        return getString(ISHOMEWORK, ISHOMEWORK, "");
    }

    public void saveIshomework(String ishomework) {
        saveString(ISHOMEWORK, ISHOMEWORK, ishomework);
    }

    public String getQitoken() {
        return getString(QITOKEN, QITOKEN, "");
    }

    public void saveQitoken(String qitoken) {
        saveString(QITOKEN, QITOKEN, qitoken);
    }

    public String getChecpoint() {
        return getString(CHECPOINT, CHECPOINT, "");
    }

    public void saveChecpoint(String checpoint) {
        saveString(CHECPOINT, CHECPOINT, checpoint);
    }

    public String getTvpave() {
        // Defaults to "楷体" when nothing has been saved, so getFontType returns 2 in that case.
        return getString(TVFACE, TVFACE, "楷体");

    }

    public void saveTvpace(String tvface) {
        saveString(TVFACE, TVFACE, tvface);
    }

    public int getFontType() {

        // Maps the stored face name to a type code: empty or "默认" gives 1, "楷体" gives 2, and any
        // other name also falls back to 1. getTvpave is called up to three times here, and each
        // call reads the file again.
        if (TSTextUtils.isEmpty(getTvpave()) || getTvpave().equals("默认"))
            return 1;
        else if (getTvpave().equals("楷体"))
            return 2;
        else return 1;

    }

    public String getBg() {
        return getString(BG, BG, "");
    }

    public void saveBg(String bg) {
        saveString(BG, BG, bg);
    }

    public String getSpac() {
        return getString(SPAC, SPAC, "");
    }

    public void saveSpac(String spac) {
        saveString(SPAC, SPAC, spac);
    }

    public String getTvsize() {
        // Returns the numeric size as text, so an unset size reads as "30" and not "".
        return getFontSize() + "";
    }


    public int getFontSize() {
        // An empty or unset value yields 30. Otherwise the stored text is parsed: a saved "24"
        // returns 24, and a non-numeric string such as "large" makes Integer.parseInt throw
        // NumberFormatException.
        if (TSTextUtils.isEmpty(getString(TVSIZE, TVSIZE, ""))) {
            return 30;
        } else
            return Integer.parseInt(getString(TVSIZE, TVSIZE, ""));
    }

    /**
     * 保存语音字幕的字体大小(遗留问题)
     *
     * @param size
     */
    public void saveTvsize(String size) {
        saveString(TVSIZE, TVSIZE, size);
    }

    public String getPn() {
        return getString(PN, PN, "");
    }

    public void savePn(String Pn) {
        saveString(PN, PN, Pn);
    }


    public String getUserID() {
        return getString(USERID, USERID, "");
    }

    public void saveUserID(String userId) {
        // Logs the user id through TSLog before storing it.
        TSLog.i("会员", userId + "-----saveUserID");
        saveString(USERID, USERID, userId);
    }

    public String getUserInfo() {
        return getString(USERINFO, USERINFO, "");
    }

    public void saveUserInfo(String userInfo) {
        saveString(USERINFO, USERINFO, userInfo);
    }

    public String getUserName() {
        return getString(USERNAME, USERNAME, "");
    }

    public void saveUserName(String username) {
        saveString(USERNAME, USERNAME, username);
    }

    public String getType() {
        return getString(TYPE, TYPE, "");
    }

    public void saveType(String type) {
        saveString(TYPE, TYPE, type);
    }

    public String getOrderId() {
        return getString(ORDERID, ORDERID, "");
    }

    public void saveorderId(String id) {
        saveString(ORDERID, ORDERID, id);
    }

    public String getToken() {
        return getString(TOKEN, TOKEN, "");
    }

    public void saveToken(String token) {
        // Logs a fixed marker only, not the token value.
        LogUtil.i("saveToken : ","token  - >>> saved");
        // The token is committed before the SDK setup call below, so it is already stored when
        // that call runs. Saving an empty token stores it without starting the setup.
        saveString(TOKEN, TOKEN, token);
        //当登陆了，即可初始化三方sdk了
        if (!TSTextUtils.isEmpty(token)){
            App.getInstance().initThreeSDK();
        }
    }

    /**
     * 老师教育云的Token
     */
    public String getTeacherToken() {
        return getString(TEACHERTOKEN, TEACHERTOKEN, "");
    }

    public void saveTeacherToken(String teacherToken) {
        saveString(TEACHERTOKEN, TEACHERTOKEN, teacherToken);
    }

    /**
     * This no-argument overload reads the value under PLARTFORM. It is separate from the
     * three-argument getString helper it delegates to.
     */
    public String getString() {
        return getString(PLARTFORM, PLARTFORM, "");
    }

    /**
     * The one-argument overload writes under PLARTFORM; the three-argument version further down is
     * the generic writer.
     */
    public void saveString(String str) {
        saveString(PLARTFORM, PLARTFORM, str);
    }

    public PreferencesHelper(Context context) {
        this.context = context;
        // Opens the SETTING file once here; the per-key files used by the accessors are opened
        // again on each call.
        mPref = context.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
    }

    public void clear() {
        // Empties only the SETTING file through mPref, and the file keeps nothing else. Values
        // saved by the named accessors sit in files named after their keys and are not changed by
        // this line. apply() queues the disk write in the background.
        mPref.edit().clear().apply();
        //在clear()里面remove userInfo
        remove(USER_INFO, USER_INFO);

    }

    /**
     * The parameters are file name, key and value. commit() writes
     * synchronously and blocks the caller until the write finishes. saveInt, saveBoolean and
     * remove use apply() instead.
     */
    public void saveString(String preferenceName, String key, String value) {
        this.context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public void saveInt(String preferenceName, String key, int value) {
        this.context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public int getInt(String preferenceName, String key, int defaultValue) {
        // Returns defaultValue when the key is absent. A key that holds a non-int value makes
        // SharedPreferences throw ClassCastException.
        return this.context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    public void saveBoolean(String preferenceName, String key, boolean value) {
        this.context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String preferenceName, String key, boolean defaultValue) {
        // Returns defaultValue when the key is absent. A stored non-boolean value under the same
        // key throws ClassCastException.
        return this.context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    public void remove(String preferenceName, String key) {
        // Removing a key that is not there changes nothing, and apply() makes the removal run in
        // the background.
        context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE).edit().remove(key).apply();
    }

    /**
     * 读取string值
     *
     * @param preferenceName
     * @param key
     * @param defaultValue
     */
    public String getString(String preferenceName, String key, String defaultValue) {
        // Returns defaultValue only when the key is absent. A stored empty string comes back as
        // "": for example, after saveTvpace("") getTvpave returns "" and not "楷体", and getFontType
        // then gives 1.
        return this.context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public void saveUpdataurl(String content) {
        // The URL is stored under UPDATA_URL as both file name and key, apart from the SP_VERSION
        // file that holds the version text and number.
        saveString(UPDATA_URL,UPDATA_URL,content);
    }

    public String getUpdataUrl() {
        // Returns "" when no URL has been saved.
        return getString(UPDATA_URL,UPDATA_URL,"");
    }




}
