package refresh;

import android.content.Context;
import android.util.AttributeSet;

import refreshcallback.LoadMoreCallback;
import refreshcallback.RefreshCallback;

/** RefreshLayout whose callbacks get this view and whose finish calls come after a delay in ms. */
public class PullRefreshView extends RefreshLayout {

    public PullRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColorIds(int backgroundColorId, int arrowColorId) {
        setColors(backgroundColorId, arrowColorId);
    }

    public void setOnRefreshCallback(final RefreshCallback callback) {
        setOnRefreshListener(layout -> callback.onRefresh(this));
    }

    public void setOnLoadMoreCallback(final LoadMoreCallback callback) {
        setOnLoadMoreListener(layout -> callback.onLoadMore(this));
    }

    public void finishRefresh(int delay) {
        postDelayed(() -> finishRefresh(true), delay);
    }

    public void finishLoadMore(int delay) {
        postDelayed(() -> finishLoadMore(true), delay);
    }
}
