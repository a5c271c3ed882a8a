/*
 * Vertical LinearLayout that puts a 50dp header above a child view made by the subclass, hidden by
 * a negative top padding. Touch handling tracks the finger from ACTION_DOWN. Once the child
 * reports it is at the top and the drag passes the touch slop, the layout takes over the events
 * and shows the header by half the drag distance. On release, pulling far enough calls the refresh
 * listener and keeps the header open until onRefreshComplete hides it again.
 */
package cn.prilatix.mstmerchantapp.unit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.prilatix.mstmerchantapp.R;
import cn.prilatix.mstmerchantapp.kit.Tool;

/**
 * 下拉刷新容器：上面是藏起来的提示头部，下面是可刷新的视图。
 * 可刷新的视图在顶部时下拉，超过头部高度后松开调用刷新监听，onRefreshComplete 收起头部。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		public void onRefresh();
	}

	private T refreshableView;
	private View headerProgress;
	private TextView headerText;
	private int headerHeight;
	private int touchSlop;
	private float startY;
	private boolean pulling = false;
	private boolean refreshing = false;
	private OnRefreshListener onRefreshListener;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// In pixels, e.g. 150 px at density 3.
		headerHeight = Tool.dp2px(context, 50);
		View header = LayoutInflater.from(context).inflate(R.layout.unit_refresh_header, this, false);
		headerText = (TextView) header.findViewById(R.id.unit_refresh_header_text);
		headerProgress = header.findViewById(R.id.unit_refresh_header_progress);
		addView(header, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
		refreshableView = createRefreshableView(context);
		// Height 0 with weight 1 lets the child fill the space left below the header.
		addView(refreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		// Negative top padding equal to the header height moves the header out of view.
		setPadding(0, -headerHeight, 0, 0);
	}

	/** 创建被包住的可刷新视图 */
	protected abstract T createRefreshableView(Context context);

	/** 可刷新的视图已滚到顶部，可以开始下拉 */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	/** 刷新结束，收起头部 */
	public void onRefreshComplete() {
		refreshing = false;
		pulling = false;
		headerProgress.setVisibility(View.GONE);
		setPadding(0, -headerHeight, 0, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercepting only once a pull starts lets normal scrolls and taps reach the child.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (startPullIfNeeded(ev.getY() - startY)) {
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Measured from the last ACTION_DOWN; the DOWN case below resets startY and returns before
		// dy is used.
		float dy = ev.getY() - startY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			pulling = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			startPullIfNeeded(dy);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pulling) {
				pulling = false;
				// Example: with a 150 px header the finger must travel 300 px, because only half
				// the drag is applied. Without a listener the header just springs back.
				if (dy / 2 >= headerHeight && onRefreshListener != null) {
					refreshing = true;
					headerText.setText(R.string.unit_refreshing);
					headerProgress.setVisibility(View.VISIBLE);
					// Zero padding keeps the header fully visible while refreshing.
					setPadding(0, 0, 0, 0);
					onRefreshListener.onRefresh();
				} else {
					setPadding(0, -headerHeight, 0, 0);
				}
			}
			return true;
		}
		return false;
	}

	/** 下拉中：按拉动距离的一半露出头部；返回是否处于下拉中 */
	private boolean startPullIfNeeded(float dy) {
		if (!pulling) {
			// Once set, pulling stays true for the rest of the gesture. A new pull cannot start
			// while a refresh is running or before the child reports it is at the top.
			pulling = !refreshing && dy > touchSlop && isReadyForPull();
		}
		if (pulling) {
			// Upward movement clamps to 0, so dragging back up hides the header again instead of
			// giving negative values.
			int pull = Math.max(0, (int) (dy / 2));
			headerText.setText(pull >= headerHeight ? R.string.unit_release_to_refresh
					: R.string.unit_pull_to_refresh);
			// Padding runs from -headerHeight (hidden) to +headerHeight, e.g. a 75 px pull with a
			// 150 px header gives -75, half visible. Any pull past twice the header height stops
			// moving the header.
			setPadding(0, Math.min(pull, headerHeight * 2) - headerHeight, 0, 0);
		}
		return pulling;
	}
}
