/*
 * Exercises two custom views with real text layout and drawing. A tap on a TView must report the
 * character under it and its index, and TextViewUtils must map the centre of a character's
 * selection rectangle back to the DuoBean stored under that index. A GGKView must report a wiped
 * share after a scratch at two sizes. Each view is attached to the content frame of a fresh
 * Activity and touched through dispatchTouchEvent, so the views' own measuring, layout and touch
 * handling decide the results.
 */
package com.dramevo.literacyxxb.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dramevo.literacyxxb.Host;
import com.dramevo.literacyxxb.bean.DuoBean;
import com.dramevo.literacyxxb.until.TextViewUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

// 真实排版和绘制：字的位置、刮掉的像素
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    private Activity host;

    @Before
    public void setUp() {
        // A new started Activity for each test, so views from an earlier test are never in its
        // content frame.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Adds the view at full width and wrapped height, then idles the main looper so layout has run
     * and getLayout() is non-null before positions are read.
     */
    private <V extends View> V attach(V view) {
        ((ViewGroup) host.findViewById(android.R.id.content)).addView(view, new ViewGroup.LayoutParams(-1, -2));
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both now; the caller's action picks down, move or up.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void tappedCharactersAreFoundPastPaddingAndByIndex() {
        TView poem = new TView(host);
        poem.setTextSize(30);
        poem.setPadding(60, 80, 0, 0);
        poem.setText("春眠不觉晓");
        List<String> taps = new ArrayList<>();
        poem.setOnClickWordListener((v, word, index) -> taps.add(word + "" + index));
        attach(poem);
        Layout layout = poem.getLayout();
        // The midpoint of the left edges of characters 1 and 2 is the middle of 眠. Layout
        // coordinates start inside the padding, so the total left padding is added: if 眠 spans 40
        // to 80, x is 60 plus the padding.
        float x = poem.getTotalPaddingLeft() + (layout.getPrimaryHorizontal(1) + layout.getPrimaryHorizontal(2)) / 2;
        float y = poem.getTotalPaddingTop() + (layout.getLineTop(0) + layout.getLineBottom(0)) / 2f;
        touch(poem, MotionEvent.ACTION_DOWN, x, y);
        touch(poem, MotionEvent.ACTION_UP, x, y);
        // Runs anything the click posted before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[眠1]", taps.toString());

        // 按序号（字符串）存的字
        TextView text = attach(new TextView(host));
        text.setTextSize(30);
        text.setText("春眠不觉晓");
        shadowOf(Looper.getMainLooper()).idle();
        Map<String, DuoBean> beans = new HashMap<>();
        for (int i = 0; i < 5; i++) {
            DuoBean bean = new DuoBean();
            bean.setText(text.getText().toString().substring(i, i + 1));
            // Keys are the index as a string, "0" to "4", and each bean holds one character.
            beans.put(i + "", bean);
        }
        Rect rect = TextViewUtils.getTextViewSelectionRect(text, 2);
        // The centre of character 2's rectangle must resolve to the bean for 不.
        assertEquals("不", TextViewUtils.getTextViewSelectionIndex(beans, text, rect.centerX(), rect.centerY()).getText());
    }

    @Test
    public void ggkViewCountsTheScratchWhateverSizeItIsMeasuredAt() {
        GGKView card = new GGKView(host);
        List<Integer> percents = new ArrayList<>();
        card.setOnWipeListener(percents::add);
        // Called once; both sizes below reuse the same card and listener.
        card.scratchStart();
        // 先比刮层图片小，再比它大
        for (int size : new int[]{50, 1000}) {
            card.measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY));
            // The card is exactly 50 x 50, then 1000 x 1000, laid out at the origin.
            card.layout(0, 0, size, size);
            // Drops reports from the previous size, so each size must report on its own.
            percents.clear();
            touch(card, MotionEvent.ACTION_DOWN, 5, 5);
            touch(card, MotionEvent.ACTION_MOVE, 40, 40);
            // Drawn between the move and the up, on a bitmap of the card's own size.
            card.draw(new Canvas(Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)));
            touch(card, MotionEvent.ACTION_UP, 40, 40);
            // The size in the message tells which pass timed out.
            Host.waitUntil("the scratched share at " + size, () -> !percents.isEmpty());
        }
    }
}
