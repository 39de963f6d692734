package refreshcallback;

import refresh.PullRefreshView;

public interface RefreshCallback {
    void onRefresh(PullRefreshView refreshLayout);
}
