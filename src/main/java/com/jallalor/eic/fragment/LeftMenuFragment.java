/*
 * Side menu whose rows switch the content pane of MainActivity and show a dot for unread messages.
 * The main and message rows need a stored device SN from SharePreferenceUtils; without one, a
 * device-binding dialog is shown and nothing is switched. The main, navigation and settings
 * fragments are created once and reused, while a new message fragment is made on each click.
 */
package com.jallalor.eic.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jallalor.eic.activity.MainActivity;
import com.jallalor.eic.activity.R;
import com.jallalor.eic.share.DateNow;
import com.jallalor.eic.sharepreference.SharePreferenceUtils;
import com.jallalor.eic.utils.JudgeTemp;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/** 左侧边栏 **/
public class LeftMenuFragment extends Fragment implements View.OnClickListener {
	/** Log输出TAG **/
	private static final String TAG = "LeftMenuFragment";
	/**
	 * Unread marker; its visibility follows SharePreferenceUtils.getMessageNew for the current SN.
	 */
	private ImageView imageView_push_message_point;
	/**
	 * Code of the last chosen row, passed with the fragment to MainActivity.switchContent: 0 for
	 * main, 1 for navigation, 3 for messages, 4 for settings.
	 */
	private int fragmentCode;
	private MainFragment mainFragment;
	private RoadNavFragment roadNavFragment;
	private SetFragment setFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("====LeftMenuFragment", "==onCreate===");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so layout params from the container are not applied to the root
		// view.
		View view = inflater.inflate(R.layout.fragment_left_menu, null);
		Log.i("====LeftMenuFragment", "==onCreateView===");
		initView(view);
		return view;
	}

	public void initView(View view) {
		view.findViewById(R.id.relative_menu_main).setOnClickListener(this);
		view.findViewById(R.id.relative_menu_roadnav).setOnClickListener(this);
		view.findViewById(R.id.relative_menu_messagecenter).setOnClickListener(this);
		view.findViewById(R.id.relative_menu_set).setOnClickListener(this);
		imageView_push_message_point = (ImageView)view.findViewById(R.id.imageView_push_message_point);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on each start, so the dot reflects a flag that was set while the menu was not
		// showing.
		Log.i("====LeftMenuFragment", "==onStart===");
		Log.i("=========LeftMenuFragment","==消息判断=="+ SharePreferenceUtils.getMessageNew(getActivity(),SharePreferenceUtils.getSn(getActivity())));
		if(SharePreferenceUtils.getMessageNew(getActivity(),SharePreferenceUtils.getSn(getActivity()))){
			imageView_push_message_point.setVisibility(View.VISIBLE);
		}else{
			imageView_push_message_point.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		Fragment newFragment = null;
		switch (v.getId()) {
		case R.id.relative_menu_main:
			if(SharePreferenceUtils.getSn(getActivity()) != null){
			if (mainFragment == null) {
				mainFragment = new MainFragment();
			}
	
			fragmentCode = 0;
			newFragment = mainFragment;
			}else{
				DateNow.showDeviceDialog(getActivity(),null,JudgeTemp.DIALOG_SN_BOUND,null,getActivity().getResources().getString(R.string.dialog_device_bound));
			}
			break;
		case R.id.relative_menu_roadnav:
			if (roadNavFragment == null) {
				roadNavFragment = new RoadNavFragment();
			}
			fragmentCode = 1;
			newFragment = roadNavFragment;
			break;

		case R.id.relative_menu_messagecenter:
			if(SharePreferenceUtils.getSn(getActivity()) != null){
			MessageFragment messageFragment = new MessageFragment();
			// Opening messages clears the new-message flag for this SN and hides the dot at once,
			// without waiting for the next onStart.
			SharePreferenceUtils.setMessageNew(getActivity(), false,SharePreferenceUtils.getSn(getActivity()));
			imageView_push_message_point.setVisibility(View.INVISIBLE);
			fragmentCode = 3;
			newFragment = messageFragment;
			}else{
				DateNow.showDeviceDialog(getActivity(),null,JudgeTemp.DIALOG_SN_BOUND,null,getActivity().getResources().getString(R.string.dialog_device_bound));
			}
			break;

		case R.id.relative_menu_set:
			if (setFragment == null) {
				setFragment = new SetFragment();
			}
			fragmentCode = 4;
			newFragment = setFragment;

			break;

		}

		// newFragment stays null when the SN is missing or the id matches no case, so no switch
		// happens.
		if (newFragment != null) {
			switchFragment(newFragment, fragmentCode);
		}
	}

	/**
	 * 切换Fragment
	 * 
	 * @param fragment
	 */
	private void switchFragment(Fragment fragment, int fragmentCode) {
		// A click that arrives after the fragment is detached does nothing.
		if (getActivity() == null) {
			return;
		}
		if (getActivity() instanceof MainActivity) {

			// 切换Content Fragment
			SlidingMenu slidingMenu = ((MainActivity) getActivity()).getSlidingMenu();
			// Closes the sliding menu before the content is swapped, so the content pane is
			// showing. Hosts other than MainActivity are ignored.
			slidingMenu.showContent();
			((MainActivity) getActivity()).switchContent(fragment, fragmentCode);
		}
	}
}
