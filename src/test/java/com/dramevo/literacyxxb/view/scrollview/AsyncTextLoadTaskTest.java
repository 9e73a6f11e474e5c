/*
 * Runs AsyncTextLoadTask on three punctuated lines followed by 55 unpunctuated characters. It then
 * reads the task's private list of TextBean chunks by reflection and compares it with the expected
 * cut points.
 */
package com.dramevo.literacyxxb.view.scrollview;

import com.dramevo.literacyxxb.activity.ReadMessageActivity;
import com.dramevo.literacyxxb.bean.TextBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AsyncTextLoadTaskTest {

    @Test
    public void splitsTextIntoChunksOfAtMostFiftyCharactersEndingAtAMark() throws Exception {
        ReadMessageActivity reader = Robolectric.buildActivity(ReadMessageActivity.class).get();
        // 24 characters ending in a full stop, so three copies cover indexes 0 to 71.
        String poem = "春眠不觉晓，处处闻啼鸟。夜来风雨声，花落知多少。";
        String text = poem + poem + poem + "白日依山尽黄河入海流欲穷千里目更上一层楼白日依山尽黄河入海流欲穷千里目更上一层楼白日依山尽黄河入海流欲穷千里目";
        AsyncTextLoadTask task = new AsyncTextLoadTask(reader, text);

        assertEquals(text, task.execute().get(10, TimeUnit.SECONDS));
        Field field = AsyncTextLoadTask.class.getDeclaredField("list");
        field.setAccessible(true);
        List<String> chunks = new ArrayList<>();
        for (TextBean bean : (List<TextBean>) field.get(task)) {
            chunks.add(bean.getText());
        }
        // 每段断在 50 字内最后一个标点之后；没有标点就整 50 字断开，剩下的是最后一段
        String noMarks = text.substring(72);
        // From index 0, the last mark within 50 characters is at 47, giving two poems (48). From
        // 48, the last mark ends at 71, giving one poem (24). The 55 unmarked characters then
        // split into 50 and 5.
        assertEquals(Arrays.asList(poem + poem, poem, noMarks.substring(0, 50), noMarks.substring(50)), chunks);
    }
}
