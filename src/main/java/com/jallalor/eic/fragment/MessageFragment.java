/*
 * Shows a paged list of push messages fetched from the server. onCreateView builds the views and
 * starts the first load; pull-to-refresh resets `id` to 0 and fetches in mode 0, which replaces
 * the rows, while load-more fetches in mode 1 from the current `id`, which appends rows. Every
 * response lands in the single `list` that the adapter renders, and `id` always tracks how many
 * rows are loaded so it can serve as the next request's offset. Coming back from the push settings
 * screen with result code 1 empties the list and resets `id`.
 */
package com.jallalor.eic.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.jallalor.eic.activity.MainActivity;
import com.jallalor.eic.activity.R;
import com.jallalor.eic.activity.SetMessagePushActivity;
import com.jallalor.eic.adapter.MessageAdapter;
import com.jallalor.eic.helper.JsonHelper;
import com.jallalor.eic.network.NetWorkWhetherConnect;
import com.jallalor.eic.sharepreference.SharePreferenceUtils;
import com.jallalor.eic.utils.Config;
import com.jallalor.eic.utils.PostParams;
import com.jallalor.eic.utils.Service;
import com.jallalor.eic.view.AutoListView;
import com.jallalor.eic.view.CustomProgress;
import com.jallalor.eic.view.ToastView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONException;

