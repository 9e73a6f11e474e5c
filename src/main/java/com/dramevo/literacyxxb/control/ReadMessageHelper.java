/*
 * Builds a reading page out of per-character cells, each showing a character, its pinyin above it
 * and an optional grid background, between a header (title, dynasty and author, image, topic link)
 * and a footer (scratch card, explanation, example, source). init cuts the parsed bean list into
 * blocks of 100. Each extThreadForWorkData call loads the next block on a background thread,
 * grouping cells into row containers and posting every view addition to the UI thread. Each cell
 * goes into fontViews, and all but the dynasty brackets also go into fontSpecialViews. The bulk
 * methods walk these lists to change font, size, pinyin and grid visibility and read colour, and
 * to run a recitation mode that hides characters and reveals them by index with a score colour.
 * Per-cell state travels in the view tags tag1 to tag6.
 */
package com.dramevo.literacyxxb.control;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.android.flexbox.FlexboxLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.galnovel.mylibrary.common.Constants;
import com.galnovel.mylibrary.util.GlideUtil;
import com.dramevo.literacyxxb.PreferencesHelper;
import com.dramevo.literacyxxb.R;
import com.dramevo.literacyxxb.bean.DuoBean;
import com.dramevo.literacyxxb.image.RoundedImageView;
import com.dramevo.literacyxxb.listener.TSTextClickListener;
import com.dramevo.literacyxxb.util.TSTextUtils;
import com.dramevo.literacyxxb.view.ScratchView;
import com.dramevo.literacyxxb.webview.TopicWebview;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves as the click listener of every cell it builds and forwards those clicks to the
 * TSTextClickListener.
 */
public class ReadMessageHelper implements View.OnClickListener {
    //数据展示页面
    private Activity context;
    private static ReadMessageHelper instance;
    /**
     * Static, so it is replaced each time a helper is constructed; the holder classes below
     * inflate with it as well.
     */
    private static LayoutInflater inflater;
    /**
     * Number of beans per block, which is how many one extThreadForWorkData call loads.
     */
    private int pageFontSize = 100;
    /**
     * Index of the next block to load. init resets it and each load advances it.
     */
    private int curloadPageIndex = 0;
    /**
     * Style code passed to TSTextUtils.changeTextFontStyle for both the pinyin and the character.
     */
    private int mFontType = 1;
    /**
     * Base character size for body cells. Pinyin gets (int)(mFontSize * dltPin) and the cell box
     * mFontSize * dltRlt, so 30 gives pinyin 12 and a 150 by 150 box.
     */
    private int mFontSize = 30;
    /**
     * Extra size for title cells. With a base of 30 a title character is 38, its pinyin (int)(38 *
     * 0.4) = 15, and its box (38 - 2) * 5 = 180.
     */
    private int dltFont = 8;
    private float dltPin = 0.4f;
    private int dltRlt = 5;
    /**
     * Source of the pinyin-visibility preference that changePinStatus reads; this can differ from
     * isShowPin.
     */
    private PreferencesHelper helper;
    /**
     * Both holders are created lazily on the first add call and reused afterwards.
     */
    private ViewHolderHeader holderHeader;
    private ViewHolderFooter holderFooter;
    //对外还需要设置的字段
    private boolean isShowPin = false;
    private boolean isShwoDig = false;
    private boolean isShowTian = false;
    /**
     * Blocks of at most pageFontSize beans in their original order, filled by
     * slipSectionBlockData.
     */
    private List<List<DuoBean>> itemWordsBlock = new ArrayList<>();
    /**
     * fontSpecialViews holds only the cells that take part in indexed lookup (findCharByIndex and
     * visibleViewByIndex). The dynasty bracket cells are left out, so indexes count only real
     * content characters. Both lists are filled on the loading thread while the UI thread walks
     * them, so they are copy-on-write lists.
     */
    private List<View> fontSpecialViews = new CopyOnWriteArrayList<>();
    /**
     * Every cell built by either cell factory, header and body, in creation order; font, size,
     * pinyin, grid and colour changes walk this list.
     */
    private List<View> fontViews = new CopyOnWriteArrayList<>();
    /**
     * Words the reader already knows. While it is null, no parsed bean is marked read.
     */
    private ArrayList<String> knowWordsData;
    /**
     * Carried across extThreadForWorkData calls, so a row that is still open at the end of one
     * block keeps receiving cells from the next block.
     */
    private ViewHolderWordParent lastHolder = null;
    private DuoBean lastDuoBean = null;
    private TSTextClickListener mTextClickListener;
    /**
     * When true, cells created from now on start hidden and in the recitation colour instead of
     * the read or unread colour.
     */
    private boolean isRectisMode = false;
    /**
     * When true, inVisibleViewItem shows every character instead of hiding the non-head Chinese
     * ones.
     */
    private boolean isFnsRectisMode = false;

    public boolean isRectisMode() {
        return isRectisMode;
    }

    public void setRectisMode(boolean rectisMode) {
        isRectisMode = rectisMode;
    }

    public boolean isFnsRectisMode() {
        return isFnsRectisMode;
    }

    public void setFnsRectisMode(boolean fnsRectisMode) {
        isFnsRectisMode = fnsRectisMode;
    }

    public ReadMessageHelper(Activity context) {
        this.context = context;
        // Assigns the shared static inflater; the holder classes need it, so a helper must be
        // constructed before any holder.
        inflater = LayoutInflater.from(context);
        this.helper = new PreferencesHelper(context);
    }

