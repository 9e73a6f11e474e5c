/*
 * Robolectric tests that put the app's list adapters and header helpers inside a launched
 * FeedbackActivity, then check the text, colours, visibility and started screens they produce.
 * setUp starts the stub server through Host and points Constants.H5_URL2 at it, so URLs that
 * adapters build can be predicted. Each test builds a ListView or RecyclerView and feeds it beans
 * from the word, pages or beans helpers. It attaches the view through attach so Robolectric lays
 * it out, then reads the result back through texts or findViewById. Child views exist only after
 * layout, so data is always set before the view is read.
 */
package com.dramevo.literacyxxb.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dramevo.literacyxxb.Host;
import com.dramevo.literacyxxb.PreferencesHelper;
import com.dramevo.literacyxxb.R;
import com.dramevo.literacyxxb.activity.FeedbackActivity;
import com.dramevo.literacyxxb.bean.BookBean;
import com.dramevo.literacyxxb.bean.CorrecTionBean;
import com.dramevo.literacyxxb.bean.DiffCallBack;
import com.dramevo.literacyxxb.bean.DuoBean;
import com.dramevo.literacyxxb.bean.TextBean;
import com.dramevo.literacyxxb.control.ReadMessageHelper;
import com.dramevo.literacyxxb.webview.TopicWebview;
import com.galnovel.mylibrary.base.RecyclerViewAdapter;
import com.galnovel.mylibrary.base.ViewHolderHelper;
import com.galnovel.mylibrary.common.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    /**
     * Activity whose content view receives every view attached by a test.
     */
    private Activity host;

    @Before
    public void setUp() {
        // H5_URL2 is a mutable static, so it is set before the activity launches and before any
        // adapter builds a URL from it.
        Host.server();
        Constants.H5_URL2 = "http://localhost:8360/h5/";
        host = Host.launch(new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class));
    }

    /**
     * Builds one character bean with its pinyin; an empty pin gives a cell with no pinyin, as
     * pages uses.
     */
    private static DuoBean word(String text, String pin) {
        DuoBean bean = new DuoBean();
        bean.setText(text);
        bean.setPing(pin);
        return bean;
    }

    /**
     * Adds the view at full size (-1 is MATCH_PARENT) and lets the main looper run 300 ms, so the
     * view is measured and laid out and its adapter children exist before the caller reads them.
     */
    private <V extends View> V attach(V view) {
        ((ViewGroup) host.findViewById(android.R.id.content)).addView(view, new ViewGroup.LayoutParams(-1, -1));
        Host.settle(Duration.ofMillis(300));
        return view;
    }

    /**
     * Gathers, in order, the strings Host.texts finds under the view, so an assertion can compare
     * a whole row at once.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        Host.texts(view, out);
        return out;
    }

    @Test
    public void wordApdaperHeaderOpensTopicPageAndWordTapsReachTheListener() {
        ListView list = new ListView(host);
        WordApdaper adapter = new WordApdaper(host);
        List<String> tapped = new ArrayList<>();
        adapter.setOnTextClickListener(v -> tapped.add(v.getTag(R.id.tag2) + "/" + v.getTag(R.id.tag1)));
        // The header string pairs each character with its pinyin in brackets; the header shows the
        // pinyin above the character, so the expected texts alternate pinyin and character.
        adapter.addHeaderView(list, "春[chūn]晓[xiǎo]", "", "", "");
        adapter.setZhuantiTitle("古诗", "7");
        list.setAdapter(adapter);
        // The bean whose text is a backslash followed by n splits the rows, so getCount is 2 and
        // the second row holds only 处.
        adapter.pushData(Arrays.asList(word("春", "chūn"), word("眠", "mián"), word("\\n", ""), word("处", "chù")));
        attach(list);

        assertEquals(2, adapter.getCount());
        View header = list.getChildAt(0);
        assertEquals(Arrays.asList("chūn", "春", "xiǎo", "晓", "《古诗》专题阅读 ->"), texts(header));
        // Child 0 is the header, so child 2 is the second data row.
        View second = list.getChildAt(2);
        assertEquals(Arrays.asList("chù", "处"), texts(second));
        ((ViewGroup) second.findViewById(R.id.flex_layout)).getChildAt(0).performClick();
        ((ViewGroup) header.findViewById(R.id.fex_titler)).getChildAt(1).performClick();
        // Taps are recorded as tag2/tag1 in click order: first the data row's first cell, then the
        // header's second title cell, which is 晓 because cell 0 is 春.
        assertEquals("[处/chù, 晓/xiǎo]", tapped.toString());

        // The topic link must start TopicWebview with the name from setZhuantiTitle and the id 7
        // in its detail URL.
        header.findViewById(R.id.tv_zhuanji).performClick();
        Intent topic = Host.nextStarted(host);
        assertEquals(TopicWebview.class.getName(), topic.getComponent().getClassName());
        assertEquals("古诗", topic.getStringExtra("name"));
        // Launching the captured intent lets the page load; the URL is read from the shadow of the
        // WebView held by the static mAgentWeb.
        Host.launch(topic);
        assertEquals(Constants.H5_URL2 + "pages/find/project/detail?type=read&id=7&isFromApp=1&showBtn=true",
                shadowOf(TopicWebview.mAgentWeb.getWebCreator().getWebView()).getLastLoadedUrl());
    }

    @Test
    public void headersReadPinyinAfterASpaceAndWaitForTheirViews() {
        // 头部、底部还没加时设专题和标题图；字和拼音之间有空格
        ListView list = new ListView(host);
        WordApdaper adapter = new WordApdaper(host);
        // Title and image are set before addHeaderView creates the header, so the adapter must
        // keep them and apply them once the view exists.
        adapter.setZhuantiTitle("古诗", "7");
        adapter.setOtherImg(R.mipmap.miyu_title);
        adapter.addHeaderView(list, "春 [chūn]晓", "", "", "");
        list.setAdapter(adapter);
        attach(list);
        // The space before [chūn] is ignored: the pinyin still sits over 春, and 晓 has none.
        assertEquals(Arrays.asList("chūn", "春", "晓"), texts(list.getChildAt(0)));
        // A second setOtherImg, made now that the header view exists, must leave iv_miyu visible.
        adapter.setOtherImg(R.mipmap.miyu_title);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.iv_miyu).getVisibility());

        ((ViewGroup) host.findViewById(android.R.id.content)).removeAllViews();
        // ReadMessageHelper builds the same header into a plain LinearLayout instead of a list.
        LinearLayout page = attach(new LinearLayout(host));
        ReadMessageHelper helper = new ReadMessageHelper(host);
        helper.setShowPin(true);
        helper.setZhuantiTitle("古诗", "7");
        helper.setOtherImg(R.mipmap.miyu_title);
        // 有朝代，没有作者
        helper.addHeaderView(page, "春 [chūn]晓", null, "", "唐");
        Host.settle(Duration.ofMillis(300));
        // The dynasty 唐 is wrapped in 【 and 】; with a null author, no author text appears.
        assertEquals(Arrays.asList("chūn", "春", "晓", "【", "唐", "】"), texts(page));
        helper.setOtherImg(R.mipmap.miyu_title);
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_miyu).getVisibility());
    }

    @Test
    public void bookAdapterLightsTheCellsOfTheDataItHoldsNow() {
        RecyclerView recycler = new RecyclerView(host);
        recycler.setLayoutManager(new LinearLayoutManager(host));
        BookAdapter book = new BookAdapter(recycler);
        recycler.setAdapter(book);
        // The first page is bound before attaching and then replaced, so visibleViewByIndex must
        // colour a cell of the new data, not a cell from a stale holder.
        book.setData(pages("春眠"));
        attach(recycler);
        // 换了页面之后，读到第 0 个字
        book.setData(pages("花落"));
        Host.settle(Duration.ofMillis(300));
        // Only the effect on cell 0 is asserted: its text turns #56BDA2.
        book.visibleViewByIndex(0, 90);
        // Cell 0 lies inside the first row's flex_layout.
        TextView first = ((ViewGroup) recycler.getChildAt(0).findViewById(R.id.flex_layout)).getChildAt(0).findViewById(R.id.tv_text);
        assertEquals("花", first.getText().toString());
        assertEquals(Color.parseColor("#56BDA2"), first.getCurrentTextColor());
    }

    @Test
    public void readMessageAdapterSplitsLinesAndStylesCellsFromSettings() {
        // The settings are saved before the adapter is built so that its constructor reads them.
        PreferencesHelper prefs = new PreferencesHelper(host);
        prefs.saveisShowPin("true");
        prefs.saveisShowcase("false");
        prefs.saveTvpace("默认");
        prefs.saveTvsize("36");
        ReadMessageAdapter reader = new ReadMessageAdapter(host);
        // Each line-break bean ends a section, so two sections result; the punctuation bean with
        // pin 标点 stays in the first section.
        reader.pushData(Arrays.asList(word("春", "chūn"), word("，", "标点"), word("\n", ""), word("晓", "xiǎo"), word("\n", "")));
        assertEquals(2, reader.getSectionCount());
        // 最后一行后面没有换行，也是一段
        reader.pushData(Arrays.asList(word("春", "chūn"), word("\n", ""), word("晓", "xiǎo")));
        assertEquals(2, reader.getSectionCount());

        // 格子由项目自己的 RecyclerViewAdapter 绑定
        RecyclerView grid = new RecyclerView(host);
        // The anonymous adapter hands binding to reader.fillData, so the cell styling can be
        // checked in a real layout.
        RecyclerViewAdapter<DuoBean> cells = new RecyclerViewAdapter<DuoBean>(grid, R.layout.item_text2) {
            @Override
            protected void fillData(ViewHolderHelper helper, int position, DuoBean model) {
                reader.fillData(helper, position, model);
            }
        };
        cells.setData(new ArrayList<>(Arrays.asList(word("春", "chūn"), word("，", "标点"))));
        grid.setLayoutManager(new LinearLayoutManager(host));
        grid.setAdapter(cells);
        attach(grid);

        TextView pin = grid.getChildAt(0).findViewById(R.id.tv_pin);
        TextView text = grid.getChildAt(0).findViewById(R.id.tv_text);
        assertEquals(Arrays.asList("chūn", "春"), Arrays.asList(pin.getText().toString(), text.getText().toString()));
        assertEquals(View.VISIBLE, pin.getVisibility());
        // The cell width set by fillData for the saved size setting is asserted as 216 pixels.
        assertEquals(216, text.getLayoutParams().width);
        // Only the comma is read from the second cell, so its 标点 pin is not shown as text.
        assertEquals(Arrays.asList("，"), texts(grid.getChildAt(1)));
    }

    @Test
    public void correctionListsSelectTheTappedItemOnly() {
        List<CorrecTionBean> kinds = new ArrayList<>();
        for (String info : new String[]{"错别字", "拼音错误", "其他"}) {
            CorrecTionBean bean = new CorrecTionBean();
            bean.setInfo(info);
            kinds.add(bean);
        }
        RecyclerView recycler = new RecyclerView(host);
        recycler.setLayoutManager(new LinearLayoutManager(host));
        JiuCuoAdapter jiuCuo = new JiuCuoAdapter(recycler);
        // The click listener calls select itself, so this checks what select does, not that a tap
        // selects on its own.
        jiuCuo.setOnRVItemClickListener((parent, v, position) -> jiuCuo.select(position));
        jiuCuo.setData(kinds);
        recycler.setAdapter(jiuCuo);
        attach(recycler);
        recycler.getChildAt(1).performClick();
        Host.settle(Duration.ofMillis(300));
        TextView chosen = recycler.getChildAt(1).findViewById(R.id.rb_correc);
        assertEquals("拼音错误", chosen.getText().toString());
        // The chosen item turns white while the first, unchosen item keeps #8E8B80.
        assertEquals(Color.WHITE, chosen.getCurrentTextColor());
        assertEquals(Color.parseColor("#8E8B80"), ((TextView) recycler.getChildAt(0).findViewById(R.id.rb_correc)).getCurrentTextColor());

        ListView listView = new ListView(host);
        ListAdapter checks = new ListAdapter(host);
        checks.setList(kinds);
        listView.setAdapter(checks);
        listView.setOnItemClickListener((parent, v, position, id) -> checks.select(position));
        ((ViewGroup) host.findViewById(android.R.id.content)).removeAllViews();
        // The recycler was removed just before, so the ListView gets the whole content area.
        attach(listView);
        listView.performItemClick(listView.getChildAt(2), 2, 2);
        Host.settle(Duration.ofMillis(300));
        // After select(2), only row 2 is checked.
        assertEquals(Arrays.asList(false, false, true), Arrays.asList(checked(listView, 0), checked(listView, 1), checked(listView, 2)));
        // 滚动时复用的行换成新位置的文字
        View recycled = checks.getView(2, checks.getView(0, null, listView), listView);
        // Row 0's view, passed as convertView for position 2, must have its checkbox text
        // overwritten.
        assertEquals(kinds.get(2).getInfo(), ((CheckBox) recycled.findViewById(R.id.rb_correc)).getText().toString());
    }

    @Test
    public void diffAdapterShowsTheNewListAfterTheDiffIsDispatched() {
        List<TextBean> old = beans("一", "二", "三");
        // 调用方像 DiffUtil 那样：算差异，换列表，再分发
        DiffAdapter adapter = new DiffAdapter(host, old);
        RecyclerView recycler = new RecyclerView(host);
        recycler.setLayoutManager(new LinearLayoutManager(host));
        recycler.setAdapter(adapter);
        attach(recycler);
        assertEquals(Arrays.asList("一", "二", "三"), texts(recycler));

        List<TextBean> next = beans("一", "三", "四");
        // The diff is computed from the old and next lists before setList replaces the adapter's
        // data.
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new DiffCallBack(old, next));
        adapter.setList(next);
        // Dispatching after setList lets the notify calls find the new items: 二 is removed and 四
        // is inserted.
        diff.dispatchUpdatesTo(adapter);
        // 600 ms lets item animations end so removed views are gone before the text is read.
        Host.settle(Duration.ofMillis(600));
        assertEquals(Arrays.asList("一", "三", "四"), texts(recycler));
    }

    /**
     * Reads the CheckBox state in the visible row at that index.
     */
    private static boolean checked(ListView list, int row) {
        return ((CheckBox) list.getChildAt(row).findViewById(R.id.rb_correc)).isChecked();
    }

    /**
     * Makes a one-page book list with one bean per character and no pinyin.
     */
    private static List<BookBean> pages(String text) {
        List<DuoBean> words = new ArrayList<>();
        for (int i = 0; i < text.length(); i++) {
            // substring(i, i + 1) takes one UTF-16 unit, which is a whole character for these CJK
            // strings.
            words.add(word(text.substring(i, i + 1), ""));
        }
        BookBean page = new BookBean();
        page.setList(words);
        return new ArrayList<>(Arrays.asList(page));
    }

    /**
     * Makes TextBeans in argument order for the diff test.
     */
    private static List<TextBean> beans(String... texts) {
        List<TextBean> list = new ArrayList<>();
        for (String text : texts) {
            TextBean bean = new TextBean();
            bean.setText(text);
            list.add(bean);
        }
        return list;
    }
}
