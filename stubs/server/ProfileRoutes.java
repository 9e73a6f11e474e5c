// Stand-in for the app's backend (the maker's server cannot be had): the routes of one part of the
// app. It is run by the README's start and by the tests.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

/**
 * 宝宝资料（MyInforActivity）和老师的学生列表（StudentsActivity）。
 * The SMS codes that open/sms/send "sends" are kept in the smsCodes table; PUT member/user/me
 * checks a mobile change against them.
 */
final class ProfileRoutes {

    /** How long a sent SMS code stays valid. */
    static final long SMS_CODE_MILLIS = 5 * 60_000L;

    private ProfileRoutes() {
    }

    static void register(StubServer server) {
        server.put("member/user/me", StubServer.USER, ProfileRoutes::changeMe);
        server.get("open/member/user/updateMobile/status", StubServer.OPEN, ProfileRoutes::mobileStatus);
        server.post("open/sms/send", StubServer.OPEN, ProfileRoutes::sendSms);
        server.get("user/classinfo", StubServer.USER, ProfileRoutes::classInfo);
        server.get("user/student", StubServer.USER, ProfileRoutes::students);
        server.post("user/schoolteacher/changeClass", StubServer.USER, ProfileRoutes::changeClass);
        server.post("login/student", StubServer.USER, ProfileRoutes::loginStudent);
    }

    /**
     * 修改资料：data = {babyName, sex, birthday(ms 文本), photo[, mobile, captcha]}。
     * A new mobile needs the unused, unexpired updateMobile code last sent to it.
     */
    private static Object changeMe(Request r) {
        JsonObject d = r.dataObject();
        String babyName = Store.str(d, "babyName");
        String sex = Store.str(d, "sex");
        String birthday = Store.str(d, "birthday");
        if (babyName == null || babyName.trim().isEmpty()) {
            throw new StubServer.Fail("宝宝姓名不能为空");
        }
        if (!"male".equals(sex) && !"female".equals(sex)) {
            throw new StubServer.Fail("请选择宝宝性别");
        }
        long birth;
        try {
            birth = Long.parseLong(birthday);
        } catch (NumberFormatException e) {
            throw new StubServer.Fail("出生日期不正确");
        }
        String mobile = Store.str(d, "mobile");
        JsonObject code = null;
        if (mobile != null) {
            code = validCode(r.store, mobile, "updateMobile", Store.str(d, "captcha"));
            if (!mobile.equals(Store.str(r.user, "mobilePhone")) && r.store.find("users", "mobilePhone", mobile) != null) {
                throw new StubServer.Fail("该手机号已绑定其他账号");
            }
        }
        synchronized (r.store) {
            r.user.addProperty("babyName", babyName);
            r.user.addProperty("babySex", sex);
            r.user.addProperty("birthday", birth);
            String photo = Store.str(d, "photo");
            if (photo != null) {
                r.user.addProperty("photo", photo);
            }
            if (code != null) {
                r.user.addProperty("mobilePhone", mobile);
                code.addProperty("used", true);
            }
        }
        JsonObject me = r.user.deepCopy();
        me.remove("token");
        return me;
    }

    /** 新手机号能否绑定：data = {mobile}，格式正确且没有别的用户在用。 */
    private static Object mobileStatus(Request r) {
        String mobile = mobile(r.dataObject());
        if (r.store.find("users", "mobilePhone", mobile) != null) {
            throw new StubServer.Fail("该手机号已绑定其他账号");
        }
        JsonObject data = new JsonObject();
        data.addProperty("mobile", mobile);
        data.addProperty("usable", true);
        return data;
    }

    /** 发短信验证码：data = {type, mobile}；验证码记在 smsCodes 表里（替身不真发短信）。 */
    private static Object sendSms(Request r) {
        JsonObject d = r.dataObject();
        String type = Store.str(d, "type");
        if (type == null || type.isEmpty()) {
            throw new StubServer.Fail("缺少 type");
        }
        JsonObject row = new JsonObject();
        row.addProperty("mobile", mobile(d));
        row.addProperty("type", type);
        row.addProperty("code", String.format("%06d", ThreadLocalRandom.current().nextInt(1_000_000)));
        row.addProperty("expire", System.currentTimeMillis() + SMS_CODE_MILLIS);
        row.addProperty("used", false);
        r.store.insert("smsCodes", row);
        return null;
    }

