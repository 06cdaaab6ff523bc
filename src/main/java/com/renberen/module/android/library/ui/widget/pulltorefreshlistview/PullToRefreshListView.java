/*
 * Puts a ListView inside a SwipeRefreshLayout so a pull-down gesture starts a refresh. setAdapter
 * passes the adapter on to the inner list, and onRefreshComplete hides the spinner.
 */
package com.renberen.module.android.library.ui.widget.pulltorefreshlistview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView inside a SwipeRefreshLayout; pulling down calls the OnRefreshListener and
 * onRefreshComplete() stops the spinner.
 */
public class PullToRefreshListView extends SwipeRefreshLayout {

    private final ListView mListView;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mListView = new ListView(context);
        // Created and added in the constructor, so the list is always the layout's child and the
        // target of its pull gesture.
        addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        mListView.setAdapter(adapter);
    }

    public void onRefreshComplete() {
        // Callers invoke this once their refresh finishes; otherwise the spinner keeps turning.
        setRefreshing(false);
    }
}
