/*
 * A ListView with a hidden header that slides down while the user drags from the first row, and a
 * footer that shows while more items load. onTouchEvent tracks each gesture from its down point
 * and drives setState, which sets the header text, the spinner and the top padding. Releasing past
 * the threshold calls the refresh listener, and an upward gesture that ends on the last row calls
 * the load listener. The host must call onRefreshCompleted and onLoadComplet afterwards: until
 * then, REFRESHING blocks new pulls and the loading flag blocks new loads.
 */
package cn.prilatix.mstmerchantapp.unit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.prilatix.mstmerchantapp.R;
import cn.prilatix.mstmerchantapp.kit.Tool;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 首页列表：在第一行处下拉超过头部高度后松开调用下拉刷新监听；向上滑到最后一行时调用加载更多监听。
 */
public class RefreshMyListView extends ListView implements AbsListView.OnScrollListener {

	/** 下拉刷新 */
	public interface onRefreshListener {
		public void onRefresh();
	}

	/** 加载更多 */
	public interface onloadListener {
		public void onloadDate();
	}

	/**
	 * These are the header states. onTouchEvent chooses them and setState applies them; REFRESHING
	 * lasts until onRefreshCompleted.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private View headerView;
	private TextView headerText;
	private View headerProgress;
	private View footerContent;
	/**
	 * This is 50dp in pixels. It is both the release threshold for the halved drag distance and
	 * the negative top padding that hides the header.
	 */
	private int headerHeight;
	private int state = DONE;
	private boolean loading = false;
	/**
	 * Set on ACTION_DOWN only when the first item is visible and no refresh is running;
	 * ACTION_MOVE ignores pulls otherwise.
	 */
	private boolean canPull = false;
	/**
	 * Records whether the latest move went above the down point. onScrollStateChanged uses it to
	 * start loading once a fling comes to rest.
	 */
	private boolean movedUp = false;
	private float startY;
	/**
	 * Holds the time of the last successful refresh as HH:mm:ss. It stays null until a refresh
	 * succeeds, so the pull text has no last-update line before then.
	 */
	private String lastUpdate = null;
	private onRefreshListener refreshListener;
	private onloadListener loadListener;

	public RefreshMyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		headerView = inflater.inflate(R.layout.unit_refresh_header, this, false);
		headerText = (TextView) headerView.findViewById(R.id.unit_refresh_header_text);
		headerProgress = headerView.findViewById(R.id.unit_refresh_header_progress);
		headerHeight = Tool.dp2px(context, 50);
		// Negative top padding equal to the header height keeps the header above the list's top
		// edge until a pull reveals it.
		headerView.setPadding(0, -headerHeight, 0, 0);
		// The header and footer are added as non-selectable rows, so list selection skips them.
		addHeaderView(headerView, null, false);

		View footerView = inflater.inflate(R.layout.unit_refresh_footer, this, false);
		footerContent = footerView.findViewById(R.id.unit_refresh_footer_content);
		addFooterView(footerView, null, false);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(onRefreshListener listener) {
		refreshListener = listener;
	}

	public void setOnLoadListener(onloadListener listener) {
		loadListener = listener;
	}

	/**
	 * 下拉刷新结束，收起头部；success为true时记下刷新时间，下次下拉时显示
	 */
	public void onRefreshCompleted(boolean success) {
		if (success) {
			lastUpdate = new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(new Date());
		}
		// A pull of 0 gives padding -headerHeight, which hides the header. Leaving REFRESHING lets
		// the next ACTION_DOWN allow pulling again.
		setState(DONE, 0);
	}

	/**
	 * 加载更多结束，隐藏底部；到达底部时可以再次加载
	 */
	public void onLoadComplet(boolean success) {
		// Clearing the flag is what lets loadIfAtEnd start the next load.
		loading = false;
		footerContent.setVisibility(View.GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The distance is measured from the previous ACTION_DOWN. On ACTION_DOWN itself the value
		// is stale and is not read.
		float dy = ev.getY() - startY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			movedUp = false;
			// Only a gesture that starts with the first item visible and no refresh in progress
			// can pull the header.
			canPull = getFirstVisiblePosition() == 0 && state != REFRESHING;
			break;
		case MotionEvent.ACTION_MOVE:
			// Recomputed on every move, so it reflects only the direction of the latest position
			// relative to the start.
			movedUp = dy < 0;
			if (canPull && refreshListener != null) {
				// Halving the finger travel makes the header lag behind the finger. With
				// headerHeight 150, a 340px drag gives pull 170, which is at least 150, so the
				// state is RELEASE_TO_REFRESH. An upward drag clamps to 0 and gives DONE.
				int pull = Math.max(0, (int) (dy / 2));
				setState(pull >= headerHeight ? RELEASE_TO_REFRESH
						: (pull > 0 ? PULL_TO_REFRESH : DONE), pull);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The second test catches a lift whose final position passed the threshold although no
			// move reported it. Both pull states are entered only from the move branch, which
			// requires a refresh listener.
			if (state == RELEASE_TO_REFRESH || (state == PULL_TO_REFRESH && dy / 2 >= headerHeight)) {
				// A pull of headerHeight gives padding 0, so the whole header stays visible while
				// refreshing.
				setState(REFRESHING, headerHeight);
				refreshListener.onRefresh();
			} else if (state == PULL_TO_REFRESH) {
				setState(DONE, 0);
			}
			canPull = false;
			// An upward lift may already show the last row. If the list is still flinging,
			// onScrollStateChanged checks again when it stops.
			if (dy < 0) {
				loadIfAtEnd();
			}
			break;
		}
		// The event always continues to ListView, so normal scrolling and clicks keep working
		// during pulls.
		return super.onTouchEvent(ev);
	}

	private void setState(int newState, int pull) {
		state = newState;
		switch (state) {
		case PULL_TO_REFRESH:
			headerText.setText(getPullText(R.string.unit_pull_to_refresh));
			headerProgress.setVisibility(View.GONE);
			break;
		case RELEASE_TO_REFRESH:
			headerText.setText(getPullText(R.string.unit_release_to_refresh));
			headerProgress.setVisibility(View.GONE);
			break;
		case REFRESHING:
			headerText.setText(R.string.unit_refreshing);
			headerProgress.setVisibility(View.VISIBLE);
			break;
		default:
			headerProgress.setVisibility(View.GONE);
			break;
		}
		// Top padding is the pull minus headerHeight, with the pull capped at twice the header
		// height. With headerHeight 150, a pull of 400 gives padding 150, a pull of 60 gives -90,
		// and a pull of 0 gives -150, which is fully hidden.
		headerView.setPadding(0, Math.min(pull, headerHeight * 2) - headerHeight, 0, 0);
	}

	private String getPullText(int resId) {
		String text = getContext().getString(resId);
		if (lastUpdate != null) {
			// Adds a second line with the last refresh time formatted into
			// R.string.unit_last_update.
			text += "\n" + getContext().getString(R.string.unit_last_update, lastUpdate);
		}
		return text;
	}

	private void loadIfAtEnd() {
		// getCount includes the header and footer rows, so the last visible position equals
		// getCount()-1 only when the footer row is on screen.
		if (!loading && loadListener != null && state != REFRESHING && getAdapter() != null
				&& getLastVisiblePosition() == getCount() - 1) {
			loading = true;
			footerContent.setVisibility(View.VISIBLE);
			loadListener.onloadDate();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 向上滑动（含惯性滑动）停下时到达底部则加载更多
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && movedUp) {
			loadIfAtEnd();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}
}
