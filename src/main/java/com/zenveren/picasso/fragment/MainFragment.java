/*
 * Hosts the art list inside MainActivity's stage container, tracking the selected menu view and
 * the fragment on show. onCreateView adds the first ArtsFragment directly; later switches hide the
 * current fragment and add or show the next, so switched-away fragments keep their state.
 */
package com.zenveren.picasso.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenveren.picasso.R;
import com.zenveren.picasso.activity.MainActivity;

public class MainFragment extends Fragment implements View.OnClickListener {
	private View rootView;
	/**
	 * Id of the selected menu view; 0 means none has been selected yet.
	 */
	private int current;
	private Fragment currentFragment;
	private ArtsFragment arts;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.main_fragment, null);
		arts = new ArtsFragment();
		switchContent(null, this.arts);
		
		return rootView;
	}

	@Override
	public void onClick(View v) {
		showContent(v.getId());
	}

	/**
	 * Moves the selected look from the previous view to the one with this id.
	 */
	public void setCurrentSelection(int selection) {
		if (current != 0)
			rootView.findViewById(current).setSelected(false);
		current = selection;
		rootView.findViewById(current).setSelected(true);
	}

	private void showContent(int menuItemId) {
		// Choosing the current item again does nothing. Only id 0 maps to a fragment, the arts
		// list.
		if (this.current != menuItemId) {
			setCurrentSelection(menuItemId);
			
			switch (menuItemId) {
			case 0:
				if (arts == null) {
					arts = new ArtsFragment();
				}
				switchContent(currentFragment, arts);
				break;
			}
		}
	}

	public void switchContent(Fragment from, Fragment to) {

		// Nothing happens unless the host is MainActivity, and currentFragment is then left
		// unchanged.
		if (this.getActivity() instanceof MainActivity) {
			MainActivity mainActivity = (MainActivity) this.getActivity();

			if (null != from) {
				FragmentTransaction transaction = mainActivity
						.getSupportFragmentManager().beginTransaction();

				if (!to.isAdded()) {
					transaction.hide(from).add(R.id.stage, to).commit(); // 隐藏当前fragment
																			// ，添加下一个到Activity的内容区域；
				} else {
					transaction.hide(from).show(to).commit(); // 隐藏当前的fragment
																// ，显示下一个；
				}
			} else {
				FragmentTransaction transaction = mainActivity
						.getSupportFragmentManager().beginTransaction();
				transaction.add(R.id.stage, to).commit(); // 添加首页；
			}
			currentFragment = to;
		}
	}
}
