// Stand-in for the app's backend (the maker's server cannot be had): the routes of one part of the
// app. It is run by the README's start and by the tests.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * 阅读页（ReadMessageActivity）的接口：课文详情、翻页、专题、绘本分页、书架、朗读与视频上传、
 * AI 测评、星级、打卡活动和会员天数。
 * Tables: spiders (the texts, content as 字[pinyin]), infopages, specials, learnedWords, bookstacks,
 * userVideos, assesses, assessQueue, growRules, growScoreLogs, starRules, clockActivities.
 */
final class ReadingRoutes {

    private static final long DAY = 24L * 3600 * 1000;

    private ReadingRoutes() {
    }

    static void register(StubServer server) {
        server.get("open/user/matchread/read/detail", StubServer.OPEN, ReadingRoutes::readDetail);
        server.get("open/user/matchread/me/read", StubServer.OPEN, ReadingRoutes::meRead);
        server.get("open/special/special", StubServer.OPEN, ReadingRoutes::special);
        server.get("open/special/special/{id}/relation", StubServer.OPEN, ReadingRoutes::relation);
        server.get("open/spider/infopage", StubServer.OPEN, ReadingRoutes::infopage);
        server.post("user/bookstack", StubServer.USER, ReadingRoutes::addBookstack);
        server.delete("user/bookstack", StubServer.USER, ReadingRoutes::deleteBookstack);
        server.post("user/video", StubServer.USER, ReadingRoutes::userVideo);
        server.get("open/user/video", StubServer.OPEN, ReadingRoutes::openUserVideo);
        server.post("spider/assess", StubServer.USER, ReadingRoutes::assess);
        server.post("spider/assess/queue", StubServer.USER, ReadingRoutes::assessQueue);
        server.get("open/spider/assess", StubServer.OPEN, ReadingRoutes::openAssess);
        server.get("open/spider/assess/starNum", StubServer.OPEN, ReadingRoutes::starNum);
        server.get("clock/activity/my/current", StubServer.USER, ReadingRoutes::myCurrent);
        server.get("member/user/me/vip/days", StubServer.USER, ReadingRoutes::vipDays);
    }

    /**
     * 课文详情：data = {id, authCode, type}。答 {type: 课文（带本人最近一次测评的 score）,
     * isAddToBookstack, knowWords（游客为空列表）}；授权码不对答失败。
     */
    private static Object readDetail(Request r) {
        JsonObject q = r.dataObject();
        String type = Store.str(q, "type");
        JsonObject spider = spider(r.store, Store.str(q, "id"), type);
        if (!Store.str(spider, "authCode").equals(Store.str(q, "authCode"))) {
            throw new StubServer.Fail("授权码错误");
        }
        JsonObject text = spider.deepCopy();
        JsonObject last = r.user == null ? null : latestAssess(r.store, r.user, spider);
        text.addProperty("score", last == null ? "0" : Store.str(last, "score"));
        JsonObject data = new JsonObject();
        data.add(type, text);
        data.addProperty("isAddToBookstack", r.user != null && bookstack(r.store, r.user, spider) != null);
        JsonArray words = new JsonArray();
        if (r.user != null) {
            for (JsonObject w : r.store.where("learnedWords", "userId", r.user.get("id"))) {
                words.add(w.get("word"));
            }
        }
        // 游客还没有认识的字
        data.add("knowWords", words);
        return data;
    }

