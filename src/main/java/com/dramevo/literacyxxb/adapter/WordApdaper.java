/*
 * Shows a passage of annotated words in a ListView and fills the list's header and footer with
 * related material. pushData splits the token list into sections at separator tokens, and getView
 * draws each section as one row of word views in a FlexboxLayout, each showing its ping and text.
 * The header and footer are inflated once, on the first addHeaderView or addfooterView call, and
 * the set and show methods change only what those calls created, so before them they do nothing.
 * Every word view, in the rows or the header, routes its click through this adapter to the single
 * TSTextClickListener set by setOnTextClickListener.
 */
package com.dramevo.literacyxxb.adapter;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.flexbox.FlexboxLayout;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WordApdaper extends BaseAdapter implements View.OnClickListener {

	Context context;
	/**
	 * Flat token list last passed to pushData; itemWords holds the same tokens cut into one list
	 * per row.
	 */
	List<DuoBean> words;
	List<List<DuoBean>> itemWords;
	PreferencesHelper helper;
	TSTextClickListener onTextClickListener;
	LayoutInflater inflater;
	/**
	 * Both holders start null and are made once each; the later setters check them before touching
	 * any view.
	 */
	ViewHolderHeader holderHeader;
	ViewHolderFooter holderFooter;
	List<ViewHolderView> views;


	public WordApdaper(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// At construction itemWords is always null here, so this starts an empty list and getCount
		// returns 0 until pushData fills it.
		if (itemWords == null) {
			itemWords = new ArrayList<>();
		}
		itemWords.clear();
		helper = new PreferencesHelper(this.context);
	}

	@Override
	public int getCount() {
		return itemWords == null ? 0 : itemWords.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		// A null view means ListView has nothing to recycle, so a row is inflated and its holder
		// kept in the tag; a recycled view reuses that holder.
		if (view == null) {
			view = inflater.inflate(R.layout.activity_message_adp_item, null);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		setHolderData(holder, i);
		return view;
	}

	private void setHolderData(ViewHolder holder, final int position) {
		List<DuoBean> items = itemWords.get(position);
		// Recycled rows still hold the previous section's word views, so those are removed before
		// this section's are added.
		holder.layout.removeAllViews();
		// The divider shows above every row except the first.
		if (position > 0) {
			holder.speck_line.setVisibility(View.VISIBLE);
		} else {
			holder.speck_line.setVisibility(View.GONE);
		}
		for (DuoBean word : items) {
			View textView = inflater.inflate(R.layout.item_text2, null);
			TextView tv_pin = (TextView) textView.findViewById(R.id.tv_pin);
			TextView tv_text = (TextView) textView.findViewById(R.id.tv_text);
			tv_pin.setText(word.getPing());
			tv_text.setText(word.getText());
			holder.layout.addView(textView);
			// Color code 2 goes only to a word that is not isReader and is isChinese; every other
			// word gets code 1.
			if (word.isReader()) {
				TSTextUtils.changeTextFontColor(tv_pin, 1);
				TSTextUtils.changeTextFontColor(tv_text, 1);
			} else {
				if (word.isChinese()) {
					TSTextUtils.changeTextFontColor(tv_pin, 2);
					TSTextUtils.changeTextFontColor(tv_text, 2);
				} else {
					TSTextUtils.changeTextFontColor(tv_pin, 1);
					TSTextUtils.changeTextFontColor(tv_text, 1);
				}
			}
			// The ping and text are stored on the view under tag1 and tag2, and the view's clicks
			// go to onClick, which passes the clicked view itself on.
			textView.setTag(R.id.tag1, word.getPing());
			textView.setTag(R.id.tag2, word.getText());
			textView.setOnClickListener(this);
		}
	}

	/**
	 * Replaces the tokens and rebuilds the rows; with a null or empty list slipSectionData does
	 * nothing, so the old rows stay.
	 */
	public void pushData(List<DuoBean> item) {
		words = item;
		slipSectionData();
		views = new ArrayList<>();
	}


	public void addHeaderView(ListView listView, String title, String content, String imgUrl, String from) {
		if (listView == null) {
			return;
		}
		// The header is built and added to listView only on the first call; later calls fill the
		// same header, and new title, author and content word views are added without removing
		// those already there.
		if (holderHeader == null) {
			holderHeader = new ViewHolderHeader();
			listView.addHeaderView(holderHeader.view);
		}
		if (!TSTextUtils.isEmpty(title)) {
			holderHeader.fex_titler.setVisibility(View.VISIBLE);
			ArrayList<DuoBean> words = parseStrFullWordsBean(title);
			for (DuoBean word : words) {
				View textView = inflater.inflate(R.layout.item_text2, null);
				TextView tv_pin = (TextView) textView.findViewById(R.id.tv_pin);
				TextView tv_text = (TextView) textView.findViewById(R.id.tv_text);
				tv_pin.setText(word.getPing());
				tv_text.setText(word.getText());
				holderHeader.fex_titler.addView(textView);
				if (word.isReader()) {
					TSTextUtils.changeTextFontColor(tv_pin, 1);
					TSTextUtils.changeTextFontColor(tv_text, 1);
				} else {
					if (word.isChinese()) {
						TSTextUtils.changeTextFontColor(tv_pin, 2);
						TSTextUtils.changeTextFontColor(tv_text, 2);
					} else {
						TSTextUtils.changeTextFontColor(tv_pin, 1);
						TSTextUtils.changeTextFontColor(tv_text, 1);
					}
				}
				textView.setTag(R.id.tag1, word.getPing());
				textView.setTag(R.id.tag2, word.getText());
				textView.setOnClickListener(this);
			}
		} else {
			holderHeader.fex_titler.setVisibility(View.GONE);
		}
		// content is drawn only when from is non-empty, and its words go into flex_author after
		// the author words. from is wrapped in full-width brackets before parsing, so each bracket
		// becomes a token of its own.
		if (!TSTextUtils.isEmpty(from)) {
			holderHeader.flex_author.setVisibility(View.VISIBLE);
			if (!TSTextUtils.isEmpty(from)) {
				ArrayList<DuoBean> zuozhe = parseStrFullWordsBean("【" + from + "】");
				for (DuoBean word : zuozhe) {
					View textView = inflater.inflate(R.layout.item_text2, null);
					TextView tv_pin = (TextView) textView.findViewById(R.id.tv_pin);
					TextView tv_text = (TextView) textView.findViewById(R.id.tv_text);
					tv_pin.setText(word.getPing());
					tv_text.setText(word.getText());
					holderHeader.flex_author.addView(textView);
					if (word.isReader()) {
						TSTextUtils.changeTextFontColor(tv_pin, 1);
						TSTextUtils.changeTextFontColor(tv_text, 1);
					} else {
						if (word.isChinese()) {
							TSTextUtils.changeTextFontColor(tv_pin, 2);
							TSTextUtils.changeTextFontColor(tv_text, 2);
						} else {
							TSTextUtils.changeTextFontColor(tv_pin, 1);
							TSTextUtils.changeTextFontColor(tv_text, 1);
						}
					}
					textView.setTag(R.id.tag1, word.getPing());
					textView.setTag(R.id.tag2, word.getText());
					textView.setOnClickListener(this);
				}
			}
			ArrayList<DuoBean> contentWords = parseStrFullWordsBean(content);
			for (DuoBean word : contentWords) {
				View textView = inflater.inflate(R.layout.item_text2, null);
				TextView tv_pin = (TextView) textView.findViewById(R.id.tv_pin);
				TextView tv_text = (TextView) textView.findViewById(R.id.tv_text);
				tv_pin.setText(word.getPing());
				tv_text.setText(word.getText());
				holderHeader.flex_author.addView(textView);
				if (word.isReader()) {
					TSTextUtils.changeTextFontColor(tv_pin, 1);
					TSTextUtils.changeTextFontColor(tv_text, 1);
				} else {
					if (word.isChinese()) {
						TSTextUtils.changeTextFontColor(tv_pin, 2);
						TSTextUtils.changeTextFontColor(tv_text, 2);
					} else {
						TSTextUtils.changeTextFontColor(tv_pin, 1);
						TSTextUtils.changeTextFontColor(tv_text, 1);
					}
				}
				textView.setTag(R.id.tag1, word.getPing());
				textView.setTag(R.id.tag2, word.getText());
				textView.setOnClickListener(this);
			}
		} else {
			holderHeader.flex_author.setVisibility(View.GONE);
		}
		// imgUrl is appended to Constants.QI_NIU to form the address given to GlideUtil.display.
		if (!TSTextUtils.isEmpty(imgUrl)) {
			holderHeader.iv_message_img.setVisibility(View.VISIBLE);
			GlideUtil.display(context, Constants.QI_NIU + imgUrl, holderHeader.iv_message_img);
		} else {
			holderHeader.iv_message_img.setVisibility(View.GONE);
		}
	}


	public void addfooterView(ListView listView) {
		if (listView == null) {
			return;
		}
		// Like the header, the footer is created and added once; every show method below returns
		// quietly until this has run.
		if (holderFooter == null) {
			holderFooter = new ViewHolderFooter();
			listView.addFooterView(holderFooter.view);
		}
	}

	/**
	 * Shows the scratch card with art underneath and resets the scratch layer. Once it is fully
	 * scratched, art is spoken through a streamed audio request that plays once prepared.
	 */
	public void showGuaCard(final String art) {
		if (TSTextUtils.isEmpty(art)) {
			return;
		}
		if (holderFooter != null) {
			holderFooter.line.setVisibility(View.VISIBLE);
			holderFooter.rl_guagua.setVisibility(View.VISIBLE);
			holderFooter.tv_gua.setText(art);
			holderFooter.scratch_main.reset();
			// Each call sets a new erase listener whose onCompleted captures this call's art.
			holderFooter.scratch_main.setEraseStatusListener(new ScratchView.EraseStatusListener() {
				@Override
				public void onProgress(int percent) {

				}

				@Override
				public void onCompleted(View view) {
					// The current time goes into the query, so each completed scratch requests a
					// distinct URL, and Uri.encode percent-encodes art so spaces and non-ASCII
					// characters fit in the query.
					String http = "https://tts.example/api/tts/open/baidu?per=5118&time=" + System.currentTimeMillis() + "&text=" + Uri.encode(art);
					MediaPlayer mediaPlayer = new MediaPlayer();
					try {
						mediaPlayer.setDataSource(http);
						// The stream is prepared off the UI thread and starts once ready. A failed
						// load is only logged, and nothing plays.
						mediaPlayer.setOnPreparedListener(MediaPlayer::start);
						mediaPlayer.prepareAsync();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});

		}
	}

	public void showTextShiYi(String shiyi) {
		if (TSTextUtils.isEmpty(shiyi)) {
			return;
		}
		// Each of the three show methods reveals the shared line and rll_xiehou container plus its
		// own block, so any subset can appear; an empty value returns early and leaves whatever
		// was shown before.
		if (holderFooter != null) {
			holderFooter.line.setVisibility(View.VISIBLE);
			holderFooter.rll_xiehou.setVisibility(View.VISIBLE);
			holderFooter.ll_shiyi.setVisibility(View.VISIBLE);
			holderFooter.tv_explain.setText(shiyi);
		}
	}

	public void showTextLiJu(String liju) {
		if (TSTextUtils.isEmpty(liju)) {
			return;
		}
		if (holderFooter != null) {
			holderFooter.line.setVisibility(View.VISIBLE);
			holderFooter.rll_xiehou.setVisibility(View.VISIBLE);
			holderFooter.ll_liju.setVisibility(View.VISIBLE);
			holderFooter.tv_example.setText(liju);
		}
	}

	public void showTextFrom(String from) {
		if (TSTextUtils.isEmpty(from)) {
			return;
		}
		if (holderFooter != null) {
			holderFooter.line.setVisibility(View.VISIBLE);
			holderFooter.rll_xiehou.setVisibility(View.VISIBLE);
			holderFooter.ll_from.setVisibility(View.VISIBLE);
			holderFooter.tv_from.setText(from);
		}
	}

	public void setZhuantiTitle(final String title, final String topicId) {
		// With a header and a non-empty title, the label wraps the title in 《》 followed by fixed
		// text, and a click opens TopicWebview with a url extra built from topicId and the title
		// as name. With an empty title the label is hidden; without a header nothing happens.
		if (holderHeader != null && !TSTextUtils.isEmpty(title)) {
			holderHeader.tv_zhuanji.setVisibility(View.VISIBLE);
			holderHeader.tv_zhuanji.setText("《" + title + "》专题阅读 ->");
			holderHeader.tv_zhuanji.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context, TopicWebview.class);
					intent.putExtra("url", "pages/find/project/detail?type=read&id=" + topicId + "&isFromApp=1&showBtn=true");
					intent.putExtra("name", title);
					context.startActivity(intent);
				}
			});
		} else if (holderHeader != null) {
			holderHeader.tv_zhuanji.setVisibility(View.GONE);
		}

	}

	/**
	 * A positive drawable res replaces the title with the image and shows the footer divider once
	 * the footer is added. Before addHeaderView this does nothing.
	 */
	public void setOtherImg(int res) {
		if (holderHeader != null && res > 0) {
			if (holderFooter != null) {
				holderFooter.line.setVisibility(View.VISIBLE);
			}
			holderHeader.fex_titler.setVisibility(View.GONE);
			holderHeader.iv_miyu.setVisibility(View.VISIBLE);
			holderHeader.iv_miyu.setBackground(context.getResources().getDrawable(res));
		} else if (holderHeader != null) {
			holderHeader.iv_miyu.setVisibility(View.GONE);
		}
	}


	//按换行符分段
	private void slipSectionData() {
		// Null or empty words leave itemWords and the list as they were.
		if (words != null && words.size() > 0) {
			itemWords.clear();
			List<DuoBean> wordsList = new ArrayList<>();
			int size = words.size();
			for (int i = 0; i < size; i++) {
				DuoBean item = words.get(i);
				String text = item.getText();
				// A separator is a token whose text is the two characters backslash and n, as
				// replaceStrOfChars writes for a line break. Example: tokens a, b, separator, c
				// give rows [a, b] and [c]. Two separators in a row give an empty row, and a
				// trailing separator adds no empty row, because the last list is added only when
				// the final token is a word.
				if ("\\n".equalsIgnoreCase(text)) {
					itemWords.add(wordsList);
					wordsList = new ArrayList<>();
				} else {
					wordsList.add(item);
					if (i == size - 1) {
						itemWords.add(wordsList);
					}
				}
			}
			notifyDataSetChanged();
		}
	}


	/***
	 * 解析文本数据
	 */
	private ArrayList<DuoBean> parseStrFullWordsBean(String str) {
		final long fstart = System.currentTimeMillis();
		str = replaceStrOfChars(str);
		ArrayList<DuoBean> wordsModels = new ArrayList<>();
		if (str.isEmpty()) {
			wordsModels.clear();
			return wordsModels;
		}
		// Each match is one token: a character, an optional whitespace and a bracketed ping, with
		// group 3 holding the character; or a backslash and one lowercase letter; or any single
		// non-whitespace character. Whitespace outside these is skipped. Example: "中 [zhōng]国"
		// gives text 中 with ping zhōng at index 0, then 国 with an empty ping at index 1. An
		// unclosed "a[b" gives a, [ and b as plain tokens, since the first branch needs the
		// closing bracket.
		final Pattern pattern = Pattern.compile("(((.)\\s?\\[(.*?)\\])|(\\\\[a-z]|\\S))");
		final Matcher matcher = pattern.matcher(str);
		int i = 0;
		while (matcher.find()) {
			String text = matcher.group();
			if (text == null) {
				continue;
			}
			if (text.contains("[") && text.contains("]")) {
				int start = text.indexOf("[");
				int end = text.indexOf("]");
				if (start != -1 && end != -1) {
					DuoBean duoBean = new DuoBean();
					// The text is the character captured by the first branch, before any space
					// and the bracket.
					duoBean.setText(matcher.group(3));
					duoBean.setPing(text.substring(text.indexOf("[") + 1, text.indexOf("]")));
					duoBean.setIndex(i + "");
					wordsModels.add(duoBean);
				}
			} else {
				DuoBean duoBean = new DuoBean();
				duoBean.setText(text);
				duoBean.setPing("");
				duoBean.setIndex(i + "");
				wordsModels.add(duoBean);
			}
			i += 1;
		}
		return wordsModels;
	}

	/***
	 * 替换当中字符
	 */
	private String replaceStrOfChars(String str) {
		// Input that TSTextUtils.isEmpty accepts becomes "", which parseStrFullWordsBean turns
		// into an empty list.
		if (TSTextUtils.isEmpty(str)) {
			return "";
		}
		// Line breaks become a literal backslash-n, so the pattern's escape branch keeps each one
		// as a separator token. Carriage returns are dropped, so a CRLF yields one token.
		str = str.replace("\n", "\\n");
		str = str.replace("\r", "");
		return str;
	}

	public void setOnTextClickListener(TSTextClickListener onTextClickListener) {
		this.onTextClickListener = onTextClickListener;
	}

	@Override
	public void onClick(View v) {
		// With no listener set, word clicks are ignored.
		if (onTextClickListener != null) {
			onTextClickListener.onClick(v);
		}
	}

	class ViewHolderFooter {
		@BindView(R.id.line)
		View line;
		@BindView(R.id.rl_guagua)
		RelativeLayout rl_guagua;
		@BindView(R.id.tv_gua)
		TextView tv_gua;
		@BindView(R.id.scratch_main)
		ScratchView scratch_main;

		@BindView(R.id.rll_xiehou)
		LinearLayout rll_xiehou;

		@BindView(R.id.ll_shiyi)
		LinearLayout ll_shiyi;
		@BindView(R.id.tv_explain)
		TextView tv_explain;

		@BindView(R.id.ll_liju)
		LinearLayout ll_liju;
		@BindView(R.id.tv_example)
		TextView tv_example;

		@BindView(R.id.ll_from)
		LinearLayout ll_from;
		@BindView(R.id.tv_from)
		TextView tv_from;

		View view;

		public ViewHolderFooter() {
			// Inflates the footer layout without a parent and binds its fields at once, so every
			// field is set before addfooterView hands view to the ListView.
			view = inflater.inflate(R.layout.activity_message_adp_item_footer, null);
			ButterKnife.bind(this, view);
		}
	}

	class ViewHolderHeader {
		@BindView(R.id.iv_message_img)
		RoundedImageView iv_message_img;
		@BindView(R.id.fex_titler)
		FlexboxLayout fex_titler;
		@BindView(R.id.flex_author)
		FlexboxLayout flex_author;
		@BindView(R.id.tv_zhuanji)
		TextView tv_zhuanji;
		@BindView(R.id.iv_miyu)
		ImageView iv_miyu;
		View view;

		public ViewHolderHeader() {
			view = inflater.inflate(R.layout.activity_message_adp_item_header, null);
			ButterKnife.bind(this, view);
		}

	}

	class ViewHolder {
		@BindView(R.id.flex_layout)
		FlexboxLayout layout;
		@BindView(R.id.speck_line)
		View speck_line;

		public ViewHolder(View view) {
			// Binds the fields from a row already inflated in getView.
			ButterKnife.bind(this, view);
		}

	}

	/**
	 * Holds the pinyin and text views of one word.
	 */
	class ViewHolderView {
		@BindView(R.id.tv_pin)
		TextView tv_pin;
		@BindView(R.id.tv_text)
		TextView tv_text;

		View view;

		public ViewHolderView() {
			view = inflater.inflate(R.layout.item_text2, null);
			ButterKnife.bind(this,view);
		}
	}

	/***
	 * 缩放及透明度动画
	 */
	public void rotateyAnimRun(final View view) {
		// The animated value runs from 1.0 to 0.5 over 500 ms, and each update applies it to alpha
		// and to both scales, so the view ends at half size and half opacity.
		ObjectAnimator anim = ObjectAnimator.ofFloat(view, "zhy", 1.0F, 0.5F).setDuration(500);
		anim.start();
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float cVal = (Float) animation.getAnimatedValue();
				view.setAlpha(cVal);
				view.setScaleX(cVal);
				view.setScaleY(cVal);
			}
		});
	}

}
