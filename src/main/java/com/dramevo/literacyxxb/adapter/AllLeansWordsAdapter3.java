/*
 * Adds nothing to AllLeansWordsAdapter2; it only passes the RecyclerView on to the parent
 * constructor.
 */
package com.dramevo.literacyxxb.adapter;

import android.support.v7.widget.RecyclerView;

/**
 * 字词闯关页的字词条（PassthroughMessageActivity1），同 AllLeansWordsAdapter2
 */
public class AllLeansWordsAdapter3 extends AllLeansWordsAdapter2 {

    public AllLeansWordsAdapter3(RecyclerView recyclerView) {
        super(recyclerView);
    }
}
