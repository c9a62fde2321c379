// Stand-in for the SHSwipeRefresh library's list view (outside library, not served by any registry):
// a plain ListView usable in XML layouts inside SHSwipeRefreshLayout.
package com.scu.miomin.shswiperefresh.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class SHListView extends ListView {

    public SHListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