    /**
     * 按类型（或推荐）翻页：data = {limit:"{pn,ps}", sort:"[...]", type | isRecommend}，
     * limit 和 sort 是 JSON 文本。答 {list:[{id, dataType, authCode, title}], total}。
     */
    private static Object meRead(Request r) {
        JsonObject q = r.dataObject();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject s : r.store.rows("spiders")) {
            boolean match = q.has("isRecommend") ? s.has("isRecommend") && s.get("isRecommend").getAsBoolean()
                    : Store.str(s, "dataType").equals(Store.str(q, "type"));
            if (match) {
                list.add(s);
            }
        }
        return page(list, q);
    }

    /** 一篇课文所在的专题：data = {spiderInfoId}，答 {list:[{id, name}]}。 */
    private static Object special(Request r) {
        String spiderId = Store.str(r.dataObject(), "spiderInfoId");
        JsonArray list = new JsonArray();
        for (JsonObject s : r.store.rows("specials")) {
            for (JsonElement id : s.getAsJsonArray("spiderIds")) {
                if (id.getAsString().equals(spiderId)) {
                    JsonObject item = new JsonObject();
                    item.add("id", s.get("id"));
                    item.add("name", s.get("name"));
                    list.add(item);
                }
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }

    /** 专题里的课文，按页：答 {SPIDERS:{content:[...], totalElements}}。 */
    private static Object relation(Request r) {
        JsonObject special = r.store.find("specials", "id", r.param("id"));
        if (special == null) {
            throw new StubServer.Fail("专题不存在");
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement id : special.getAsJsonArray("spiderIds")) {
            JsonObject s = r.store.find("spiders", "id", id);
            if (s != null) {
                list.add(s);
            }
        }
        JsonObject page = page(list, r.dataObject());
        JsonObject spiders = new JsonObject();
        spiders.add("content", page.get("list"));
        spiders.add("totalElements", page.get("total"));
        JsonObject data = new JsonObject();
        data.add("SPIDERS", spiders);
        return data;
    }

    /** 绘本分页：data = {search:[dataType eq, dataId eq]}，答 {list:[{content, image, pageNumber}], total}。 */
    private static Object infopage(Request r) {
        JsonObject q = new JsonObject();
        q.add("search", r.dataObject().get("search"));
        return r.store.query("infopages", q);
    }

    /** 加入书架：data = {userBookstack:{dataId, dataType}}。 */
    private static Object addBookstack(Request r) {
        JsonElement in = r.dataObject().get("userBookstack");
        if (in == null || !in.isJsonObject()) {
            throw new StubServer.Fail("缺少 userBookstack");
        }
        JsonObject spider = spider(r.store, Store.str(in.getAsJsonObject(), "dataId"),
                Store.str(in.getAsJsonObject(), "dataType"));
        if (bookstack(r.store, r.user, spider) != null) {
            throw new StubServer.Fail("已在书架中");
        }
        JsonObject row = new JsonObject();
        row.add("userId", r.user.get("id"));
        row.add("dataId", spider.get("id"));
        row.add("dataType", spider.get("dataType"));
        return r.store.insert("bookstacks", row);
    }

    /** 移出书架：data = {dataId, dataType}。 */
    private static Object deleteBookstack(Request r) {
        JsonObject q = r.dataObject();
        JsonObject row = bookstack(r.store, r.user, spider(r.store, Store.str(q, "dataId"), Store.str(q, "dataType")));
        if (row == null) {
            throw new StubServer.Fail("不在书架中");
        }
        r.store.delete("bookstacks", "id", row.get("id"));
        return row;
    }

    /**
     * 上传朗读或视频：data 里 voiceUrl（朗读录音）或 url（视频）是已经存到七牛的 key。记一条
     * userVideos，本课文第一次这样上传时按 growRules 加成长值。答 {userVideoIds, growScoreLogList}。
     * 主页上传的视频（goSelectVideo）readDataId 为空，不属于哪篇课文。
     */
    private static Object userVideo(Request r) {
        JsonObject q = r.dataObject();
        boolean voice = q.has("voiceUrl");
        String key = Store.str(q, voice ? "voiceUrl" : "url");
        if (key == null || r.store.file(key) == null) {
            throw new StubServer.Fail("文件不存在，请重新上传");
        }
        String readDataId = Store.str(q, "readDataId");
        if (readDataId != null && !readDataId.isEmpty()) {
            spider(r.store, readDataId, Store.str(q, "readDataType"));
        }
        JsonObject row = q.deepCopy();
        row.add("userId", r.user.get("id"));
        row.addProperty("kind", voice ? "VOICE" : "VIDEO");
        row.addProperty("createDate", System.currentTimeMillis());
        boolean first = true;
        for (JsonObject v : r.store.where("userVideos", "userId", r.user.get("id"))) {
            first &= !(Store.str(v, "kind").equals(Store.str(row, "kind"))
                    && Objects.equals(Store.str(v, "readDataId"), readDataId));
        }
        r.store.insert("userVideos", row);
        JsonObject data = new JsonObject();
        JsonArray ids = new JsonArray();
        ids.add(row.get("id"));
        data.add("userVideoIds", ids);
        data.add("growScoreLogList", first ? grow(r.store, r.user, Store.str(row, "kind"), row) : new JsonArray());
        return data;
    }

    /** 某人的上传（试用次数按它数）：data 是列表查询（search userId eq），答 {list, total}。 */
    private static Object openUserVideo(Request r) {
        return r.store.query("userVideos", r.data());
    }

    /**
     * AI 测评：data = {spiderAssess:{dataType, dataId, userVideoId, voiceUrl, voicePlayTime},
     * result: 引擎结果的 JSON 文本}。记分数和星级，答 {spiderAssessId, growScoreLogList}。
     */
    private static Object assess(Request r) {
        JsonObject row = assessRow(r);
        JsonObject result = Request.json(Store.str(r.dataObject(), "result")).getAsJsonObject();
        int score = result.get("overall").getAsInt();
        int fluency = result.getAsJsonObject("fluency").get("overall").getAsInt();
        row.addProperty("score", score);
        row.addProperty("fluency", fluency);
        row.addProperty("starNum", stars(r.store, score + fluency));
        boolean first = latestAssess(r.store, r.user, spider(r.store, Store.str(row, "dataId"), Store.str(row, "dataType"))) == null;
        r.store.insert("assesses", row);
        JsonObject data = new JsonObject();
        data.add("spiderAssessId", row.get("id"));
        data.add("growScoreLogList", first ? grow(r.store, r.user, "ASSESS", row) : new JsonArray());
        return data;
    }

    /** 引擎忙时的排队测评：同样的 spiderAssess，先记下，稍后再评。 */
    private static Object assessQueue(Request r) {
        JsonObject row = assessRow(r);
        row.addProperty("status", "QUEUED");
        return r.store.insert("assessQueue", row);
    }

    /** 测评记录：data 是列表查询（search dataId、dataType、userId eq，sort createDate desc，limit），答 {list, total}。 */
    private static Object openAssess(Request r) {
        return r.store.query("assesses", r.data());
    }

    /** 星级：data = {score}（总分 + 流利度，0–200），按 starRules 的门槛答 {starNum}。 */
    private static Object starNum(Request r) {
        String score = Store.str(r.dataObject(), "score");
        if (score == null) {
            throw new StubServer.Fail("缺少 score");
        }
        JsonObject data = new JsonObject();
        data.addProperty("starNum", stars(r.store, Double.parseDouble(score)));
        return data;
    }

    /** 本人班级正在进行的打卡活动：答 {currentActivity: 活动或 null}。 */
    private static Object myCurrent(Request r) {
        long now = System.currentTimeMillis();
        JsonElement current = JsonNull.INSTANCE;
        for (JsonObject a : r.store.where("clockActivities", "classId", r.user.get("classId"))) {
            if (a.get("startDate").getAsLong() <= now && now < a.get("endDate").getAsLong()) {
                current = a;
            }
        }
        JsonObject data = new JsonObject();
        data.add("currentActivity", current);
        return data;
    }

    /** 会员天数：只有 VIP 才有 vipEndDate（用户行上的到期日），答 {vipEndDate, isBuy, days}。 */
    private static Object vipDays(Request r) {
        boolean vip = r.store.isVip(r.user);
        JsonElement end = vip && r.user.has("vipEndDate") ? r.user.get("vipEndDate") : JsonNull.INSTANCE;
        JsonObject data = new JsonObject();
        data.add("vipEndDate", end);
        data.addProperty("isBuy", vip);
        data.addProperty("days", end.isJsonNull() ? 0
                : Math.max(0, (end.getAsLong() - System.currentTimeMillis() + DAY - 1) / DAY));
        return data;
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject spider(Store store, String id, String type) {
        JsonObject spider = store.find("spiders", "id", id);
        if (spider == null || !Store.str(spider, "dataType").equals(type)) {
            throw new StubServer.Fail("内容不存在");
        }
        return spider;
    }

    private static JsonObject bookstack(Store store, JsonObject user, JsonObject spider) {
        for (JsonObject b : store.where("bookstacks", "userId", user.get("id"))) {
            if (Store.str(b, "dataId").equals(Store.str(spider, "id"))) {
                return b;
            }
        }
        return null;
    }

    private static JsonObject latestAssess(Store store, JsonObject user, JsonObject spider) {
        JsonObject last = null;
        for (JsonObject a : store.where("assesses", "userId", user.get("id"))) {
            if (Store.str(a, "dataId").equals(Store.str(spider, "id"))
                    && (last == null || a.get("createDate").getAsLong() >= last.get("createDate").getAsLong())) {
                last = a;
            }
        }
        return last;
    }

    /** The posted spiderAssess, checked against the user's own upload. */
    private static JsonObject assessRow(Request r) {
        JsonElement in = r.dataObject().get("spiderAssess");
        if (in == null || !in.isJsonObject()) {
            throw new StubServer.Fail("缺少 spiderAssess");
        }
        JsonObject row = in.getAsJsonObject().deepCopy();
        JsonObject video = r.store.find("userVideos", "id", Store.str(row, "userVideoId"));
        if (video == null || !Store.str(video, "userId").equals(Store.str(r.user, "id"))
                || !Store.str(video, "voiceUrl").equals(Store.str(row, "voiceUrl"))) {
            throw new StubServer.Fail("录音不存在");
        }
        spider(r.store, Store.str(row, "dataId"), Store.str(row, "dataType"));
        row.add("userId", r.user.get("id"));
        row.addProperty("createDate", System.currentTimeMillis());
        return row;
    }

    /** Adds the rule's growth to the user and answers the log list, changeNum as text as the server sends it. */
    private static JsonArray grow(Store store, JsonObject user, String action, JsonObject source) {
        JsonArray logs = new JsonArray();
        JsonObject rule = store.find("growRules", "action", action);
        if (rule != null) {
            JsonObject log = new JsonObject();
            log.add("userId", user.get("id"));
            log.addProperty("action", action);
            log.addProperty("changeNum", Store.str(rule, "changeNum"));
            log.add("sourceId", source.get("id"));
            store.insert("growScoreLogs", log);
            long total = user.has("growScore") ? user.get("growScore").getAsLong() : 0;
            user.addProperty("growScore", total + rule.get("changeNum").getAsLong());
            logs.add(log);
        }
        return logs;
    }

    private static int stars(Store store, double score) {
        int best = 0;
        for (JsonObject rule : store.rows("starRules")) {
            if (score >= rule.get("minScore").getAsDouble()) {
                best = Math.max(best, rule.get("starNum").getAsInt());
            }
        }
        return best;
    }

    /** Newest createDate first, then the page that limit (a JSON text {pn, ps}) names. */
    private static JsonObject page(List<JsonObject> list, JsonObject q) {
        list.sort(Comparator.comparingLong((JsonObject s) -> s.get("createDate").getAsLong()).reversed());
        JsonElement limit = q.has("limit") ? Request.json(q.get("limit").getAsString()) : null;
        int ps = limit == null ? list.size() : limit.getAsJsonObject().get("ps").getAsInt();
        int pn = limit == null ? 1 : limit.getAsJsonObject().get("pn").getAsInt();
        JsonArray items = new JsonArray();
        for (int i = Math.max(0, (pn - 1) * ps); i < Math.min(list.size(), pn * ps) && pn > 0; i++) {
            items.add(list.get(i));
        }
        JsonObject page = new JsonObject();
        page.add("list", items);
        page.addProperty("total", list.size());
        return page;
    }
}
