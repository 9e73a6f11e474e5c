/*
 * Cuts a string into consecutive TextBean chunks on an AsyncTask worker thread, ending each chunk
 * just after a full-width punctuation mark where one lies far enough in. The constructor casts the
 * context to ReadMessageActivity, so only that activity may be passed. doInBackground fills list
 * and returns the chunks rejoined, which equals the input text.
 */
package com.dramevo.literacyxxb.view.scrollview;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dramevo.literacyxxb.activity.ReadMessageActivity;
import com.dramevo.literacyxxb.bean.TextBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits br into chunks of about 50 characters on a background thread and returns the concatenated
 * chunk text; list holds one bean per chunk, the last one holding the tail.
 */
public class AsyncTextLoadTask extends AsyncTask<Object, String, String> {
    public Context context;
    private String br;
    private ReadMessageActivity activity;
    public static Dialog loadingDialog;
    private ArrayList<TextBean> list;

    public AsyncTextLoadTask(Context context, String br) {
        this.context = context;
        this.br = br;
        activity = (ReadMessageActivity) context;
    }

    @Override
    protected String doInBackground(Object... objects) {
        int chunkSize = 50;
        int start = 0;
        int end = chunkSize;
        StringBuilder text = new StringBuilder();
        list = new ArrayList<TextBean>();
        // 每段约 chunkSize 个字，尽量在最后一个标点处断开
        while (end < br.length()) {
            String prefix = br.substring(0, end);
            List<Integer> marks = new ArrayList<>();
            marks.add(prefix.lastIndexOf("。"));
            marks.add(prefix.lastIndexOf("，"));
            marks.add(prefix.lastIndexOf("！"));
            marks.add(prefix.lastIndexOf("？"));
            marks.add(prefix.lastIndexOf("；"));
            marks.add(prefix.lastIndexOf("："));
            // A mark that lies before end but not past start makes the check below zero or less,
            // so it is ignored. get() cannot fail on six entries, and -1 means no mark was found.
            Integer lastMark = marks.stream().max( (a, b) -> {
                return Integer.compare(a, b);
            }).get();
            // Cuts after the mark only if it lies more than 10 past start, so chunks made in the
            // loop hold 12 to 50 characters. For example, start 0 with a comma at 37 gives chunk
            // 0–37 and next start 38; a mark at 42 is then ignored and the cut falls at 88.
            if (lastMark - start > 10) {
                end = lastMark + 1;
            }
            TextBean bean = new TextBean();
            bean.setText(br.substring(start, end));
            list.add(bean);
            text.append(br.substring(start, end));
            start = end;
            end = start + chunkSize;
        }

        // Clamps end to the text length for the tail.
        if (end > br.length()) {
            end = br.length();
        }
        TextBean bean = new TextBean();
        bean.setText(br.substring(start, end));
        text.append(br.substring(start, end));
        list.add(bean);
        Log.e("500拆分",list.size()+"个");
        return text.toString();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
    }

}
