// Stand-in for the ActionBar-PullToRefresh library's layout, which no registry here serves:
// a FrameLayout that keeps the refreshing state the app sets and reads; it draws no indicator.
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PullToRefreshLayout extends FrameLayout {
    private boolean refreshing;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public void setRefreshComplete() {
        setRefreshing(false);
    }
}
