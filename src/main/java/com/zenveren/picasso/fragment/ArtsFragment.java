/*
 * Shows a paged, pull-to-refresh list of arts filtered by three spinners (class, level, filter)
 * and installs a custom action bar with publish and quit buttons. Every load goes through
 * loadTableData, whose server reply is merged into artList by handData and then sets the list's
 * tag to FULL, MORE or LOADING, which the scroll listener reads to decide whether to fetch the
 * next page. The spinner codes start from stored defaults, are sent with each request and are
 * saved again when the user picks a new value. initTop fills the spinners once, and onStart
 * decides whether to reload.
 */
package com.zenveren.picasso.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenveren.picasso.R;
import com.zenveren.picasso.activity.ActivityGlobal;
import com.zenveren.picasso.activity.LogActivity;
import com.zenveren.picasso.activity.PublishActivity;
import com.zenveren.picasso.adapter.ArtsAdapter;
import com.zenveren.picasso.model.Art;
import com.zenveren.picasso.model.Code;
import com.zenveren.picasso.model.ListAction;
import com.zenveren.picasso.model.ListData;
import com.zenveren.picasso.model.MainArt;
import com.zenveren.picasso.model.Response;
import com.zenveren.picasso.model.TopCls;
import com.zenveren.picasso.net.IJsonModelData;
import com.zenveren.picasso.net.RestClient;
import com.zenveren.picasso.util.StringUtils;
import com.zenveren.picasso.util.UIHelper;
import com.zenveren.picasso.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ArtsFragment extends Fragment {
	private View rootView;

	private Spinner classSpinner;
	private Spinner levelSpinner;
	private Spinner filterSpinner;

	private ArrayAdapter<String> classAdapter;
	private ArrayAdapter<String> levelAdapter;
	private ArrayAdapter<String> filterAdapter;

	/**
	 * Code lists behind the spinners; each gets an extra entry with code "" at index 0, so spinner
	 * position i maps to list index i.
	 */
	private ArrayList<Code> classList;
	private ArrayList<Code> levelList;
	private ArrayList<Code> filterList;

	private ArtsAdapter adpForArts;
	private PullToRefreshListView list;

	private View list_footer;
	private TextView list_more;
	private ProgressBar list_progress;

	private ArrayList<Art> artList = new ArrayList<Art>();
	/**
	 * Number of arts held after the last merge; dividing it by the page size of 10 gives the next
	 * page to request.
	 */
	private int ArtCount;

	/**
	 * Codes sent with every request; "" stands for all.
	 */
	private String cls = null, level = null, filter = null;

	/**
	 * True until the first onStart finishes, so that call does the initial load.
	 */
	private boolean init = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle state) {

		rootView = inflater.inflate(R.layout.arts_fragment, null);

		classSpinner = (Spinner) rootView.findViewById(R.id.arts_s1);
		levelSpinner = (Spinner) rootView.findViewById(R.id.arts_s2);
		filterSpinner = (Spinner) rootView.findViewById(R.id.arts_s3);

		list = (PullToRefreshListView) rootView.findViewById(R.id.arts_list);
		list_footer = inflater.inflate(R.layout.listview_footer, null);
		list_more = (TextView) list_footer
				.findViewById(R.id.listview_foot_more);
		list_progress = (ProgressBar) list_footer
				.findViewById(R.id.listview_foot_progress);

		setActionBarLayout(this.getActivity(), R.layout.actionbar_layout);

		// The filter spinner is only shown for a signed-in user.
		if (ActivityGlobal.getCurrentUser() == null) {
			filterSpinner.setVisibility(View.GONE);
			filter = "";
		} else {
			filterSpinner.setVisibility(View.VISIBLE);
		}

		initTable(rootView, inflater);

		// An absent stored default becomes "", so the equals checks in the spinner listeners never
		// see null.
		cls = ActivityGlobal.getSpString("defaultCls", null) == null ? ""
				: ActivityGlobal.getSpString("defaultCls", null);
		level = ActivityGlobal.getSpString("defaultLevel", null) == null ? ""
				: ActivityGlobal.getSpString("defaultLevel", null);
		filter = ActivityGlobal.getSpString("defaultFilter", null) == null ? ""
				: ActivityGlobal.getSpString("defaultFilter", null);

		adpForArts.setCurrentFilterUser(filter);

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// The first start always loads page 0.
		if(init){
			loadTableData(0, ListAction.LISTVIEW_ACTION_INIT);
		}
		
		// Another screen can flag "Arts" as stale; that reload replaces the list, and setting init
		// stops the empty-list check below from firing a second request in this same call.
		if(ActivityGlobal.needRefresh("Arts")){
			loadTableData(0, ListAction.LISTVIEW_ACTION_INIT);
			
			ActivityGlobal.refreshed("Arts");
			init = true;
		}

		// The spinners are filled once; a failed fetch leaves classList null, so the next start
		// tries again.
		if (classList == null || classList.size() == 0) {
			initTop();
		}
		
		// On a later start with nothing shown, a refresh is tried again.
		if(!init && artList.size() == 0){
			loadTableData(0, ListAction.LISTVIEW_ACTION_REFRESH);
		}
		
		init = false;
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		// Hides any footer loading state left from a request still pending when the fragment
		// stopped.
		list_progress.setVisibility(View.GONE);
		list_more.setText("");
	}

	private void setActionBarLayout(final Activity context, int resId) {
		ActionBar actionBar = context.getActionBar();

		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);

			LayoutInflater inflator = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflator.inflate(resId, null);
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT);
			actionBar.setCustomView(v, layout);

			// Publish opens the editor for a signed-in user; with no user it just closes the
			// activity.
			v.findViewById(R.id.publish).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							if (ActivityGlobal.getCurrentUser() == null) {
								context.finish();
							} else {
								Intent intent = new Intent(context,
										PublishActivity.class);
								context.startActivity(intent);
							}
						}

					});

			// Quit signs out on the server before clearing the local user and opening the login
			// screen; when the server reports an error, the user stays signed in and its message
			// is shown as a toast.
			v.findViewById(R.id.quit).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							if (ActivityGlobal.getCurrentUser() == null) {
								ActivityGlobal.clearUser();

								context.finish();
							} else {
								final ProgressDialog processDialog = UIHelper
										.showProgressDialog(context, "正在退出...");

								RestClient.quit(ActivityGlobal.getUserID(),
										new IJsonModelData() {

											@Override
											public void onReturn(Response data) {
												processDialog.dismiss();

												if (data.getErrCode() == RestClient.SUCCESS_CODE) {
													ActivityGlobal.clearUser();

													Intent intent = new Intent(
															context,
															LogActivity.class);
													context.startActivity(intent);

													context.finish();
												} else {
													UIHelper.showToast(context,
															data.getErrMsg());
												}
											}

										});
							}
						}

					});
		}
	}

	private void initTable(View rootView, LayoutInflater inflater) {
		adpForArts = new ArtsAdapter(getActivity(), artList);
		list.addFooterView(list_footer);
		list.setAdapter(adpForArts);

		list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				list.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The state is read before the list handles the event.
				ListData dataState = (ListData) list.getTag();

				list.onScrollStateChanged(view, scrollState);

				// With no rows the footer is the only item, so scroll-end paging is skipped.
				if (artList.isEmpty())
					return;

				boolean scrollEnd = false;
				// At the end when the footer's position is the last visible one; if the footer's
				// position cannot be found, the throw is taken as not at the end.
				try {
					if (view.getPositionForView(list_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}

				// Only the MORE state starts a page load, and switching to LOADING first blocks
				// further loads until the reply sets the state again. With 20 arts held, page
				// 20/10 = 2 is requested.
				if (scrollEnd && dataState == ListData.LISTVIEW_DATA_MORE) {
					list.setTag(ListData.LISTVIEW_DATA_LOADING);
					list_more.setText(R.string.load_ing);
					list_progress.setVisibility(View.VISIBLE);

					loadTableData(ArtCount / 10, ListAction.LISTVIEW_ACTION_SCROLL);
				}
			}

		});

		list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				loadTableData(0, ListAction.LISTVIEW_ACTION_REFRESH);
			}

		});
	}

	/**
	 * page is zero-based. Results are expected in pages of 10: fewer than 10 means the last page
	 * (FULL), exactly 10 means more may follow (MORE). A failed reply keeps size at -1, leaving
	 * the rows untouched but setting MORE with an error label so the next scroll to the end
	 * retries.
	 */
	private void loadTableData(final int page, final ListAction action) {
		RestClient.arts(page, ActivityGlobal.getUserID(), level, cls, filter,
				new IJsonModelData() {

					@Override
					public void onReturn(Response data) {
						List<Art> tmp = null;
						int size = -1;

						if (data.getErrCode() == RestClient.SUCCESS_CODE) {
							MainArt m = (MainArt) data;
							tmp = m.getList();
							size = tmp.size();
						}

						if (-1 < size) {
							handData(tmp, action);

							if (size < 10) {
								adpForArts.notifyDataSetChanged();

								list.setTag(ListData.LISTVIEW_DATA_FULL);
								list_more.setText(R.string.load_full);
							} else if (size == 10) {
								adpForArts.notifyDataSetChanged();

								list.setTag(ListData.LISTVIEW_DATA_MORE);
								list_more.setText(R.string.load_more);
							}
						} else if (-1 == size) {
							list.setTag(ListData.LISTVIEW_DATA_MORE);
							list_more.setText(R.string.load_error);
						}

						// The footer spinner is hidden whatever the outcome.
						list_progress.setVisibility(View.GONE);

						// Ends the pull-to-refresh header, labelling it with the update time.
						if (action == ListAction.LISTVIEW_ACTION_REFRESH) {
							list.onRefreshComplete(rootView.getContext().getString(R.string.pull_to_refresh_update)
									+ StringUtils.toDateString(new Date()));
						}
						
						// A new first page puts the view back at the top; scroll pages keep the
						// position.
						if(action == ListAction.LISTVIEW_ACTION_INIT || action == ListAction.LISTVIEW_ACTION_REFRESH){
							list.setSelection(0);
						}
					}

				});
	}

	/**
	 * Fetches the level, class and filter codes and builds the three spinners. Each listener
	 * reloads page 0 and saves the new code only when the picked code differs from the current
	 * one, so a callback that repeats the current value does not start a request.
	 */
	private void initTop() {
		RestClient.topCLs(new IJsonModelData() {

			@Override
			public void onReturn(Response data) {
				if (data.getErrCode() == RestClient.SUCCESS_CODE) {
					TopCls t = (TopCls) data;
					List<String> tmp;

					levelList = t.getLevels();
					// The "" entry selects all levels; the class and filter lists get the same
					// entry below.
					levelList.add(0, new Code("", "全部级别"));
					tmp = new ArrayList<String>();

					for (Code i : levelList) {
						tmp.add(i.getVal());
					}

					levelAdapter = new ArrayAdapter<String>(rootView.getContext(),
							R.layout.spinner_layout, tmp);
					levelAdapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

					levelSpinner
							.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

								public void onItemSelected(
										AdapterView<?> parent,
										View v, int position,
										long id) {
									if (!level.equals(levelList.get(position)
											.getCode())) {
										level = levelList.get(position).getCode();

										ActivityGlobal.setSpString(
												"defaultLevel", level);

										loadTableData(0,
												ListAction.LISTVIEW_ACTION_REFRESH);
									}
								}

								public void onNothingSelected(
										AdapterView<?> parent) {
								}
							});

					tmp = new ArrayList<String>();
					classList = t.getClasses();
					classList.add(0, new Code("", "全部类型"));
					for (Code i : classList) {
						tmp.add(i.getVal());
					}
					classAdapter = new ArrayAdapter<String>(rootView.getContext(),
							R.layout.spinner_layout, tmp);
					classAdapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

					classSpinner
							.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

								public void onItemSelected(
										AdapterView<?> parent,
										View v, int position,
										long id) {
									if (!cls.equals(classList.get(position)
											.getCode())) {
										cls = classList.get(position).getCode();

										ActivityGlobal.setSpString(
												"defaultCls", cls);

										loadTableData(0,
												ListAction.LISTVIEW_ACTION_REFRESH);
									}
								}

								public void onNothingSelected(
										AdapterView<?> parent) {
								}
							});

					tmp = new ArrayList<String>();
					filterList = t.getFilters();
					filterList.add(0, new Code("", "所有内容"));
					for (Code i : filterList) {
						tmp.add(i.getVal());
					}
					filterAdapter = new ArrayAdapter<String>(rootView.getContext(),
							R.layout.spinner_layout, tmp);
					filterAdapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

					filterSpinner
							.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

								public void onItemSelected(
										AdapterView<?> parent,
										View v, int position,
										long id) {
									if (!filter.equals(filterList.get(position)
											.getCode())) {
										filter = filterList.get(position)
												.getCode();

										ActivityGlobal.setSpString(
												"defaultFilter", filter);

										loadTableData(0,
												ListAction.LISTVIEW_ACTION_REFRESH);

										// The adapter is told the new filter code as well.
										adpForArts.setCurrentFilterUser(filter);
									}
								}

								public void onNothingSelected(
										AdapterView<?> parent) {
								}
							});

					// The listeners are set before the adapters, so they are in place when the
					// adapters are attached.
					classSpinner.setAdapter(classAdapter);
					levelSpinner.setAdapter(levelAdapter);
					filterSpinner.setAdapter(filterAdapter);

					// Moves each spinner to the stored default's position; the matching code
					// equals the current value, so its listener does not reload. "" keeps the
					// first entry.
					if (cls != null && !"".equals(cls)) {
						int len = classList.size();

						for (int i = 0; i < len; i++) {
							if (cls.equals(classList.get(i).getCode())) {
								classSpinner.setSelection(i);
								break;
							}
						}
					}

					if (level != null && !"".equals(level)) {
						int len = levelList.size();

						for (int i = 0; i < len; i++) {
							if (level.equals(levelList.get(i).getCode())) {
								levelSpinner.setSelection(i);
								break;
							}
						}
					}

					if (filter != null && !"".equals(filter)) {
						int len = filterList.size();

						for (int i = 0; i < len; i++) {
							if (filter.equals(filterList.get(i).getCode())) {
								filterSpinner.setSelection(i);
								break;
							}
						}
					}
				}
			}

		});
	}

	/**
	 * INIT and REFRESH replace the whole list; SCROLL appends only arts whose id is not already
	 * held, comparing against every held art. Either way ArtCount ends equal to the number held. A
	 * null list changes nothing.
	 */
	private void handData(List<Art> list, ListAction type) {
		if (list != null) {
			switch (type) {
			case LISTVIEW_ACTION_INIT:
			case LISTVIEW_ACTION_REFRESH:
				ArtCount = list.size();
				artList.clear();
				artList.addAll(list);
				break;
			case LISTVIEW_ACTION_SCROLL:
				int size = list.size();
				if (size > 0) {
					for (Art article : list) {
						boolean isFind = false;
						for (Art art2 : artList) {
							if (article.getId().equals(art2.getId())) {
								isFind = true;
								break;
							}
						}
						if (!isFind) {
							artList.add(article);
						}
					}
				}

				ArtCount = artList.size();
				break;
			}
		}
	}

}
