// Stand-in for the ConvenientBanner library (com.bigkoo.convenientbanner), which no registry here serves: only the members this app calls.
package com.bigkoo.convenientbanner.holder;

import android.view.View;

/** Makes the page view of a banner: the layout to inflate and the holder that binds it. */
public interface CBViewHolderCreator<VH extends Holder> {
    VH createHolder(View itemView);

    int getLayoutId();
}
