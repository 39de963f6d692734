package refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull down to refresh (androidx SwipeRefreshLayout does the work) and pull up past the end of the
 * list to load more; each reports once until its finish call.
 */
public class RefreshLayout extends SwipeRefreshLayout {
    public listener.OnLoadMoreListener loadMoreListener;
    public boolean enableRefresh = true, enableLoadMore = true, loadingMore;

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Colour resource ids of the spinner's disc and of its arrow. */
    public void setColors(int backgroundColorId, int arrowColorId) {
        setProgressBackgroundColorSchemeResource(backgroundColorId);
        setColorSchemeResources(arrowColorId);
    }

    public void setOnRefreshListener(final listener.OnRefreshListener l) {
        setOnRefreshListener(() -> l.onRefresh(this));
    }

    public void setOnLoadMoreListener(listener.OnLoadMoreListener l) {
        loadMoreListener = l;
    }

    public void finishRefresh(boolean success) {
        setRefreshing(false);
    }

    public void finishLoadMore(boolean success) {
        loadingMore = false;
    }

    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
    }

    public void setEnableLoadMore(boolean enable) {
        enableLoadMore = enable;
    }

    @Override
    public boolean canChildScrollUp() {
        return !enableRefresh || super.canChildScrollUp();
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        if (dyUnconsumed > 0 && enableLoadMore && !loadingMore && loadMoreListener != null) {
            loadingMore = true;
            loadMoreListener.onLoadMore(this);
        }
    }
}