    /**
     * Only resets the block index and re-splits. Rows, cells and lastHolder from an earlier load
     * stay, and a null or empty list leaves the old blocks in place because slipSectionBlockData
     * returns before clearing.
     */
    public void init(List<DuoBean> allWorksList) {
        curloadPageIndex = 0;
        slipSectionBlockData(allWorksList);
    }

    /**
     * Parses title, dynasty and author into cells and fills the header, adding the header to view
     * only on the first call. The flex layouts are not cleared, so cells from a later call go
     * after the existing ones.
     */
    public void addHeaderView(ViewGroup view, String title, String authorName,
                              String img_url, String dynasty) {
        if (view == null) return;
        if (holderHeader == null) {
            holderHeader = new ViewHolderHeader();
            view.addView(holderHeader.view);
        }

        if (!TSTextUtils.isEmpty(title)) {
            holderHeader.fex_titler.setVisibility(View.VISIBLE);
            List<DuoBean> titleStrList = parseStrFullWordsBean(title);
            int size = titleStrList.size();
            for (int i = 0; i < size; i++) {
                DuoBean duoBean = titleStrList.get(i);
                // Only the first character of a title longer than one character is flagged head;
                // head cells stay visible in recitation mode.
                if (i == 0 && size > 1) {
                    duoBean.setHead(true);
                }
                View viewTitle = createWorksForViewForTitle(duoBean);
                holderHeader.fex_titler.addView(viewTitle);
            }
        } else {
            holderHeader.fex_titler.setVisibility(View.GONE);
        }
        if (TSTextUtils.isEmpty(dynasty) && TSTextUtils.isEmpty(authorName)) {
            holderHeader.flex_author.setVisibility(View.GONE);
        } else {
            holderHeader.flex_author.setVisibility(View.VISIBLE);
            if (!TSTextUtils.isEmpty(dynasty)) {
                // The brackets are built with the cancel flag, so they take font changes through
                // fontViews but are left out of the indexed lookups.
                List<DuoBean> flagLStrList = parseStrFullWordsBean("【");
                List<DuoBean> dynastyStr = parseStrFullWordsBean(dynasty);
                List<DuoBean> flagRStrList = parseStrFullWordsBean("】");
                for (DuoBean duoBean : flagLStrList) {
                    View viewTitle = createWorksForView(duoBean, true);
                    holderHeader.flex_author.addView(viewTitle);
                }

                for (int i = 0; i < dynastyStr.size(); i++) {
                    DuoBean liteMessageBean = dynastyStr.get(i);
                    if (i == 0 && dynastyStr.size() > 1) {
                        liteMessageBean.setHead(true);
                    }
                    View viewDynasty = createWorksForView(liteMessageBean);
                    holderHeader.flex_author.addView(viewDynasty);
                }

                for (DuoBean duoBean : flagRStrList) {
                    View viewTitle = createWorksForView(duoBean, true);
                    holderHeader.flex_author.addView(viewTitle);
                }
            }

            // If the dynasty is set but authorName is empty or null, this still parses an empty
            // list and adds nothing.
            List<DuoBean> authorStrList = parseStrFullWordsBean(authorName);
            int size = authorStrList.size();
            for (int i = 0; i < size; i++) {
                DuoBean duoBean = authorStrList.get(i);
                if (i == 0 && size > 1) {
                    duoBean.setHead(true);
                }
                View viewTitle = createWorksForView(duoBean);
                holderHeader.flex_author.addView(viewTitle);
            }
        }
        if (!TSTextUtils.isEmpty(img_url)) {
            holderHeader.iv_message_img.setVisibility(View.VISIBLE);
            // The stored path is relative; it is appended to the Constants.QI_NIU prefix before
            // loading.
            GlideUtil.display(context, Constants.QI_NIU + img_url, holderHeader.iv_message_img);
        } else {
            holderHeader.iv_message_img.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing before addHeaderView. An empty topic name hides the link; otherwise a click
     * opens TopicWebview with a relative page path built from topicId, plus the name as an extra.
     */
    public void setZhuantiTitle(String topicName, String topicId) {
        if (holderHeader != null && !TSTextUtils.isEmpty(topicName)) {
            holderHeader.tv_zhuanji.setVisibility(View.VISIBLE);
            holderHeader.tv_zhuanji.setText("《" + topicName + "》专题阅读 ->");
            holderHeader.tv_zhuanji.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // topicId is concatenated as given, so a null id becomes the text null in the
                    // path.
                    String url = "pages/find/project/detail?type=read&id=" + topicId + "&isFromApp=1&showBtn=true";

                    Intent intent = new Intent(context, TopicWebview.class);
                    intent.putExtra("url", url);
                    intent.putExtra("name", topicName);
                    context.startActivity(intent);
                }
            });
        } else if (holderHeader != null) {
            holderHeader.tv_zhuanji.setVisibility(View.GONE);
        }
    }

    /**
     * Before addHeaderView this does nothing, and the footer divider is shown only once
     * addFooterView has run.
     */
    public void setOtherImg(int resId) {
        if (holderHeader != null && resId > 0) {
            if (holderFooter != null) {
                holderFooter.line.setVisibility(View.VISIBLE);
            }
            // The image replaces the title row: the title flex is hidden whenever a positive
            // resource id is given.
            holderHeader.fex_titler.setVisibility(View.GONE);
            holderHeader.iv_miyu.setVisibility(View.VISIBLE);
            holderHeader.iv_miyu.setBackground(context.getResources().getDrawable(resId));
        } else if (holderHeader != null) {
            holderHeader.iv_miyu.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the footer and adds it only once, however often it is called. Each footer section
     * becomes visible only through its own show method.
     */
    public void addFooterView(ViewGroup view) {
        if (view == null) return;
        if (holderFooter == null) {
            holderFooter = new ViewHolderFooter();
            view.addView(holderFooter.view);
        }
    }

    /**
     * scratch_main is reset on every call. When the scratch completes, the message text is
     * requested as audio over the network and plays once it is prepared.
     */
    public void showGuaCard(String msg) {
        // An empty message, or a footer that does not exist yet, leaves the footer untouched.
        if (TSTextUtils.isEmpty(msg)) return;
        if (holderFooter != null) {
            holderFooter.line.setVisibility(View.VISIBLE);
            holderFooter.rl_guagua.setVisibility(View.VISIBLE);
            holderFooter.tv_gua.setText(msg);
            // Resetting before the listener is attached covers the card again for the new message.
            holderFooter.scratch_main.reset();
            holderFooter.scratch_main.setEraseStatusListener(new ScratchView.EraseStatusListener() {
                @Override
                public void onCompleted(View view) {
                    String url = "https://tts.example/api/tts/open/baidu?per=5118&time="
                            + System.currentTimeMillis() + "&text=" + msg;
                    // A new player is made for each completed scratch. prepareAsync loads without
                    // blocking the UI thread, and the prepared listener starts playback. An
                    // IOException from setDataSource is only printed, so nothing plays.
                    MediaPlayer mediaPlayer = new MediaPlayer();
                    try {
                        mediaPlayer.setDataSource(url);
                        mediaPlayer.setOnPreparedListener(MediaPlayer::start);
                        mediaPlayer.prepareAsync();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onProgress(int percent) {
                }
            });
        }
    }

    /**
     * Each of the three show methods reveals the divider, the shared container rll_xiehou and its
     * own section. Any combination can therefore be visible, and an empty message leaves its
     * section hidden.
     */
    public void showTextShiYi(String msg) {
        if (TSTextUtils.isEmpty(msg)) return;
        if (holderFooter != null) {
            holderFooter.line.setVisibility(View.VISIBLE);
            holderFooter.rll_xiehou.setVisibility(View.VISIBLE);
            holderFooter.ll_shiyi.setVisibility(View.VISIBLE);
            holderFooter.tv_explain.setText(msg);
        }
    }

    public void showTextLiJu(String msg) {
        if (TSTextUtils.isEmpty(msg)) return;
        if (holderFooter != null) {
            holderFooter.line.setVisibility(View.VISIBLE);
            holderFooter.rll_xiehou.setVisibility(View.VISIBLE);
            holderFooter.ll_liju.setVisibility(View.VISIBLE);
            holderFooter.tv_example.setText(msg);
        }
    }

    public void showTextFrom(String msg) {
        if (TSTextUtils.isEmpty(msg)) return;
        if (holderFooter != null) {
            holderFooter.line.setVisibility(View.VISIBLE);
            holderFooter.rll_xiehou.setVisibility(View.VISIBLE);
            holderFooter.ll_from.setVisibility(View.VISIBLE);
            holderFooter.tv_from.setText(msg);
        }
    }

    /**
     * This duplicates parseStrFullWordsBean and is not called.
     */
    private ArrayList<DuoBean> parseStrFullWordsBean1(String content) {
        //文本格式：字[拼音]
        content = replaceStrOfChars(content);
        ArrayList<DuoBean> beans = new ArrayList<>();
        if (content.isEmpty()) {
            beans.clear();
            return beans;
        }
        String regex = "(((.)\\s?\\[(.*?)\\])|(\\\\[a-z]|\\S))";


        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(content);
        int i = 0;
        while (matcher.find()) {
            // 直接获取匹配到的字符串
            String str = matcher.group();
            if (str != null) {
                if (str.contains("[") && str.contains("]")) {
                    int left = str.indexOf("[");
                    int right = str.indexOf("]");
                    if (left != -1 && right != -1) {//如果存在
                        DuoBean lbean = new DuoBean();
                        String ch = matcher.group(3);
                        lbean.setText(ch);
                        lbean.setPing(str.substring(str.indexOf("[") + 1, str.indexOf("]")));
                        lbean.setIndex(i + "");
                        beans.add(lbean);
                        boolean isChinese = TSTextUtils.isChineseByScript(ch);
                        lbean.setChinese(isChinese);
                        if (knowWordsData != null) {
                            //是否读过
                            boolean isRead = knowWordsData.contains(ch);
                            lbean.setReader(isRead);
                        }
                    }
                } else {
                    DuoBean lbean = new DuoBean();
                    lbean.setText(str + "");
                    lbean.setPing("");
                    lbean.setIndex(i + "");
                    beans.add(lbean);
                    boolean isChinese = TSTextUtils.isChineseByScript(str);
                    lbean.setChinese(isChinese);
                    if (knowWordsData != null) {
                        //是否读过
                        boolean isRead = knowWordsData.contains(str);
                        lbean.setReader(isRead);
                    }
                }
                i++;
            }
        }
        return beans;
    }

    /**
     * Turns text in the form character[pinyin] into one bean per token, with text, pinyin, running
     * index, Chinese flag and read flag. For example, 床[chuang]前 gives bean 0 with text 床 and
     * pinyin chuang, then bean 1 with text 前 and empty pinyin.
     */
    private ArrayList<DuoBean> parseStrFullWordsBean(String content) {
        //文本格式：字[拼音]
        content = replaceStrOfChars(content);
        ArrayList<DuoBean> beans = new ArrayList<>();
        if (content.isEmpty()) {
            beans.clear();
            return beans;
        }
        // The first alternative takes a character, an optional whitespace and a bracketed pinyin.
        // The second takes a backslash plus a lowercase letter, such as the \n made by
        // replaceStrOfChars, or else any single non-whitespace character. Whitespace outside
        // brackets therefore produces no bean.
        String regex = "(((.)\\s?\\[(.*?)\\])|(\\\\[a-z]|\\S))";


        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(content);
        int i = 0;
        while (matcher.find()) {
            // 直接获取匹配到的字符串
            String str = matcher.group();
            if (str != null) {
                if (str.contains("[") && str.contains("]")) {
                    int left = str.indexOf("[");
                    int right = str.indexOf("]");
                    if (left != -1 && right != -1) {//如果存在
                        DuoBean lbean = new DuoBean();
                        // Adding the bean before filling it is harmless, since the list holds the
                        // same object that is then set up.
                        beans.add(lbean);
                        // The character is the pattern's group 3, so a space before '[' is skipped.
                        String ch = matcher.group(3);
                        lbean.setText(ch);
                        // The pinyin is the text between the first [ and the first ] of the match.
                        lbean.setPing(str.substring(str.indexOf("[") + 1, str.indexOf("]")));
                        // Every token advances the index, punctuation and \n included, so indexes
                        // are positions in the parsed sequence and not counts of Chinese
                        // characters.
                        lbean.setIndex(i + "");
                        boolean isChinese = TSTextUtils.isChineseByScript(ch);
                        lbean.setChinese(isChinese);
                        if (knowWordsData != null) {
                            //是否读过
                            boolean isRead = knowWordsData.contains(ch);
                            lbean.setReader(isRead);
                        }
                    }
                } else {
                    DuoBean lbean = new DuoBean();
                    lbean.setText(str + "");
                    lbean.setPing("");
                    lbean.setIndex(i + "");
                    boolean isChinese = TSTextUtils.isChineseByScript(str);
                    lbean.setChinese(isChinese);
                    beans.add(lbean);
                    // Unlike isReadFont, this test is exact: it neither trims nor ignores case.
                    if (knowWordsData != null) {
                        //是否读过
                        boolean isRead = knowWordsData.contains(str);
                        lbean.setReader(isRead);
                    }
                }
                i++;
            }
        }
        return beans;
    }

    /**
     * True when the trimmed text equals a known word, ignoring case. Empty text or a null list
     * gives false.
     */
    private boolean isReadFont(String text) {
        if (TSTextUtils.isEmpty(text)) return false;
        if (knowWordsData != null) {
            for (String str : knowWordsData) {
                if (text.trim().equalsIgnoreCase(str.trim())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Real newlines become the literal two characters \n so the pattern keeps each one as a single
     * token. Carriage returns are dropped. A null content becomes the empty string.
     */
    private String replaceStrOfChars(String content) {
        if (TSTextUtils.isEmpty(content)) return "";
        // Newlines are converted before carriage returns are removed, so a \r\n pair ends up as a
        // single \n token.
        content = content.replace("\n", "\\n");
        return content.replace("\r", "");
    }

    /**
     * Each call loads one block on a new thread. Views are inflated on that thread, and every
     * addition to the page is posted to the UI thread, where posts run in order. A row container
     * starts at the first non-break bean and after any line break; line-break beans themselves
     * make no cell, and consecutive breaks collapse. For example, A, B, break, break, C gives row
     * one with A and B and row two with C, and A and C are flagged head.
     */
    public void extThreadForWorkData(final ViewGroup view, final PullToRefreshScrollView pullToRefreshView) {
        new Thread(() -> {
            if (itemWordsBlock != null && itemWordsBlock.size() > 0) {
                int wordsCount = itemWordsBlock.size();
                // With nothing left to load, this only ends the refresh indicator.
                if (curloadPageIndex >= wordsCount) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pullToRefreshView.onRefreshComplete();
                        }
                    });
                    return;
                }
                List<DuoBean> blockWordsList = itemWordsBlock.get(curloadPageIndex);
                if (blockWordsList != null && blockWordsList.size() > 0) {
                    int blockSize = blockWordsList.size();
                    for (int i = 0; i < blockSize; i++) {
                        DuoBean duoBean = blockWordsList.get(i);
                        if (lastHolder == null) {
                            // Line breaks before the first row are skipped, so the page never
                            // starts with an empty row.
                            if (!duoBean.isFlagBr()) {
                                lastDuoBean = duoBean;

                                View itemView = inflater.inflate(R.layout.activity_message_adp_item, null);
                                ViewHolderWordParent viewHolderWordParent = new ViewHolderWordParent(itemView);
                                duoBean.setHead(true);
                                lastHolder = viewHolderWordParent;
                                // The row is posted before its first cell is posted, so the row is
                                // attached before cells are added to it.
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        view.addView(itemView);
                                    }
                                });
                                createWorks(viewHolderWordParent, duoBean);
                            }
                        } else {
                            if (lastDuoBean.isFlagBr()) {
                                if (duoBean.isFlagBr()) {
                                    lastDuoBean = duoBean;
                                } else {
                                    lastDuoBean = duoBean;
                                    View itemView = inflater.inflate(R.layout.activity_message_adp_item, null);
                                    ViewHolderWordParent viewHolderWordParent = new ViewHolderWordParent(itemView);
                                    duoBean.setHead(true);
                                    lastHolder = viewHolderWordParent;
                                    context.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            view.addView(itemView);
                                        }
                                    });
                                    createWorks(viewHolderWordParent, duoBean);
                                }
                            } else {
                                if (duoBean.isFlagBr()) {
                                    lastDuoBean = duoBean;
                                } else {
                                    lastDuoBean = duoBean;
                                    createWorks(lastHolder, duoBean);
                                }
                            }

                        }
                    }
                }
                // After the last block, pull mode is disabled so no further load is asked for;
                // otherwise ending the refresh lets the next pull call this again.
                curloadPageIndex++;
                if (curloadPageIndex >= wordsCount) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pullToRefreshView.setMode(PullToRefreshBase.Mode.DISABLED);
                        }
                    });
                } else {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pullToRefreshView.onRefreshComplete();
                        }
                    });
                }
            }
        }).start();
    }

    private View createWorksForView(DuoBean lbean) {
        return createWorksForView(lbean, false);
    }

    /**
     * Inflates one body cell and records its state in tags: tag1 pinyin, tag2 text, tag3 whether
     * it is a title cell (false here), tag4 head, tag5 Chinese, tag6 read. The cancel flag keeps
     * the cell out of fontSpecialViews, which changes which cell each index finds.
     */
    private View createWorksForView(DuoBean lbean, boolean isCancelAddSpeckView) {
        if (lbean == null) return null;
        View itemView = inflater.inflate(R.layout.item_text2, null);
        itemView.setTag(R.id.tag1, lbean.getPing());
        itemView.setTag(R.id.tag2, lbean.getText());
        itemView.setTag(R.id.tag3, false);
        itemView.setTag(R.id.tag4, lbean.isHead());
        itemView.setTag(R.id.tag5, lbean.isChinese());
        itemView.setTag(R.id.tag6, lbean.isReader());
        TextView tv_pin = itemView.findViewById(R.id.tv_pin);
        TextView tv_text = itemView.findViewById(R.id.tv_text);
        ImageView iv_text_bg = itemView.findViewById(R.id.iv_text_bg);
        tv_pin.setText(lbean.getPing());
        tv_text.setText(lbean.getText());
        {

            fontViews.add(itemView);
            if (!isCancelAddSpeckView) {
                fontSpecialViews.add(itemView);
            }
            TSTextUtils.changeTextFontStyle(tv_pin, mFontType);
            TSTextUtils.changeTextFontStyle(tv_text, mFontType);
            TSTextUtils.changeTextFontSize(tv_pin, (int) (mFontSize * dltPin));
            TSTextUtils.changeTextFontSize(tv_text, mFontSize);
            // Both the character and the pinyin get a width of mFontSize * dltRlt, for example 150
            // at size 30.
            changeTextParamer(tv_text, tv_pin, mFontSize * dltRlt);

            changeTextUI(tv_text, tv_pin, iv_text_bg);

            {
                // In recitation mode the cell is hidden according to its head and Chinese tags and
                // painted in the recitation colour; otherwise colour code 2 marks a read word and
                // code 1 an unread one.
                if (isRectisMode) {//初始化时候为空隐藏
                    inVisibleViewItem(itemView);
                    restoreFontStyle(itemView);
                } else {
                    if (lbean.isReader()) {//已读
                        TSTextUtils.changeTextFontColor(tv_pin, 2);
                        TSTextUtils.changeTextFontColor(tv_text, 2);
                    } else {
                        TSTextUtils.changeTextFontColor(tv_pin, 1);
                        TSTextUtils.changeTextFontColor(tv_text, 1);
                    }
                }
            }
            itemView.setOnClickListener(this);
            return itemView;
        }
    }

    private View createWorksForViewForTitle(DuoBean lbean) {
        return createWorksForViewForTitle(lbean, false);
    }

    /**
     * Same as the body cell factory except for title sizing, and tag3 is true so later size
     * changes keep using the larger title sizes.
     */
    private View createWorksForViewForTitle(DuoBean lbean, boolean isCancelAddSpeckView) {
        if (lbean == null) return null;
        View itemView = inflater.inflate(R.layout.item_text2, null);
        itemView.setTag(R.id.tag1, lbean.getPing());
        itemView.setTag(R.id.tag2, lbean.getText());
        itemView.setTag(R.id.tag3, true);
        itemView.setTag(R.id.tag4, lbean.isHead());
        itemView.setTag(R.id.tag5, lbean.isChinese());
        itemView.setTag(R.id.tag6, lbean.isReader());
        TextView tv_pin = (TextView) itemView.findViewById(R.id.tv_pin);
        TextView tv_text = (TextView) itemView.findViewById(R.id.tv_text);
        ImageView iv_text_bg = (ImageView) itemView.findViewById(R.id.iv_text_bg);
        tv_pin.setText(lbean.getPing());
        tv_text.setText(lbean.getText());
        {
            fontViews.add(itemView);
            if (!isCancelAddSpeckView) {
                fontSpecialViews.add(itemView);
            }
            TSTextUtils.changeTextFontStyle(tv_pin, mFontType);
            TSTextUtils.changeTextFontStyle(tv_text, mFontType);
            TSTextUtils.changeTextFontSize(tv_pin, (int) ((mFontSize + dltFont) * dltPin));
            TSTextUtils.changeTextFontSize(tv_text, mFontSize + dltFont);
            changeTextParamer(tv_text, tv_pin, (mFontSize + dltFont - 2) * dltRlt);

            changeTextUI(tv_text, tv_pin, iv_text_bg);

            {
                if (isRectisMode) {//初始化时候为空隐藏
                    inVisibleViewItem(itemView);
                    restoreFontStyle(itemView);
                } else {
                    if (lbean.isReader()) {//已读
                        TSTextUtils.changeTextFontColor(tv_pin, 2);
                        TSTextUtils.changeTextFontColor(tv_text, 2);
                    } else {
                        TSTextUtils.changeTextFontColor(tv_pin, 1);
                        TSTextUtils.changeTextFontColor(tv_text, 1);
                    }
                }
            }
            itemView.setOnClickListener(this);
            return itemView;
        }
    }

    /**
     * Runs on the loading thread: the cell is built there, and only its addition to the row is
     * posted to the UI thread.
     */
    private void createWorks(final ViewHolderWordParent parent,
                             DuoBean lbean) {
        if (parent == null || lbean == null) return;

        final View itemView = createWorksForView(lbean);

        if (itemView != null) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    parent.layout.addView(itemView);
                }
            });
        }
    }

    /**
     * Splits the beans into consecutive blocks of pageFontSize. For example, 250 beans give 250 /
     * 100 = 2 full blocks plus a remainder of 50, so three blocks: 0 to 99, 100 to 199 and 200 to
     * 249.
     */
    private void slipSectionBlockData(List<DuoBean> allWorksData) {
        if (allWorksData == null || allWorksData.size() <= 0) return;
        itemWordsBlock.clear();
        int count = allWorksData.size();
        int lastPageItemCount = count % pageFontSize;
        int blockCount = count / pageFontSize;
        if (lastPageItemCount != 0) {
            blockCount += 1;
        }
        for (int i = 0; i < blockCount; i++) {
            int offset = i * pageFontSize;
            int limit = offset + pageFontSize;
            if (limit > count) {
                limit = count;
            }
            List<DuoBean> blockLtd = new ArrayList<>();
            for (int j = offset; j < limit; j++) {
                DuoBean ltd = allWorksData.get(j);
                blockLtd.add(ltd);
            }
            if (blockLtd.size() > 0) {
                itemWordsBlock.add(blockLtd);
            }
        }
    }

    public void setTextClickListener(TSTextClickListener textClickListener) {
        this.mTextClickListener = textClickListener;
    }

    /**
     * The clicked view is the cell itself, so the listener can read pinyin, text and flags from
     * its tags.
     */
    @Override
    public void onClick(View view) {
        if (mTextClickListener != null) {
            mTextClickListener.onClick(view);
        }

    }

    /**
     * Both setters only store the value for cells created later; existing cells change only
     * through the matching bulk method.
     */
    public void setFontType(int modeType) {
        mFontType = modeType;
    }

    public void setFontSize(int sizeType) {
        mFontSize = sizeType;
    }

    /**
     * Returns early when the type is unchanged, so calling setFontType first with the same value
     * makes this call do nothing.
     */
    public void changeAllTextFontTypeForAll(int fontType) {
        if (mFontType == fontType) return;
        setFontType(fontType);
        for (View item : fontViews) {
            TextView tv_pin = item.findViewById(R.id.tv_pin);
            TextView tv_text = item.findViewById(R.id.tv_text);
            TSTextUtils.changeTextFontStyle(tv_pin, mFontType);
            TSTextUtils.changeTextFontStyle(tv_text, mFontType);
        }

    }

    public void changeAllTextFontTypeForAll() {
        changeAllTextFontTypeForAll(mFontType);
    }

    public void changeTextFontSizeForAll(int fontSize) {
        if (mFontSize == fontSize) return;
        setFontSize(fontSize);
        for (View item : fontViews) {
            TextView tv_pin = item.findViewById(R.id.tv_pin);
            TextView tv_text = item.findViewById(R.id.tv_text);
            // tag3 picks the title or body sizes. Dynasty and author cells are built by the body
            // factory, so they get body sizes.
            if ((Boolean) item.getTag(R.id.tag3)) {
                TSTextUtils.changeTextFontSize(tv_pin, (int) ((mFontSize + dltFont) * dltPin));
                TSTextUtils.changeTextFontSize(tv_text, mFontSize + dltFont);
                changeTextParamer(tv_text, tv_pin, (mFontSize + dltFont - 2) * dltRlt);
            } else {
                TSTextUtils.changeTextFontSize(tv_pin, (int) (mFontSize * dltPin));
                TSTextUtils.changeTextFontSize(tv_text, mFontSize);
                changeTextParamer(tv_text, tv_pin, mFontSize * dltRlt);
            }

        }

    }

    /**
     * Returns early when the flag already has this value. Calling setShowPin first with the same
     * value therefore leaves existing cells as they were.
     */
    public void changeTextFontPinForAll(boolean isShowPin) {
        if (isShowPin == this.isShowPin) return;
        this.isShowPin = isShowPin;
        for (View item : fontViews) {
            TextView tv_pin = item.findViewById(R.id.tv_pin);
            changeTextUIPin(tv_pin);
        }
    }

    public void changeTextFontTianForAll(boolean isShowTian) {
        if (isShowTian == this.isShowTian) return;
        this.isShowTian = isShowTian;
        for (View item : fontViews) {
            View iv_text_bg = item.findViewById(R.id.iv_text_bg);
            changeTextUITian(iv_text_bg);
        }

    }

    /**
     * Paints in the read colour every existing cell whose character equals key, ignoring case. It
     * also flags matching beans in all blocks, so cells from blocks loaded later are created read.
     */
    public void changeTextFontColor(String key) {
        if (TSTextUtils.isEmpty(key)) return;
        for (View item : fontViews) {
            TextView tv_pin = item.findViewById(R.id.tv_pin);
            TextView tv_text = item.findViewById(R.id.tv_text);
            if (key.equalsIgnoreCase(tv_text.getText().toString())) {
                TSTextUtils.changeTextFontColor(tv_pin, 2);
                TSTextUtils.changeTextFontColor(tv_text, 2);
            }
        }

        for (List<DuoBean> list : itemWordsBlock) {
            for (DuoBean duoBean : list) {
                if ((duoBean.getText().trim()).equalsIgnoreCase(key)) {
                    duoBean.setReader(true);
                }
            }
        }

    }

    ///修改控件的参数
    private void changeTextParamer(TextView tv_text, TextView tv_pin, int fontSize) {
        if (tv_text == null) return;
        // The character gets a square box of the given size, and the pinyin the same width with
        // its height wrapped to its content.
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(fontSize, fontSize);
        LinearLayout.LayoutParams pinParams = new LinearLayout.LayoutParams(fontSize, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv_text.setLayoutParams(textParams);
        tv_pin.setLayoutParams(pinParams);
    }

    //批量处理
    private void changeTextUI(TextView textView, TextView tvPin, View viewGrand) {
        changeTextUIPin(tvPin);
        changeTextUITian(viewGrand);
    }

    //改变拼音的可视行
    public void changeTextUIPin(TextView tvPin) {
        if (tvPin == null) return;
        if (isShowPin) {
            tvPin.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the pinyin's space, so hiding it does not shift rows.
            tvPin.setVisibility(View.INVISIBLE);
        }
    }

    //改变田字格可视行
    public void changeTextUITian(View viewGrand) {
        if (viewGrand == null) return;
        if (isShowTian) {
            viewGrand.setVisibility(View.VISIBLE);
        } else {
            viewGrand.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Unlike the matching bulk methods, these setters only change the flag for cells created
     * later.
     */
    public void setShowPin(boolean isShowPin) {
        this.isShowPin = isShowPin;
    }

    public void setShwoDig(boolean shwoDig) {
        isShwoDig = shwoDig;
    }

    public void setShowTian(boolean showTian) {
        isShowTian = showTian;
    }

    /**
     * The list is kept, not copied. In this class it is read when addHeaderView parses title,
     * dynasty and author, so set it before that call; body beans arrive with their read flag
     * already set.
     */
    public void setKnowWordsData(ArrayList<String> knowWordsData) {
        this.knowWordsData = knowWordsData;
    }

    /**
     * Drops block and cell references only; the holders, lastHolder and the views already on
     * screen stay.
     */
    public void onDestroy() {
        if (itemWordsBlock != null) {
            itemWordsBlock.clear();
        }
        if (fontViews != null) {
            fontViews.clear();
        }
        if (fontSpecialViews != null) {
            fontSpecialViews.clear();
        }
    }

    /**
     * The index runs over fontSpecialViews in creation order. Title, dynasty and author cells come
     * first if the header was built before loading, and the brackets are skipped. With a
     * 3-character title, index 3 is the first dynasty or author character. Out-of-range indexes
     * give the empty string.
     */
    public String findCharByIndex(int itemIndex) {
        if (fontSpecialViews != null && itemIndex < fontSpecialViews.size() && itemIndex >= 0) {
            View viewItem = fontSpecialViews.get(itemIndex);
            TextView tv_text = viewItem.findViewById(R.id.tv_text);
            return tv_text.getText().toString();
        }
        return "";
    }

    private View findViewByIndex(int itemIndex) {
        if (fontSpecialViews != null && itemIndex < fontSpecialViews.size() && itemIndex >= 0) {
            View viewItem = fontSpecialViews.get(itemIndex);
            TextView tv_text = viewItem.findViewById(R.id.tv_text);
            return viewItem;
        }
        return null;
    }

    /**
     * Reveals the cell at itemIndex, coloured by score: one colour from 80, another from 60 to 79
     * and a third below 60. Every earlier cell still hidden is then revealed in the below-60
     * colour. For example, index 5 with score 85 and cells 2 and 3 hidden shows cell 5 in the
     * first colour and cells 2 and 3 in the low one.
     */
    public void visibleViewByIndex(int itemIndex, int fen) {
        View viewItem = findViewByIndex(itemIndex);
        if (viewItem != null) {
            TextView tv_pin = viewItem.findViewById(R.id.tv_pin);
            TextView tv_text = viewItem.findViewById(R.id.tv_text);

            changePinStatus(tv_pin);
            tv_text.setVisibility(View.VISIBLE);
            if (fen >= 80) {
                tv_pin.setTextColor(Color.parseColor("#56BDA2"));
                tv_text.setTextColor(Color.parseColor("#56BDA2"));

            } else if (fen >= 60) {
                tv_pin.setTextColor(Color.parseColor("#FFA85B"));
                tv_text.setTextColor(Color.parseColor("#FFA85B"));
            } else {
                tv_pin.setTextColor(Color.parseColor("#f15757"));
                tv_text.setTextColor(Color.parseColor("#f15757"));
            }
        }
        // This loop runs even when the index had no cell; it stops at the list end, and a negative
        // index skips it.
        for (int i = 0; i <= itemIndex; i++) {
            if (i >= fontSpecialViews.size()) break;
            View earlierItem = fontSpecialViews.get(i);
            TextView tv_earlierText = earlierItem.findViewById(R.id.tv_text);
            int visibility = tv_earlierText.getVisibility();
            if (visibility == View.INVISIBLE || visibility == View.GONE) {
                TextView tv_earlierPin = earlierItem.findViewById(R.id.tv_pin);
                changePinStatus(tv_earlierPin);
                tv_earlierText.setVisibility(View.VISIBLE);
                tv_earlierPin.setTextColor(Color.parseColor("#f15757"));
                tv_earlierText.setTextColor(Color.parseColor("#f15757"));
            }
        }

    }

    /**
     * Applies the recitation display to every existing cell. isFull true shows all characters;
     * false hides the non-head Chinese ones. isRectisMode is not set here, so cells loaded later
     * stay visible unless setRectisMode(true) was called.
     */
    public void inVisibleView(boolean isFull) {
        setFnsRectisMode(isFull);
        for (View item : fontViews) {
            inVisibleViewItem(item);
        }
        for (int i = 0; i < fontSpecialViews.size(); i++) {
            View item = fontSpecialViews.get(i);
            TextView textView = item.findViewById(R.id.tv_text);
        }

    }

    private void inVisibleViewItem(View itemView) {
        if (itemView == null) return;
        TextView tv_pin = (TextView) itemView.findViewById(R.id.tv_pin);
        TextView tv_text = (TextView) itemView.findViewById(R.id.tv_text);
        // The casts need tag4 and tag5, which only the two cell factories set, so only their cells
        // may be passed here.
        boolean isHead = (boolean) itemView.getTag(R.id.tag4);
        boolean isChinese = (boolean) itemView.getTag(R.id.tag5);
        if (!isFnsRectisMode) {
            // 非首字的汉字隐藏
            if (!isHead && isChinese) {
                tv_pin.setVisibility(View.INVISIBLE);
                tv_text.setVisibility(View.INVISIBLE);
            } else {
                changePinStatus(tv_pin);
                tv_text.setVisibility(View.VISIBLE);
            }
        } else {

            changePinStatus(tv_pin);
            tv_text.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Visibility comes from the stored preference, not from isShowPin: true shows and false hides,
     * null or empty hides, and any other value leaves the pinyin as it is.
     */
    private void changePinStatus(TextView tv_pin) {
        if (tv_pin == null) return;
        if (helper.getIsShowpin() != null && !helper.getIsShowpin().equals("")) {
            if (helper.getIsShowpin().equals("false")) {
                tv_pin.setVisibility(View.INVISIBLE);
            } else if (helper.getIsShowpin().equals("true")) {
                tv_pin.setVisibility(View.VISIBLE);
            }
        } else {
            tv_pin.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Paints one cell in the same colour visibleViewByIndex uses for scores below 60 and for
     * skipped characters.
     */
    private void restoreFontStyle(View itemView) {
        if (itemView == null) return;
        TextView tv_pin = (TextView) itemView.findViewById(R.id.tv_pin);
        TextView tv_text = (TextView) itemView.findViewById(R.id.tv_text);
        tv_pin.setTextColor(Color.parseColor("#f15757"));
        tv_text.setTextColor(Color.parseColor("#f15757"));
    }

    /**
     * Covers only indexed cells, so the dynasty bracket cells keep their colour.
     */
    public void restoreFontStyleMode() {
        for (View item : fontSpecialViews) {
            restoreFontStyle(item);
        }
    }

    /**
     * Leaves recitation mode. Every cell's text is shown, its pinyin follows the preference, and
     * its colour comes from the read flag in tag6 that was stored at creation.
     */
    public void restoreFontStyle() {
        setRectisMode(false);
        for (View item : fontViews) {
            TextView tv_pin = (TextView) item.findViewById(R.id.tv_pin);
            TextView tv_text = (TextView) item.findViewById(R.id.tv_text);
            changePinStatus(tv_pin);
            tv_text.setVisibility(View.VISIBLE);
            boolean isRead = (boolean) item.getTag(R.id.tag6);
            if (isRead) {
                TSTextUtils.changeTextFontColor(tv_pin, 2);
                TSTextUtils.changeTextFontColor(tv_text, 2);
            } else {
                TSTextUtils.changeTextFontColor(tv_pin, 1);
                TSTextUtils.changeTextFontColor(tv_text, 1);
            }
        }
    }

    /**
     * One row container. Cells of a row are added to layout in order, and the row itself is added
     * to the page view.
     */
    class ViewHolderWordParent {
        public View view;
        FlexboxLayout layout;
        View speck_line;

        public ViewHolderWordParent(View itemView) {
            view = itemView;
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Inflated through the static inflater, so a helper must already have been constructed.
     */
    class ViewHolderHeader {
        public View view;
        RoundedImageView iv_message_img;
        FlexboxLayout fex_titler;
        FlexboxLayout flex_author;
        TextView tv_zhuanji;
        ImageView iv_miyu;

        public ViewHolderHeader() {
            view = inflater.inflate(R.layout.activity_message_adp_item_header, null);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Holds the scratch card and the three text sections that the show methods reveal one by one.
     */
    class ViewHolderFooter {
        public View view;
        View line;
        RelativeLayout rl_guagua;
        TextView tv_gua;
        ScratchView scratch_main;
        LinearLayout rll_xiehou;
        LinearLayout ll_shiyi;
        TextView tv_explain;
        LinearLayout ll_liju;
        TextView tv_example;
        LinearLayout ll_from;
        TextView tv_from;


        public ViewHolderFooter() {
            view = inflater.inflate(R.layout.activity_message_adp_item_footer, null);
            ButterKnife.bind(this, view);
        }
    }
}
