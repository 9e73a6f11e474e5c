/*
 * Renders each book row as a wrapping run of character cells, with pinyin above each character,
 * plus a cover image and an optional topic banner, and drives read-aloud feedback over those
 * cells. fillData inflates one cell per DuoBean, attaches the bean and its flags to the cell as
 * view tags, links the bean to its cell and appends the cell to views. coverData flattens every
 * book's beans into datas, so a single index reaches any cell. The later public calls edit those
 * cells in place and record score state on the beans, which the read-state path reapplies whenever
 * rows are bound again. Display settings live in fields and take effect on the next bind, which
 * the changeXForAll methods trigger.
 */
package com.dramevo.literacyxxb.adapter;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.google.android.flexbox.FlexboxLayout;
import com.just.agentweb.AgentWeb;
import com.galnovel.mylibrary.base.RecyclerViewAdapter;
import com.galnovel.mylibrary.base.ViewHolderHelper;
import com.galnovel.mylibrary.common.Constants;
import com.galnovel.mylibrary.util.GlideUtil;
import com.dramevo.literacyxxb.PreferencesHelper;
import com.dramevo.literacyxxb.R;
import com.dramevo.literacyxxb.bean.BookBean;
import com.dramevo.literacyxxb.bean.DuoBean;
import com.dramevo.literacyxxb.listener.TSTextClickListener;
import com.dramevo.literacyxxb.util.TSTextUtils;
import com.dramevo.literacyxxb.webview.TopicWebview;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class BookAdapter extends RecyclerViewAdapter<BookBean> implements
        View.OnClickListener{
    /**
     * rllZhuan, tvZhuan and flex_layout are reassigned on every bind, so outside fillData they
     * point at the views of the most recently bound row.
     */
    private RelativeLayout rllZhuan;
    private TextView tvZhuan;
    private String zhuanName;
    private String zhuantiID;
    private FlexboxLayout flex_layout;
    private JSONArray knowWords;
    private String newString;
    private TSTextClickListener mTextClickListener;
    /**
     * views gathers every cell fillData inflates and is only emptied by onDestroy; inVisibleView,
     * changeTextFontColor and both restore methods loop over all of it.
     */
    List<View> views = new ArrayList<>();
    /**
     * Flattened bean list rebuilt by coverData; its index is the one that visibleViewByIndex and
     * findViewByIndex take.
     */
    List<DuoBean> datas = new ArrayList<>();

    /**
     * With these defaults the text size is 26, the pinyin size is (int)(26 * 0.4) = 10 and the
     * square text box is 26 * 5 = 130 px; setFontSize changes all three on the next bind.
     */
    private int mFontType = 1;
    private int mFontSize = 26;
    private float dltPin = 0.4f;        //拼音字号大小
    private int dltRlt = 5;         // 汉字外框布局大小
    private boolean isShowPin = false;  //是否显示拼音
    private boolean isShwoDig = false;
    private boolean isShowTian = false;  //是否显示田字格

    private boolean isRectisMode = false;   //非识汉字模式 --控制汉字颜色

    /**
     * When true, fillData styles cells through inVisibleViewItemByReadState instead of the
     * reader-based colors.
     */
    public boolean isRectisMode() {
        return isRectisMode;
    }

    public void setRectisMode(boolean rectisMode) {
        isRectisMode = rectisMode;
    }

    /**
     * Read by inVisibleViewItemByReadState: when true every cell is shown; when false, cells that
     * are not first in their book, are Chinese and have no score stay hidden.
     */
    public boolean isFnsRectisMode() {
        return isFnsRectisMode;
    }

    public void setFnsRectisMode(boolean fnsRectisMode) {
        isFnsRectisMode = fnsRectisMode;
    }

    private boolean isFnsRectisMode = false;        //非识汉字模式 --控制汉字的显示

    LayoutInflater inflater;
    /**
     * These static fields are shared by every BookAdapter instance; duoList is replaced by each
     * setDuoList call and helper by each constructor, so the last one wins.
     */
    public static AgentWeb mAgentWeb;
    public static ArrayList<DuoBean> duoList;
    public static PreferencesHelper helper;
    public static View inflate;
    public static Dialog dialog;
    public static String url;
    public static String encode;
    public static String encode9;

    public BookAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.layout_book);
        // This helper is the static PreferencesHelper that changePinStatus reads; inside fillData
        // the same name refers to the ViewHolderHelper parameter instead.
        helper = new PreferencesHelper(mContext);
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    protected void fillData(ViewHolderHelper helper, final int i, BookBean bookBean) {

        rllZhuan = helper.getView(R.id.rll_zhuanti);
        tvZhuan = helper.getTextView(R.id.tv_zhuanji);
        ImageView iv_book = helper.getImageView(R.id.iv_book);
        flex_layout = helper.getView(R.id.flex_layout);
        // Clearing first keeps a recycled row from keeping the cells of the book it showed before.
        flex_layout.removeAllViews();
        // coverData rebuilds datas from the current data on every bind, so data added or replaced
        // later reaches the index lookups used by visibleViewByIndex.
        coverData();
        int count = bookBean.getList() != null ? bookBean.getList().size() : 0;
        if (bookBean.getList() != null && count > 0) {
            for (int position = 0; position < count; position++) {
                final DuoBean bean = bookBean.getList().get(position);
                // Line-break text gets no cell at all, so it is neither in the row nor in views.
                if (!TSTextUtils.isLineBreak(bean.getText())) {      //换行符
                    // Each cell carries its bean (tag8), pinyin (tag1), text (tag2), a
                    // first-in-book flag (tag4), isChinese (tag5) and isReader (tag6); the hide,
                    // reveal and restore methods read these tags, and bean.setView lets index
                    // lookups in datas reach the same cell.
                    View inflate = inflater.inflate(R.layout.item_text2, null);
                    inflate.setTag(R.id.tag8, bean);
                    inflate.setTag(R.id.tag1, bean.getPing());
                    inflate.setTag(R.id.tag2, bean.getText());
                    bean.setView(inflate);
                    // Only the bean at list position 0 gets true, so read-state hiding always
                    // leaves that cell visible; if that bean is a line break, no cell in the book
                    // is marked first.
                    if (position == 0) {
                        inflate.setTag(R.id.tag4, true);
                    } else {
                        inflate.setTag(R.id.tag4, false);
                    }
                    inflate.setTag(R.id.tag5, bean.isChinese());
                    inflate.setTag(R.id.tag6, bean.isReader());
                    // Clicks go to this adapter's onClick, which hands the cell view to
                    // mTextClickListener so it can read the tags set above.
                    inflate.setOnClickListener(this);
                    flex_layout.addView(inflate);
                    views.add(inflate);
                    //初始化属性
                    final TextView tv_pin = (TextView) inflate.findViewById(R.id.tv_pin);
                    TextView tv_text = (TextView) inflate.findViewById(R.id.tv_text);
                    final View iv_text_bg = inflate.findViewById(R.id.iv_text_bg);

                    //拼音
                    tv_pin.setText(bean.getPing());
                    tv_text.setText(bean.getText());

                    //字体
                    TSTextUtils.changeTextFontStyle(tv_pin, mFontType);
                    TSTextUtils.changeTextFontStyle(tv_text, mFontType);

                    //1、修改文本字号大小
                    TSTextUtils.changeTextFontSize(tv_pin, (int) (mFontSize * dltPin));
                    TSTextUtils.changeTextFontSize(tv_text, mFontSize);
                    //2、修改文本布局大小
                    changeTextParamer(tv_text, tv_pin, mFontSize * dltRlt);
                    //3 、修改文本显示状态
                    if (isRectisMode) {
                        inVisibleViewItemByReadState(inflate);
                    } else {
                        if (bean.isReader()) {
                            TSTextUtils.changeTextFontColor(tv_pin, 2);
                            TSTextUtils.changeTextFontColor(tv_text, 2);
                        } else {
                            TSTextUtils.changeTextFontColor(tv_pin, 1);
                            TSTextUtils.changeTextFontColor(tv_text, 1);
                        }
                        changeTextUI(tv_text, tv_pin, iv_text_bg);
                    }

                }
            }
        }

        if (bookBean.isShow()) {
            rllZhuan.setVisibility(View.VISIBLE);
            // zhuanName and zhuantiID come from setZhuan; before it is called they are null, and
            // the title and URL show "null".
            tvZhuan.setText("《" + zhuanName + "》" + "专题阅读 ->");

            rllZhuan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, TopicWebview.class);
                    intent.putExtra("url", "pages/find/project/detail?type=read&id=" + zhuantiID + "&isFromApp=1&showBtn=true");
                    intent.putExtra("name", zhuanName);
                    ActivityUtils.startActivity(intent);

                }
            });
        } else {
            rllZhuan.setVisibility(View.GONE);
        }

        // The cover URL joins the base constant, the image key and a fixed suffix; a null image
        // key puts the text "null" into the URL.
        GlideUtil.displayGlideRound(mContext,
                Constants.QI_NIU + bookBean.getImage() + "-r1024", iv_book, 5);

    }

    /**
     * 修改汉字框(内部字)大小
     *
     * @param tv_text
     */
    private void changeTextParamer(TextView tv_text, TextView tv_pin, int pxSize) {
        // The text box becomes a pxSize square and the pinyin row takes the same width with
        // wrapped height; tv_pin must be non-null whenever tv_text is.
        if (tv_text == null) return;
        RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(pxSize, pxSize);
        LinearLayout.LayoutParams paraPin = new LinearLayout.LayoutParams(pxSize, LinearLayout.LayoutParams.WRAP_CONTENT);
        tv_text.setLayoutParams(para);
        tv_pin.setLayoutParams(paraPin);
    }

    /**
     * 修改拼音/田字格/文本
     *
     * @param tv
     */
    private void changeTextUI(TextView tv, TextView tv_pin, View iv_text_bg) {
        // tv is not used here; only pinyin and grid visibility change.
        changeTextUIPin(tv_pin);
        changeTextUITian(iv_text_bg);
    }

    /**
     * 修改拼音状态
     *
     * @param tv_pin
     */
    public void changeTextUIPin(TextView tv_pin) {
        if (tv_pin == null) return;
        // INVISIBLE rather than GONE keeps the pinyin's space, so the cell height does not change
        // when the toggle flips.
        if (isShowPin) {
            tv_pin.setVisibility(View.VISIBLE);
        } else {
            tv_pin.setVisibility(View.INVISIBLE);
        }
    }

    /***
     * 修改田字格状态
     *
     * @param tian_bg
     */
    public void changeTextUITian(View tian_bg) {
        if (tian_bg == null) return;
        // INVISIBLE keeps the grid's layout space either way, like the pinyin toggle.
        if (isShowTian) {
            tian_bg.setVisibility(View.VISIBLE);
        } else {
            tian_bg.setVisibility(View.INVISIBLE);
        }
    }

    //for all
    //对外提供接口
    public void setShowPin(boolean showPin) {
        // These setters only store the value; nothing is redrawn until rows bind again.
        isShowPin = showPin;
    }

    public void setShowTian(boolean showTian) {
        isShowTian = showTian;
    }

    public void setFontType(int fontType) {
        this.mFontType = fontType;
    }

    public void setFontSize(int fontSize) {
        this.mFontSize = fontSize;
    }

    /**
     * 修改全部字形
     *
     * @param fontStyle
     */
    public void changeAllTextFontTypeForAll(int fontStyle) {
        // Returning when unchanged skips notifyDataSetChanged, which would rebind every row and
        // re-inflate all of its cells.
        if (mFontType == fontStyle) return;
        setFontType(fontStyle);
        notifyDataSetChanged();
    }

    /***
     * 修改全部字号
     *
     * @param fontSize
     */
    public void changeTextFontSizeForAll(int fontSize) {
        if (mFontSize == fontSize) return;
        setFontSize(fontSize);
        notifyDataSetChanged();

    }

    /***
     * 修改全部拼音
     *
     * @param isShowPin
     */
    public void changeTextFontPinForAll(boolean isShowPin) {
        if (isShowPin == this.isShowPin) return;
        this.isShowPin = isShowPin;
        notifyDataSetChanged();

    }

    /***
     * 修改全部田字格
     *
     * @param isShowTian
     */
    public void changeTextFontTianForAll(boolean isShowTian) {
        if (isShowTian == this.isShowTian) return;
        this.isShowTian = isShowTian;
        notifyDataSetChanged();

    }

    /***
     * 专题&专辑
     */
    public void setZhuan(String id, String name) {
        // Rebinding lets visible banners pick up the new name and ID.
        this.zhuanName = name;
        this.zhuantiID = id;
        notifyDataSetChanged();
    }

    public void setDuoList(ArrayList<DuoBean> mList) {
        duoList = mList;
    }

    public void setTextClickListener(TSTextClickListener listener) {
        mTextClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, cell clicks do nothing.
        if (mTextClickListener != null) {
            mTextClickListener.onClick(v);
        }
    }

    /**
     * 更改某个汉字的可读模式 只做处理状态
     *
     * @param cText
     */
    public void changeTextFontColor(String cText) {
        if (TSTextUtils.isEmpty(cText)) return;
        // Two passes: the first marks every matching bean as read so later binds color it through
        // isReader, and the second recolors cells already on screen. The bean match trims the
        // bean's text, while the cell match compares the cell text as it was set; both ignore
        // case.
        List<BookBean> mData = getData();
        if (mData != null) {
            for (BookBean bookBean : mData) {
                List<DuoBean> list = bookBean.getList();
                if (list != null) {
                    for (DuoBean duoBean : list) {
                        //升级状态
                        if (cText.equalsIgnoreCase(duoBean.getText().trim())) {
                            duoBean.setReader(true);
                        }
                    }
                }
            }
        }

        if (views != null) {
            for (View v : views) {
                TextView tv_pin = (TextView) v.findViewById(R.id.tv_pin);
                TextView tv_text = (TextView) v.findViewById(R.id.tv_text);
                if (cText.equalsIgnoreCase(tv_text.getText().toString())) {
                    TSTextUtils.changeTextFontColor(tv_pin, 2);
                    TSTextUtils.changeTextFontColor(tv_text, 2);
                }
            }
        }
    }

    /**
     * After this, index lookups find nothing until the next bind rebuilds datas.
     */
    public void onDestroy() {
        if (views != null) {
            views.clear();
            datas.clear();
        }
    }

    /***
     * 按序号取字的视图
     * @param indexs
     */
    private View findViewByIndex(int indexs) {
        // An out-of-range index such as -1 or datas.size() returns null, as does a bean that has
        // no cell.
        if (datas != null && indexs < datas.size() && indexs >= 0) {
            DuoBean duoBean = datas.get(indexs);
            return duoBean.getView();
        }
        return null;
    }

    /***
     * 控制语音点读切换
     * @param indexs
     * @param score 评测分数
     */
    public void visibleViewByIndex(int indexs, int score) {
        View scoredView = findViewByIndex(indexs);

        //当前可展示
        if (scoredView != null) {
            TextView tv_pin = (TextView) scoredView.findViewById(R.id.tv_pin);
            TextView tv_text = (TextView) scoredView.findViewById(R.id.tv_text);

            changePinStatus(tv_pin);
            tv_text.setVisibility(View.VISIBLE);


            // Score bands: 80 and above take the first color, 60 to 79 the second, below 60 the
            // third; e.g. 85, 70 and 59 land in those three bands. The chosen color is stored on
            // the bean with yet set, so inVisibleViewItemByReadState can redraw it later.
            String color = "#FFA85B";
            if (score >= 80) {
                tv_pin.setTextColor(Color.parseColor("#56BDA2"));
                tv_text.setTextColor(Color.parseColor("#56BDA2"));
                color = "#56BDA2";
            } else if (score >= 60) {
                tv_pin.setTextColor(Color.parseColor("#FFA85B"));
                tv_text.setTextColor(Color.parseColor("#FFA85B"));
                color = "#FFA85B";
            } else {
                tv_pin.setTextColor(Color.parseColor("#f15757"));
                tv_text.setTextColor(Color.parseColor("#f15757"));
                color = "#f15757";
            }

            //更新tag
            DuoBean duoBean = (DuoBean) scoredView.getTag(R.id.tag8);
            duoBean.setYet(true);
            duoBean.setColor(color);
        }

        // Every cell from 0 to indexs that is still hidden is then revealed in the below-60 color
        // and marked yet; e.g. scoring cell 2 while cells 0 and 1 are hidden reveals both in that
        // color. The scored cell is already visible, so this loop keeps its score color. The loop
        // stops once i reaches datas.size(), and it runs even when the scored cell was not found.
        for (int i = 0; i <= indexs; i++) {
            if (i >= datas.size()) return;
            View view = datas.get(i).getView();
            if (view != null) {
                TextView tv_text = (TextView) view.findViewById(R.id.tv_text);
                int visibility = tv_text.getVisibility();
                if (visibility == View.INVISIBLE || visibility == View.GONE) {
                    //修改为可视状态
                    TextView tv_pin = (TextView) view.findViewById(R.id.tv_pin);
                    changePinStatus(tv_pin);
                    tv_text.setVisibility(View.VISIBLE);

                    tv_pin.setTextColor(Color.parseColor("#f15757"));
                    tv_text.setTextColor(Color.parseColor("#f15757"));

                    //更新tag
                    DuoBean duoBeanT = (DuoBean) view.getTag(R.id.tag8);
                    duoBeanT.setYet(true);
                    duoBeanT.setColor("#f15757");
                }
            }
        }
    }

    /**
     * 隐藏字
     */
    public void inVisibleView(boolean mode) {

        // The mode is stored first because inVisibleViewItemByReadState reads it for each cell.
        setFnsRectisMode(mode);
        for (View v : views) {
            inVisibleViewItemByReadState(v);
        }
    }

    private void inVisibleViewItem(View inflate) {
        if (inflate == null) return;
        TextView tv_pin = (TextView) inflate.findViewById(R.id.tv_pin);
        TextView tv_text = (TextView) inflate.findViewById(R.id.tv_text);
        boolean isHead = (boolean) inflate.getTag(R.id.tag4);
        boolean isChina = (boolean) inflate.getTag(R.id.tag5);

        if (!isFnsRectisMode) {
            if (!isHead && isChina) {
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
     * 按识读状态隐藏或显示单个字
     */
    private void inVisibleViewItemByReadState(View inflate) {
        if (inflate == null) return;
        TextView tv_pin = (TextView) inflate.findViewById(R.id.tv_pin);
        TextView tv_text = (TextView) inflate.findViewById(R.id.tv_text);
        boolean isHead = (boolean) inflate.getTag(R.id.tag4);
        boolean isChina = (boolean) inflate.getTag(R.id.tag5);
        DuoBean duoBean = (DuoBean) inflate.getTag(R.id.tag8);

        // Shown cells use the color stored on the bean, or the default color when the stored one
        // is empty, which is how clearData leaves it.
        if (!isFnsRectisMode) {
            if (!isHead && isChina && !duoBean.isYet()) {
                tv_pin.setVisibility(View.INVISIBLE);
                tv_text.setVisibility(View.INVISIBLE);

            } else {
                changePinStatus(tv_pin);
                tv_text.setVisibility(View.VISIBLE);

                if (!TextUtils.isEmpty(duoBean.getColor())) {
                    tv_pin.setTextColor(Color.parseColor(duoBean.getColor()));
                    tv_text.setTextColor(Color.parseColor(duoBean.getColor()));
                } else {
                    tv_pin.setTextColor(Color.parseColor("#f15757"));
                    tv_text.setTextColor(Color.parseColor("#f15757"));
                }

            }
        } else {
            // In reveal-all mode every cell shows; scored cells keep their color and the rest use
            // the default.
            changePinStatus(tv_pin);
            tv_text.setVisibility(View.VISIBLE);

            if (duoBean.isYet()) {
                tv_pin.setTextColor(Color.parseColor(duoBean.getColor()));
                tv_text.setTextColor(Color.parseColor(duoBean.getColor()));
            } else {
                tv_pin.setTextColor(Color.parseColor("#f15757"));
                tv_text.setTextColor(Color.parseColor("#f15757"));
            }
        }
    }

    private void changePinStatus(TextView tv_pin) {
        if (tv_pin == null) return;
        // Pinyin visibility here follows the stored preference string, not isShowPin: null, empty
        // or "false" hides it, "true" shows it, and any other value leaves visibility unchanged.
        if (helper.getIsShowpin() == null || helper.getIsShowpin().equals("")) {
            tv_pin.setVisibility(View.INVISIBLE);
        } else {
            if (helper.getIsShowpin().equals("false")) {
                tv_pin.setVisibility(View.INVISIBLE);
            } else if (helper.getIsShowpin().equals("true")) {
                tv_pin.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 恢复字体显示模式
     */
    public void restoreFontStyleMode() {
        // clearData resets the score state on every bean first, so later read-state redraws treat
        // every cell as unscored; the loop then recolors existing cells to the default color
        // without touching their visibility.
        clearData();
        for (View v : views) {
            restoreFontStyle(v);
        }
    }

    private void clearData() {
        List<BookBean> books = getData();
        if (books != null) {
            for (BookBean bookBean : books) {
                List<DuoBean> list = bookBean.getList();
                if (list != null) {
                    for (DuoBean duoBean : list) {
                        duoBean.setColor("");
                        duoBean.setYet(false);
                    }
                }
            }
        }

    }

    /**
     * Beans are taken in book order, skipping flagBr ones, so one index spans all books: book A
     * with beans a, br, b and book B with c, d gives datas [a, b, c, d], and index 2 is c.
     */
    private void coverData() {
        datas.clear();

        List<BookBean> books = getData();
        if (books != null) {
            for (BookBean bookBean : books) {
                List<DuoBean> list = bookBean.getList();
                if (list != null) {
                    for (DuoBean duoBean : list) {
                        if (duoBean.isFlagBr()) continue;
                        datas.add(duoBean);
                    }
                }
            }
        }
    }

    private void restoreFontStyle(View inflate) {
        if (inflate == null) return;
        TextView tv_pin = (TextView) inflate.findViewById(R.id.tv_pin);
        TextView tv_text = (TextView) inflate.findViewById(R.id.tv_text);
        tv_pin.setTextColor(Color.parseColor("#f15757"));
        tv_text.setTextColor(Color.parseColor("#f15757"));
    }

    /**
     * 恢复字体颜色
     */
    public void restoreFontStyle() {
        // Leaves read-state mode and shows every cell again, coloring each from tag6, the isReader
        // value captured when the cell was inflated.
        setRectisMode(false);
        for (View v : views) {
            TextView tv_pin = (TextView) v.findViewById(R.id.tv_pin);
            TextView tv_text = (TextView) v.findViewById(R.id.tv_text);
            changePinStatus(tv_pin);
            tv_text.setVisibility(View.VISIBLE);

            boolean isWhiteColor = (boolean) v.getTag(R.id.tag6);
            if (isWhiteColor) {
                TSTextUtils.changeTextFontColor(tv_pin, 2);
                TSTextUtils.changeTextFontColor(tv_text, 2);
            } else {
                TSTextUtils.changeTextFontColor(tv_pin, 1);
                TSTextUtils.changeTextFontColor(tv_text, 1);
            }
        }
    }
}
