package refreshcallback;

import refresh.PullRefreshView;

public interface LoadMoreCallback {
    void onLoadMore(PullRefreshView refreshLayout);
}
