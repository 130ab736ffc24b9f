/*
 * Shows one art item (identified by the "artID" intent extra) followed by its paged comments in a
 * pull-to-refresh list, with forward, comment, like and dislike controls. loadTableData fetches
 * through RestClient: page 0 gets the art plus its first comments, and later pages get comments
 * only. handData merges each result into dataList, which backs ArtAdapter. The list's tag holds a
 * ListData state that decides whether scrolling may fetch more. Actions that need a user send
 * anonymous visitors to LogActivity and close this screen.
 */
package com.zenveren.picasso.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenveren.picasso.R;
import com.zenveren.picasso.adapter.ArtAdapter;
import com.zenveren.picasso.model.Art;
import com.zenveren.picasso.model.ArtDetail;
import com.zenveren.picasso.model.Comment;
import com.zenveren.picasso.model.Forward;
import com.zenveren.picasso.model.ListAction;
import com.zenveren.picasso.model.ListData;
import com.zenveren.picasso.model.Response;
import com.zenveren.picasso.model.User;
import com.zenveren.picasso.net.IJsonModelData;
import com.zenveren.picasso.net.RestClient;
import com.zenveren.picasso.property.Constants;
import com.zenveren.picasso.util.ActionSheet;
import com.zenveren.picasso.util.BitmapManager;
import com.zenveren.picasso.util.ShareUtil;
import com.zenveren.picasso.util.StringUtils;
import com.zenveren.picasso.util.UIHelper;
import com.zenveren.picasso.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ArtActivity extends Activity implements
		ActionSheet.MenuItemClickListener {
	/**
	 * Holds this activity. Anonymous listeners use it for intents, dialogs, toasts and as the
	 * ActionSheet click listener.
	 */
	private Activity context;
	private LayoutInflater inflater;// 动态布局映射
	private View list_footer;
	private ArtAdapter adpForArt;
	/**
	 * Backs the adapter. After a page-0 load its first element is the Art and the remaining
	 * elements are comments. The count handlers read that Art with get(0).
	 */
	private ArrayList<Object> dataList = new ArrayList<Object>();
	/**
	 * Counts every item received, not every item kept, and paging is derived from it. With the art
	 * plus 10 comments it is 11, so 11 / 10 requests page 1. A full next page brings it to 21,
	 * which requests page 2.
	 */
	private int ArtCount;
	private TextView list_more;
	private ProgressBar list_progress;
	private PullToRefreshListView list;
	private String artID;
	/**
	 * Set only when a page-0 load succeeds. Forward sharing and updateForward dereference it.
	 */
	private Art currentArt = null;
	LinearLayout forward_btn;
	LinearLayout comment_btn;
	LinearLayout like_btn;
	LinearLayout dislike_btn;
	TextView forward;
	TextView comment;
	TextView like;
	TextView dislike;
	ImageView like_icon;
	ImageView dislike_icon;
	private ProgressDialog processDialog = null;

	/**
	 * 声明控件
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.art_layout);
		context = this;
		setActionBarLayout(this, R.layout.actionbar_layout_ro);
		inflater = LayoutInflater.from(this);
		Bundle extras = getIntent().getExtras();
		// getExtras() is used without a null check, so the launching intent must carry extras with
		// an "artID" string.
		artID = extras.getString("artID");

		list = (PullToRefreshListView) findViewById(R.id.art_content);
		list_footer = inflater.inflate(R.layout.listview_footer, null);
		list_more = (TextView) list_footer
				.findViewById(R.id.listview_foot_more);
		list_progress = (ProgressBar) list_footer
				.findViewById(R.id.listview_foot_progress);

		// These views belong to the activity layout, outside the list. They are looked up before
		// initMain, because initMain attaches the comment listener and starts the first load.
		forward = (TextView) findViewById(R.id.forward);
		forward_btn = (LinearLayout) findViewById(R.id.forward_btn);
		comment = (TextView) findViewById(R.id.comment);
		comment_btn = (LinearLayout) findViewById(R.id.comment_btn);
		like_icon = (ImageView) findViewById(R.id.like_icon);
		like = (TextView) findViewById(R.id.like);
		like_btn = (LinearLayout) findViewById(R.id.like_btn);
		dislike_icon = (ImageView) findViewById(R.id.dislike_icon);
		dislike = (TextView) findViewById(R.id.dislike);
		dislike_btn = (LinearLayout) findViewById(R.id.dislike_btn);
		initMain();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reloads only when another screen has flagged "Comments" as stale. It then clears the
		// flag so the same change is not reloaded again.
		if (ActivityGlobal.needRefresh("Comments")) {
			loadTableData(0, ListAction.LISTVIEW_ACTION_INIT);
			ActivityGlobal.refreshed("Comments");
		}
	}

	// 动态改变actionbar布局
	private void setActionBarLayout(Activity context, int layoutId) {
		// getActionBar() can return null, for example under a theme without an action bar. In that
		// case the custom bar is skipped.
		ActionBar actionBar = context.getActionBar();
		if (null != actionBar) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			LayoutInflater inflator = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflator.inflate(layoutId, null);
			// MATCH_PARENT in both directions lets the custom view fill the whole bar, replacing
			// the hidden home and title areas.
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT);
			actionBar.setCustomView(v, layout);
			v.findViewById(R.id.return_btn).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// The custom bar's return button simply closes this screen.
							finish();
						}
					});
		}
	}

	private void initMain() {
		adpForArt = new ArtAdapter(this, dataList);
		// The footer is added before setAdapter; it shows load status and acts as the end-of-list
		// marker for paging.
		list.addFooterView(list_footer);
		list.setAdapter(adpForArt);
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScroll(AbsListView view, int f, int c, int tc) {
				// Scroll events are forwarded so the pull-to-refresh header keeps tracking its own
				// gesture state.
				list.onScroll(view, f, c, tc);
			}

			public void onScrollStateChanged(AbsListView view, int state) {
				// The tag is read before forwarding the event, so the load decision uses the state
				// from before this scroll change.
				ListData dataState = (ListData) list.getTag();
				list.onScrollStateChanged(view, state);
				// When there is nothing loaded yet, there is nothing to page after, so no load is
				// attempted.
				if (dataList.isEmpty())
					return;
				boolean scrollEnd = false;
				try {
					// Reaching the end means the footer's adapter position equals the last visible
					// position. getPositionForView can throw while views are recycling, and that
					// case counts as not at the end.
					if (view.getPositionForView(list_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}
				if (scrollEnd && dataState == ListData.LISTVIEW_DATA_MORE) {
					// The state becomes LOADING before the request, so further scroll events
					// cannot fire duplicate page loads until the callback sets MORE, FULL or
					// EMPTY.
					list.setTag(ListData.LISTVIEW_DATA_LOADING);
					list_more.setText(R.string.load_ing);
					list_progress.setVisibility(View.VISIBLE);
					loadTableData(ArtCount / 10, ListAction.LISTVIEW_ACTION_SCROLL);
				}
			}
		});
		list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				// A pull refresh restarts from page 0, which reloads the art and replaces
				// dataList.
				loadTableData(0, ListAction.LISTVIEW_ACTION_REFRESH);
			}
		});
		comment_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no logged-in user, commenting opens the login screen and finishes this
				// activity. Otherwise DiscussActivity receives the same artID.
				if (ActivityGlobal.getCurrentUser() == null) {
					Intent intent = new Intent(context, LogActivity.class);
					context.startActivity(intent);
					context.finish();
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("artID", artID);
					Intent intent = new Intent(context, DiscussActivity.class);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			}
		});

		loadTableData(0, ListAction.LISTVIEW_ACTION_INIT);
	}

	/**
	 * Page 0 calls RestClient.art, which refreshes both the art and its first comments, and the
	 * views are updated in the callback. Any positive page calls RestClient.comments and appends
	 * the result. The page size of 10 is assumed by the size checks in both branches.
	 */
	private void loadTableData(int page, final ListAction action) {
		final List<Object> tmp = new ArrayList<Object>();
		if (page > 0) {
			RestClient.comments(page, ActivityGlobal.getUserID(), artID, new IJsonModelData() {
				@Override
				public void onReturn(Response data) {
					List<Object> tmp = new ArrayList<Object>();
					// A size of -1 marks a failed request. Any size of 0 or more means a
					// successful reply.
					int size = -1;
					if (data.getErrCode() == RestClient.SUCCESS_CODE) {
						ArtDetail m = (ArtDetail) data;
						tmp.addAll(m.getComment());
						size = tmp.size();
					}
					if (-1 < size) {
						handData(tmp, action);
						// A short page means the server has no more comments, so paging stops
						// (FULL). Exactly 10 leaves paging open (MORE). A larger count changes
						// neither the tag nor the footer text.
						if (size < 10) {
							adpForArt.notifyDataSetChanged();
							list.setTag(ListData.LISTVIEW_DATA_FULL);
							list_more.setText(R.string.load_full);
						} else if (size == 10) {
							adpForArt.notifyDataSetChanged();
							list.setTag(ListData.LISTVIEW_DATA_MORE);
							list_more.setText(R.string.load_more);
						}
					} else if (-1 == size) {
						list.setTag(ListData.LISTVIEW_DATA_MORE);
						list_more.setText(R.string.load_error);
					}
					// An adapter count of exactly one after loading switches to the EMPTY state
					// and its own message. EMPTY also blocks further scroll loads.
					if (1 == adpForArt.getCount()) {
						list.setTag(ListData.LISTVIEW_DATA_EMPTY);
						list_more.setText(R.string.load_art_empty);
					}
					list_progress.setVisibility(View.GONE);
					// Only a pull refresh ends the header animation. The header text gets the
					// update label plus the current time.
					if (action == ListAction.LISTVIEW_ACTION_REFRESH) {
						list.onRefreshComplete(getString(R.string.pull_to_refresh_update)
								+ StringUtils.toDateString(new Date()));
					}
				}
			});
		} else {
			RestClient.art(ActivityGlobal.getUserID(), artID, new IJsonModelData() {
				@Override
				public void onReturn(Response data) {
					int size = -1;
					// An error code or a reply without an art leaves size at -1 and skips every
					// view update below.
					if (data.getErrCode() == RestClient.SUCCESS_CODE
							&& ((ArtDetail) data).getArt() != null) {
						ArtDetail artDetail = (ArtDetail) data;
						if (artDetail != null && artDetail.getArt() != null) {
							currentArt = artDetail.getArt();
							tmp.add(artDetail.getArt());
						}
						if (artDetail != null
								&& artDetail.getComment().size() > 0) {
							tmp.addAll(artDetail.getComment());
						}
						handData(tmp, action);
						adpForArt.notifyDataSetChanged();
						// This reads index 0 after handData has replaced dataList with art-first
						// content. The counts and icon states then come from that Art.
						Art dl = (Art) dataList.get(0);
						forward.setText(Integer.toString(dl.getZhuanfs()));
						comment.setText(Integer.toString(dl.getPingls()));
						like.setText(Integer.toString(dl.getDianzs()));
						if (dl.isYidz())
							like_icon.setImageResource(R.drawable.like_active);
						else
							like_icon.setImageResource(R.drawable.like);
						dislike.setText(Integer.toString(dl.getDiancs()));
						if (dl.isYidc())
							dislike_icon
									.setImageResource(R.drawable.dislike_active);
						else
							dislike_icon
									.setImageResource(R.drawable.dislike);
						// The forward, like and dislike listeners are attached on every successful
						// page-0 load, replacing earlier ones, so they always act on the current
						// dataList.get(0).
						forward_btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (ActivityGlobal.getCurrentUser() == null) {
									Intent intent = new Intent(context, LogActivity.class);
									context.startActivity(intent);
									context.finish();
								} else {
									// The theme is set before the ActionSheet is built. The item
									// order here fixes the indexes 0–4 that onItemClick switches
									// on.
									setTheme(R.style.ActionSheetStyleIOS7);
									ActionSheet menuView = new ActionSheet(
											context);
									menuView.setCancelButtonTitle("取消");
									menuView.addItems("微信好友", "微信朋友圈",
											"QQ好友", "QQ空间", "微博");
									menuView.setItemClickListener((ActionSheet.MenuItemClickListener) context);
									menuView.setCancelableOnTouchMenuOutside(true);
									menuView.showMenu();
								}
							}
						});
						like_btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (ActivityGlobal.getCurrentUser() == null) {
									Intent intent = new Intent(context, LogActivity.class);
									context.startActivity(intent);
									context.finish();
								} else {
									// The toggle is applied locally right away. getDianzs is moved
									// by one, isYidz is flipped, and the label and icon are
									// updated. The server call's reply is ignored, so nothing is
									// rolled back if the request fails.
									Art dl = (Art) dataList.get(0);
									int c = dl.getDianzs();
									if (dl.isYidz()) {
										like_icon
												.setImageResource(R.drawable.like);
										like.setText(Integer.toString(c - 1));
										dl.setYidz(false);
										dl.setDianzs(c - 1);
									} else {
										like_icon
												.setImageResource(R.drawable.like_active);
										like.setText(Integer.toString(c + 1));
										dl.setYidz(true);
										dl.setDianzs(c + 1);
									}
									RestClient.like(artID, ActivityGlobal.getCurrentUser().getId(), new IJsonModelData() {
												@Override
												public void onReturn(
														Response data) {
													return;
												}
											});
								}
							}
						});
						dislike_btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (ActivityGlobal.getCurrentUser() == null) {
									Intent intent = new Intent(context, LogActivity.class);
									context.startActivity(intent);
									context.finish();
								} else {
									// This mirrors the like toggle, using getDiancs/isYidc and the
									// dislike views.
									Art dl = (Art) dataList.get(0);
									int c = dl.getDiancs();
									if (dl.isYidc()) {
										dislike_icon
												.setImageResource(R.drawable.dislike);
										dislike.setText(Integer
												.toString(c - 1));
										dl.setYidc(false);
										dl.setDiancs(c - 1);
									} else {
										dislike_icon
												.setImageResource(R.drawable.dislike_active);
										dislike.setText(Integer
												.toString(c + 1));
										dl.setYidc(true);
										dl.setDiancs(c + 1);
									}
									RestClient.dislike(artID, ActivityGlobal.getCurrentUser().getId(), new IJsonModelData() {
												@Override
												public void onReturn(
														Response data) {
													return;
												}
											});
								}
							}
						});
						// size counts only comments, not the art, so an art with no comments gives
						// 0. Zero changes neither the tag nor the footer text here; the one-item
						// check below then applies.
						size = artDetail.getComment().size();
					}
					if (size > 0) {
						if (size < 10) {
							list.setTag(ListData.LISTVIEW_DATA_FULL);
							list_more.setText(R.string.load_full);
						} else if (size == 10) {
							list.setTag(ListData.LISTVIEW_DATA_MORE);
							list_more.setText(R.string.load_more);
						}
					} else if (-1 == size) {
						list.setTag(ListData.LISTVIEW_DATA_MORE);
						list_more.setText(R.string.load_error);
					}
					if (1 == adpForArt.getCount()) {
						list.setTag(ListData.LISTVIEW_DATA_EMPTY);
						list_more.setText(R.string.load_comment_empty);
					}
					list_progress.setVisibility(View.GONE);
					if (action == ListAction.LISTVIEW_ACTION_REFRESH) {
						list.onRefreshComplete(getString(R.string.pull_to_refresh_update)
								+ StringUtils.toDateString(new Date()));
					}
				}
			});
		}
	}

	private void handData(List<Object> list, ListAction type) {
		// An empty or null result returns early. In that case dataList and ArtCount stay
		// unchanged, even on refresh.
		if (list == null || 0 == list.size()) {
			return;
		}
		switch (type) {
		case LISTVIEW_ACTION_SCROLL:
			int size = list.size();
			// ArtCount grows by the full page size before duplicates are dropped, so the next page
			// index follows what the server sent.
			ArtCount += size;
			if (size > 0) {
				for (Object i : list) {
					boolean find = false;
					// A received comment is dropped when a Comment with an equal getId() is
					// already in dataList. Items that are not comments are always appended.
					if (i instanceof Comment) {
						for (Object j : dataList) {
							Comment ca = (Comment) i;
							if (j instanceof Comment && ca.getId().equals(((Comment) j).getId())) {
								find = true;
								break;
							}
						}
					}
					if (!find) {
						dataList.add(i);
					}
				}
			} else {
				dataList.addAll(list);
			}
			break;
		default:
			// INIT and REFRESH replace the whole list, and ArtCount restarts at the size of the
			// new list.
			ArtCount = list.size();
			dataList.clear();
			dataList.addAll(list);
		}
	}

	// 转发
	@Override
	public void onItemClick(int itemIndex) {
		// The forward button only opens this menu for a logged-in user, so the user should be
		// non-null here. Sharing starts only after the server's forwardContent call returns.
		final User user = ActivityGlobal.getCurrentUser();
		processDialog = UIHelper.showProgressDialog(context, "提交中...");
		RestClient.forwardContent(user.getId(), currentArt.getId(), new IJsonModelData() {
			@Override
			public void onReturn(Response data) {
				processDialog.dismiss();
				String content = "";
				String artName = "";
				// The art name is quoted only when present. Otherwise the messages below omit it.
				if (currentArt.getZuopmc() != null
						&& !"".equals(currentArt.getZuopmc())) {
					artName = "“" + currentArt.getZuopmc() + "”";
				}
				if (data.getErrCode() == RestClient.SUCCESS_CODE) {
					Forward forward = (Forward) data;
					// The share text depends on the Forward reply. getYipl is checked first and
					// includes getZhuanfnr; then getYidz; otherwise a plain forward message is
					// used.
					if (forward.getYipl()) {
						content += "我在绘享评论了一个作品"+artName+"：" + forward.getZhuanfnr();
					} else if (forward.getYidz()) {
						content += "我在绘享点赞了一个作品" + artName;
					} else {
						content += "转发我在绘享看到的一个作品"+artName;
					}
				} else {
					// On failure the server message is shown and nothing is shared.
					UIHelper.showToast(context, data.getErrMsg());
					return;
				}
				String imgUrl = "";
				String linkUrl = "";
				Bitmap image;
				// Indexes match the ActionSheet items. 0 and 1 call shareToWeixin with false and
				// true. 2 and 3 call shareToQQ with false and true, and both report
				// Constants.SHARE_QQ. 4 shares to Weibo.
				switch (itemIndex) {
				case 0:
					if (currentArt != null) {
						imgUrl = RestClient.imgURL(currentArt.getZuop());
						// The art image must already be cached on disk. If it is not, WeChat and
						// Weibo sharing is silently skipped.
						image = BitmapManager.loadImageFromDisk(imgUrl, context);
						linkUrl = RestClient.artDetailURL(currentArt.getId());
						if (image != null) {
							if (ShareUtil.shareToWeixin(context, false, image, content,
									currentArt.getZuopmc(), linkUrl)) {
								updateForward(Constants.SHARE_WEIXIN);
							}
						}
					}
					break;
				case 1:
					if (currentArt != null) {
						imgUrl = RestClient.imgURL(currentArt.getZuop());
						image = BitmapManager.loadImageFromDisk(imgUrl, context);
						linkUrl = RestClient.artDetailURL(currentArt.getId());
						if (image != null) {
							if (ShareUtil.shareToWeixin(context, true, image, content,
									currentArt.getZuopmc(), linkUrl)) {
								updateForward(Constants.SHARE_PENGYOU);
							}
						}
					}
					break;
				case 2:
					if (currentArt != null) {
						imgUrl = RestClient.imgURL(currentArt.getZuop());
						linkUrl = RestClient.artDetailURL(currentArt.getId());
						// QQ sharing passes the image URL, so it needs no cached bitmap.
						if (imgUrl != null) {
							if (ShareUtil.shareToQQ(context, false, imgUrl,
									linkUrl, content)) {
								updateForward(Constants.SHARE_QQ);
							}
						}
					}
					break;
				case 3:
					if (currentArt != null) {
						imgUrl = RestClient.imgURL(currentArt.getZuop());
						linkUrl = RestClient.artDetailURL(currentArt.getId());
						if (imgUrl != null) {
							if (ShareUtil.shareToQQ(context, true, imgUrl,
									linkUrl, content)) {
								updateForward(Constants.SHARE_QQ);
							}
						}
					}
					break;
				case 4:
					if (currentArt != null) {
						imgUrl = RestClient.imgURL(currentArt.getZuop());
						image = BitmapManager.loadImageFromDisk(imgUrl, context);
						linkUrl = RestClient.artDetailURL(currentArt.getId());
						if (image != null) {
							if (ShareUtil.shareToWeibo(context, image,
									linkUrl, content, currentArt.getZuopmc())) {
								updateForward(Constants.SHARE_WEIBO);
							}
						}
					}
					break;
				}
			}
		});
	}

	/**
	 * This runs only after a share call returns true. It reports the channel to the server and
	 * increments the displayed forward count only on success.
	 */
	private void updateForward(String type) {
		RestClient.artForward(type, currentArt.getId(), ActivityGlobal.getUserID(), "",
				new IJsonModelData() {
					@Override
					public void onReturn(Response data) {
						// currentArt is checked again because the reply arrives asynchronously.
						if (currentArt != null) {
							if (data.getErrCode() == RestClient.SUCCESS_CODE) {
								currentArt.setZhuanfs(currentArt.getZhuanfs() + 1);
								forward.setText(Integer.toString(currentArt.getZhuanfs()));
							} else {
								UIHelper.showToast(context, data
										.getErrMsg());
							}
						}
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every return to the foreground reloads page 0. That resets paging and replaces dataList
		// with fresh art and comment data.
		loadTableData(0, ListAction.LISTVIEW_ACTION_INIT);
	}
}
