/*
 * ListView with a header that appears as the user drags down from the top and starts a refresh on
 * release. The header is measured once in the constructor and hidden with negative top padding.
 * onTouchEvent turns the drag distance into one of four states, and changeHeaderView sets the
 * header's padding, label and spinner for each state. While refreshing, drags are ignored until
 * the owner calls onRefreshComplete.
 */
package com.zenveren.picasso.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenveren.picasso.R;

/**
 * 下拉刷新的ListView: 列表在顶部时下拉超过表头高度后松开即刷新
 */
public class PullToRefreshListView extends ListView {
	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	// 手指移动距离与表头移动距离之比
	private static final int RATIO = 3;

	private View headView;
	private TextView tipsTextview;
	private TextView lastUpdatedTextView;
	private ProgressBar progressBar;
	private int headContentHeight;
	private int state = DONE;
	/**
	 * True while a drag that reached the top of the list is being tracked, with startY as its
	 * starting y.
	 */
	private boolean isRecored;
	private int startY;
	private int firstItemIndex;
	private OnRefreshListener refreshListener;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_head, null);
		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		// The header is measured with UNSPECIFIED specs so it reports its natural height now,
		// before any layout pass.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		// A top padding of minus the full height pushes the header out of sight above the list.
		headView.setPadding(0, -headContentHeight, 0, 0);
		addHeaderView(headView, null, false);
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// This is the only place firstItemIndex changes, and the view does not register itself for
		// scroll events, so it stays 0 unless a caller forwards onScroll.
		firstItemIndex = firstVisibleItem;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (firstItemIndex == 0) {
				isRecored = true;
				startY = y;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag that began lower in the list starts being tracked at the first move seen
			// while the top item is visible, and its distance is counted from there.
			if (!isRecored && firstItemIndex == 0) {
				isRecored = true;
				startY = y;
			}
			if (isRecored && state != REFRESHING) {
				// With a 60 px header, a 120 px drag gives offset 40, so the state is pull and the
				// padding is -20. A 180 px drag gives offset 60, so the state is release and the
				// padding is 0.
				int offset = (y - startY) / RATIO;
				if (offset >= headContentHeight) {
					changeHeaderView(RELEASE_TO_REFRESH);
				} else if (offset > 0) {
					changeHeaderView(PULL_TO_REFRESH);
				} else {
					changeHeaderView(DONE);
				}
				// In DONE, changeHeaderView has already reset the padding to hide the header, so
				// it is left alone here.
				if (state != DONE) {
					headView.setPadding(0, offset - headContentHeight, 0, 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// A refresh starts only from the release state. The state switches to REFRESHING
			// before the listener runs, so drags during the refresh are ignored.
			if (state == RELEASE_TO_REFRESH) {
				changeHeaderView(REFRESHING);
				if (refreshListener != null)
					refreshListener.onRefresh();
			} else if (state == PULL_TO_REFRESH) {
				changeHeaderView(DONE);
			}
			isRecored = false;
			break;
		}
		// Every event still reaches ListView, so normal scrolling and clicks keep working.
		return super.onTouchEvent(event);
	}

	private void changeHeaderView(int newState) {
		state = newState;
		switch (state) {
		case RELEASE_TO_REFRESH:
			tipsTextview.setText(R.string.pull_to_refresh_release_label);
			break;
		case PULL_TO_REFRESH:
			tipsTextview.setText(R.string.pull_to_refresh_pull_label);
			break;
		case REFRESHING:
			// Zero padding shows the whole header while refreshing, however far the user pulled.
			headView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextview.setText(R.string.pull_to_refresh_refreshing_label);
			break;
		// The default branch serves DONE and any other value.
		default:
			headView.setPadding(0, -headContentHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText(R.string.pull_to_refresh_pull_label);
		}
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * Must be called to leave REFRESHING; until then drags are ignored and no new refresh can
	 * start.
	 */
	public void onRefreshComplete(String update) {
		lastUpdatedTextView.setText(update);
		changeHeaderView(DONE);
	}
}
