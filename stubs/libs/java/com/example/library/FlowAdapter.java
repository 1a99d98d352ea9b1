// Stand-in for the AutoFlowLayout library (com.example.library), which no registry here serves: only the members this app calls.
package com.example.library;

import android.view.View;

import java.util.List;

/** Gives AutoFlowLayout one view per item of a list. */
public abstract class FlowAdapter<T> {

    private final List<T> mList;

    public FlowAdapter(List<T> list) {
        mList = list;
    }

    public abstract View getView(int position);

    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    public T getItem(int position) {
        return mList.get(position);
    }
}