public class MessageFragment extends Fragment implements View.OnClickListener, AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
	private static final String TAG = "MessageFragment";
	private AutoListView listView_message;
	private List<Map<String, Object>> list;
	/**
	 * Page size sent with every request: 15 rows per fetch.
	 */
	private int count = 15;
	List<Map<String, Object>> pageMessages;
	private MessageAdapter adapter;
	/**
	 * Offset sent to the server, kept equal to list.size() after each successful load and reset to
	 * 0 on refresh or clear; after two full pages it is 30.
	 */
	private int id;
	private String username;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_left_message, container, false);
		initView(view);
		// The username comes from saved state when the fragment is recreated and from preferences
		// otherwise; onSaveInstanceState writes it back under the same key.
		if (savedInstanceState != null) {
			username = savedInstanceState.getString("username");
		} else {
			username = SharePreferenceUtils.getUsername(getActivity());
		}
		// The first load uses mode 0 so any existing rows are replaced, with the current `id` as
		// the offset.
		if (NetWorkWhetherConnect.isNetworkAvailable(this.getActivity())) {
			getNetContent(0, PostParams.paramsMessage(Service.SERVICE_PUSH_MESSAGE_ID, SharePreferenceUtils.getSn(getActivity()), id, count));
			Log.i("===MessageFragment", "===paramsMessage==" + PostParams.paramsMessage(Service.SERVICE_PUSH_MESSAGE_ID, SharePreferenceUtils.getSn(getActivity()), id, count));
		} else {
			// Without a network, the refresh state is closed out with a result size of 0 so the
			// list does not stay in a loading state.
			listView_message.onRefreshComplete();
			listView_message.setResultSize(0, false);
			ToastView.setToast(this.getActivity(), getResources().getString(R.string.no_network));
		}
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("username", username);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * `refresh` selects the mode: 0 replaces the rows, 1 appends them, 2 wraps the request in a
	 * blocking progress dialog. Calls in this class pass only 0 or 1.
	 */
	public void getNetContent(final int refresh, RequestParams params) {
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.post("https://api.example:5567", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String jsonString = new String(arg2);
				Log.i("==MessageFragment", "==jsonString==" + jsonString);
				// Any SUCCESS result is parsed for COUNT first, and COUNT decides between filling
				// the list and showing the empty state.
				String result = JsonHelper.getMapResult(jsonString);
				if (result.equals(Config.SUCCESS)) {
					if (pageMessages == null) {
						pageMessages = new ArrayList<Map<String, Object>>();
					}
					Map<String, Object> map_count = null;
					try {
						map_count = JsonHelper.jsonStringToMap(jsonString, new String[] { "COUNT" }, null);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					//显示数据的条数0
					int messageCount = Integer.parseInt(map_count.get("COUNT").toString());
					if (messageCount != 0) {
						try {
							pageMessages = JsonHelper.jsonStringToList(jsonString, new String[] { "TIME", "MESSAGE", "TYPE", "MSGID" }, "MESSAGES");
							Log.i("======MessageFragment", "===id1111=====" + id);
							if (refresh == 0) {
								listView_message.onRefreshComplete();
								// Clearing and refilling the same list instance, instead of
								// assigning a new one, keeps the adapter's reference valid, so
								// notifyDataSetChanged shows the new rows.
								list.clear();
								list.addAll(pageMessages);
								//把list的大小当id使用，不要在使用后台的id
								id = list.size();
								listView_message.setResultSize(pageMessages.size(), false);
								adapter.notifyDataSetChanged();
							} else if (refresh == 1) {
								listView_message.onLoadComplete();
								list.addAll(pageMessages);
								//把list的大小当id使用，不要在使用后台的id
								id = list.size();
								listView_message.setResultSize(pageMessages.size(), true);
								adapter.notifyDataSetChanged();
							}
							Log.i("======MessageFragment", "===id22222=====" + id);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						// An empty answer to a refresh clears the rows; an empty answer to a
						// load-more keeps the rows already shown and only ends the footer state.
						if (refresh == 0) {
							if(list != null){
								list.clear();
							}
							if(adapter != null){
								adapter.notifyDataSetChanged();
							}
							listView_message.onRefreshComplete();
							listView_message.setResultSize(0, false);
							Log.i("======MessageFragment", "===刷新无数据=====");
						} else if (refresh == 1) {
							listView_message.onLoadComplete();
							listView_message.setResultSize(0, true);
							Log.i("======MessageFragment", "===加载无数据=====");
						}

						// The response can arrive after the fragment has been detached, and
						// getResources() then throws, so the toast is guarded; only a refresh
						// announces that there are no messages.
						if(isAdded()){
						if (refresh != 1) {
							ToastView.setToast(MessageFragment.this.getActivity(),
									getResources().getString(R.string.null_message));	
						}
						}
						
						
					}

				} else if (!result.equals(Config.FAIL_OTHER)) {// 返回错误
					// A FAIL_OTHER result changes nothing here; any other failure ends the pending
					// refresh or load state and then looks up a message to show.
					if(isAdded()){
					if (refresh == 0) {
						listView_message.onRefreshComplete();
						listView_message.setResultSize(0, false);
					} else if (refresh == 1) {
						listView_message.onLoadComplete();
						listView_message.setResultSize(0, true);
					}
					}
					
					// The map is keyed by result code, and only the entry that matches `result` is
					// shown as a toast.
					Map<String, String> map_return = Config.setNetReturnToast(0);
					Set<String> keys = map_return.keySet();
					for (String key : keys) {
						if (result.equals(key)) {
							if(isAdded() ){
							ToastView.setToast(MessageFragment.this.getActivity(), map_return.get(key));
							}
						}
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// In mode 2 the dialog is dismissed here as well as in onFinish.
				if (refresh == 2) {
					CustomProgress.dismissDialog();
				}
				if(MessageFragment.this.isAdded()){
				if (refresh == 0) {
					listView_message.onRefreshComplete();
					listView_message.setResultSize(0, false);
				} else if (refresh == 1) {
					listView_message.onLoadComplete();
					listView_message.setResultSize(0, true);
				}
				Toast.makeText(MessageFragment.this.getActivity(), MessageFragment.this.getResources().getString(R.string.net_noresponse), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				// Only mode 2 shows the blocking dialog; modes 0 and 1 rely on the list's own
				// refresh and load indicators.
				if (refresh == 2) {
					CustomProgress.show(MessageFragment.this.getActivity(), "", true, false, null);
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (refresh == 2) {
					CustomProgress.dismissDialog();
				}
			}
		});
	}

	/**
	 * The list and adapter are created once per view and shared; every later update mutates this
	 * same list instance.
	 */
	private void initView(View view) {
		view.findViewById(R.id.linear_message_left).setOnClickListener(this);
		view.findViewById(R.id.linear_messsage_set).setOnClickListener(this);
		listView_message = (AutoListView) view.findViewById(R.id.listView_message);
		listView_message.setOnRefreshListener(this);
		listView_message.setOnLoadListener(this);
		list = new ArrayList<Map<String, Object>>();
		adapter = new MessageAdapter(list, getActivity());
		listView_message.setAdapter(adapter);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode 0 matches the settings screen started in onClick, and result code 1 asks for
		// the shown messages to be dropped.
		if (data != null) {
			if (requestCode == 0) {
				switch (resultCode) {// resultCode为回传的标记
				case 0:
					Log.i("======MessageFragment", "===没请空。。。。。。。。。。。===");
					break;
				case 1:
					if (list != null) {
						list.clear();
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					if (listView_message != null) {
						try {
						listView_message.loadFull.setVisibility(View.GONE);
						} catch (Exception e) {

						}
					}
					// Resetting the offset makes the next load start from the first message again.
					this.id = 0;
					Log.i("======MessageFragment", "===清空了。。。。。。。。。。。===");
					break;

				default:
					break;
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_message_left:
			((MainActivity) MessageFragment.this.getActivity()).onMenuClick();
			break;

		case R.id.linear_messsage_set:
			this.startActivityForResult(new Intent(getActivity(), SetMessagePushActivity.class), 0);
			break;
		default:
			break;
		}
	}

	// 加载更多
	@Override
	public void onLoad() {
		Log.i("==========MessageFragment", "=========执行onLoad====");
		if (NetWorkWhetherConnect.isNetworkAvailable(MessageFragment.this.getActivity())) {
			// Load-more sends the current `id`, the number of rows already held, as the offset of
			// the next page.
			getNetContent(1, PostParams.paramsMessage(Service.SERVICE_PUSH_MESSAGE_ID, SharePreferenceUtils.getSn(getActivity()), id, count));
		} else {
			listView_message.onLoadComplete();
			listView_message.setResultSize(0, false);
			ToastView.setToast(MessageFragment.this.getActivity(), getResources().getString(R.string.no_network));
		}
	}

	@Override
	public void onRefresh() {
		Log.i("==========MessageFragment", "==========执行onRefresh====");
		// The reset must come before the params are built so the refresh request asks for offset
		// 0.
		this.id = 0;
		if (NetWorkWhetherConnect.isNetworkAvailable(MessageFragment.this.getActivity())) {
			getNetContent(0, PostParams.paramsMessage(Service.SERVICE_PUSH_MESSAGE_ID, SharePreferenceUtils.getSn(getActivity()), id, count));
		} else {
			listView_message.onRefreshComplete();
			listView_message.setResultSize(0, false);
			ToastView.setToast(MessageFragment.this.getActivity(), getResources().getString(R.string.no_network));
		}
	}
}