    /** 老师的班级：data = {teacherId, limit}，答 {"list":[{id, name, ...}], "total"}。 */
    private static Object classInfo(Request r) {
        JsonObject d = r.dataObject();
        String teacherId = Store.str(d, "teacherId");
        if (!Store.str(r.user, "id").equals(teacherId)) {
            throw new StubServer.Fail("只能查看自己的班级");
        }
        d.add("search", search("teacherId", teacherId));
        return r.store.query("classes", d);
    }

    /**
     * 班级的学生：data = {search:[classId eq], sort, limit{pn, ps}}，答 {"list", "total"}，
     * 行里不带 token。A class that is not the teacher's answers HTTP 400.
     */
    private static Object students(Request r) {
        JsonObject d = r.dataObject();
        String classId = null;
        if (d.has("search") && d.get("search").isJsonArray()) {
            for (JsonElement s : d.getAsJsonArray("search")) {
                if (s.isJsonObject() && "classId".equals(Store.str(s.getAsJsonObject(), "key"))) {
                    classId = Store.str(s.getAsJsonObject(), "val");
                }
            }
        }
        teacherClass(r, classId);
        JsonArray search = d.has("search") && d.get("search").isJsonArray() ? d.getAsJsonArray("search") : new JsonArray();
        search.addAll(search("userType", "student"));
        d.add("search", search);
        JsonObject page = r.store.query("users", d);
        JsonArray list = new JsonArray();
        for (JsonElement e : page.getAsJsonArray("list")) {
            JsonObject student = e.getAsJsonObject().deepCopy();
            student.remove("token");
            list.add(student);
        }
        page.add("list", list);
        return page;
    }

    /** 切换老师的当前班级：data = {classId}，记在老师的 classId 上。 */
    private static Object changeClass(Request r) {
        JsonObject classInfo = teacherClass(r, Store.str(r.dataObject(), "classId"));
        r.user.add("classId", classInfo.get("id"));
        return classInfo;
    }

    /** 老师以学生身份登录：data = {studentId}，答 {"token": 学生的 token, "teacherO": 老师的 token}。 */
    private static Object loginStudent(Request r) {
        JsonObject student = r.store.userById(Store.str(r.dataObject(), "studentId"));
        if (student == null || !"student".equals(Store.str(student, "userType"))) {
            throw new StubServer.Fail(400, "学生不存在");
        }
        teacherClass(r, Store.str(student, "classId"));
        synchronized (r.store) {
            if (Store.str(student, "token") == null) {
                student.addProperty("token", "stu-" + UUID.randomUUID());
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("token", Store.str(student, "token"));
        data.addProperty("teacherO", Store.str(r.user, "token"));
        return data;
    }

    // ---------------------------------------------------------------- helpers

    /** The class with this id taught by the request's teacher; else HTTP 400. */
    private static JsonObject teacherClass(Request r, String classId) {
        if (!"teacher".equals(Store.str(r.user, "userType"))) {
            throw new StubServer.Fail(403, "仅限老师使用");
        }
        JsonObject classInfo = classId == null ? null : r.store.find("classes", "id", classId);
        if (classInfo == null || !Store.str(r.user, "id").equals(Store.str(classInfo, "teacherId"))) {
            throw new StubServer.Fail(400, "班级不存在");
        }
        return classInfo;
    }

    /** The latest code sent to mobile for type, when it equals captcha and is unused and unexpired. */
    private static JsonObject validCode(Store store, String mobile, String type, String captcha) {
        if (captcha == null || captcha.isEmpty()) {
            throw new StubServer.Fail("请输入验证码");
        }
        List<JsonObject> sent = store.where("smsCodes", "mobile", mobile);
        for (int i = sent.size() - 1; i >= 0; i--) {
            JsonObject row = sent.get(i);
            if (type.equals(Store.str(row, "type"))) {
                if (!captcha.equals(Store.str(row, "code")) || row.get("used").getAsBoolean()) {
                    break;
                }
                if (row.get("expire").getAsLong() < System.currentTimeMillis()) {
                    throw new StubServer.Fail("验证码已过期");
                }
                return row;
            }
        }
        throw new StubServer.Fail("验证码错误");
    }

    private static String mobile(JsonObject d) {
        String mobile = Store.str(d, "mobile");
        if (mobile == null || !mobile.matches("1[3-9]\\d{9}")) {
            throw new StubServer.Fail("手机号格式不正确");
        }
        return mobile;
    }

    private static JsonArray search(String key, String val) {
        JsonObject s = new JsonObject();
        s.addProperty("key", key);
        s.addProperty("op", "eq");
        s.addProperty("val", val);
        JsonArray a = new JsonArray();
        a.add(s);
        return a;
    }
}
