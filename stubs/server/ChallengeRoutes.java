// Stand-in for the app's backend (the maker's server cannot be had): the routes of one part of the
// app. It is run by the README's start and by the tests.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * 识字闯关、生字和词语闯关、闯关结果页的接口。
 * Learned words are rows {userId, word} of learnedWords; every scored attempt is a row of
 * wordRecords; a task opened from a challenge is a row {userId, taskId} of commonTaskRecords.
 */
final class ChallengeRoutes {

    private ChallengeRoutes() {
    }

    static void register(StubServer server) {
        server.get("open/chs/word/word", StubServer.OPEN, ChallengeRoutes::word);
        server.get("open/chs/words/detail", StubServer.OPEN, ChallengeRoutes::wordsDetail);
        server.post("user/matchread/me/words", StubServer.USER, ChallengeRoutes::learnWords);
        server.post("practice/word/record", StubServer.USER, ChallengeRoutes::wordRecord);
        server.post("common/task/record", StubServer.USER, ChallengeRoutes::taskRecord);
        server.get("count", StubServer.USER, ChallengeRoutes::count);
    }

    /** 单字：data = {"word":...}，答 {"m":{id, word, pinyinList:[{pinyin, voice}], ...}, "isLearn"}。 */
    private static Object word(Request r) {
        String word = required(r.dataObject(), "word");
        JsonObject row = r.store.find("words", "word", word);
        if (row == null) {
            throw new StubServer.Fail("没有这个字: " + word);
        }
        JsonObject m = row.deepCopy();
        JsonObject pinyin = new JsonObject();
        pinyin.addProperty("pinyin", Store.str(row, "pinyin"));
        pinyin.addProperty("voice", orEmpty(Store.str(row, "voice")));
        JsonArray pinyinList = new JsonArray();
        pinyinList.add(pinyin);
        m.add("pinyinList", pinyinList);
        JsonObject data = new JsonObject();
        data.add("m", m);
        data.addProperty("isLearn", knows(r, word));
        return data;
    }

    /** 词语：data = {"words":...}，答 {"detail":{words, wordsPinyinList:[{words, pinyin(每字一项的 JSON 数组文本), voice}]}, "isLearn"}。 */
    private static Object wordsDetail(Request r) {
        String words = required(r.dataObject(), "words");
        JsonObject row = r.store.find("phrases", "words", words);
        if (row == null) {
            throw new StubServer.Fail("没有这个词语: " + words);
        }
        JsonObject pinyin = new JsonObject();
        pinyin.addProperty("words", words);
        pinyin.addProperty("pinyin", row.get("pinyin").toString());
        pinyin.addProperty("voice", orEmpty(Store.str(row, "voice")));
        JsonArray list = new JsonArray();
        list.add(pinyin);
        JsonObject detail = new JsonObject();
        detail.addProperty("words", words);
        detail.add("wordsPinyinList", list);
        JsonObject data = new JsonObject();
        data.add("detail", detail);
        data.addProperty("isLearn", knows(r, words));
        return data;
    }

    /** 我认识这些字：data = {"words":[...]}，新认识的字记到 learnedWords，答 {"added", "storyWords"}。 */
    private static Object learnWords(Request r) {
        JsonElement words = r.dataObject().get("words");
        if (words == null || !words.isJsonArray() || words.getAsJsonArray().size() == 0) {
            throw new StubServer.Fail("words 不能为空");
        }
        int added = 0;
        for (JsonElement w : words.getAsJsonArray()) {
            String word = w.isJsonNull() ? "" : w.getAsString();
            if (!word.isEmpty() && !knows(r, word)) {
                JsonObject row = new JsonObject();
                row.add("userId", r.user.get("id"));
                row.addProperty("word", word);
                r.store.insert("learnedWords", row);
                added++;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("added", added);
        data.addProperty("storyWords", r.store.count("learnedWords", "userId", r.user.get("id")));
        return data;
    }

    /** 一次跟读的记录：data = {"wordRecord":{source, sourceId, day, word, optionWord, isCorrect}, "type"?}。 */
    private static Object wordRecord(Request r) {
        JsonElement record = r.dataObject().get("wordRecord");
        if (record == null || !record.isJsonObject()) {
            throw new StubServer.Fail("缺少 wordRecord");
        }
        JsonObject row = record.getAsJsonObject().deepCopy();
        required(row, "word");
        required(row, "source");
        row.remove("id");
        row.add("userId", r.user.get("id"));
        row.add("type", r.dataObject().get("type"));
        return r.store.insert("wordRecords", row);
    }

    /** 进入任务：data = {"taskId":...}，记一条当前用户的任务记录。 */
    private static Object taskRecord(Request r) {
        JsonObject row = new JsonObject();
        row.add("userId", r.user.get("id"));
        row.addProperty("taskId", required(r.dataObject(), "taskId"));
        return r.store.insert("commonTaskRecords", row);
    }

    /** 识字量：{"storyWords": 当前用户认识的字数}。 */
    private static Object count(Request r) {
        JsonObject data = new JsonObject();
        data.addProperty("storyWords", r.store.count("learnedWords", "userId", r.user.get("id")));
        return data;
    }

    private static boolean knows(Request r, String word) {
        if (r.user == null) {
            return false;
        }
        for (JsonObject row : r.store.where("learnedWords", "userId", r.user.get("id"))) {
            if (word.equals(Store.str(row, "word"))) {
                return true;
            }
        }
        return false;
    }

    private static String required(JsonObject o, String field) {
        String value = Store.str(o, field);
        if (value == null || value.isEmpty()) {
            throw new StubServer.Fail("缺少 " + field);
        }
        return value;
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
