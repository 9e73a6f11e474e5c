/*
 * Adds nothing to AllLeansWordsAdapter2; it only passes the RecyclerView on to the parent
 * constructor.
 */
package com.dramevo.literacyxxb.adapter;

import android.support.v7.widget.RecyclerView;

/**
 * 答题页的字词条（PassthroughMessageActivity2），同 AllLeansWordsAdapter2
 */
public class AllLeansWordsAdapter5 extends AllLeansWordsAdapter2 {

    public AllLeansWordsAdapter5(RecyclerView recyclerView) {
        super(recyclerView);
    }
}
