// Stand-in for the ConvenientBanner library (com.bigkoo.convenientbanner), which no registry here serves: only the members this app calls.
package com.bigkoo.convenientbanner.holder;

import android.view.View;

/** Binds one banner item to its page view. initView runs from this constructor. */
public abstract class Holder<T> {

    public Holder(View itemView) {
        initView(itemView);
    }

    protected abstract void initView(View itemView);

    public abstract void updateUI(T data);
}
