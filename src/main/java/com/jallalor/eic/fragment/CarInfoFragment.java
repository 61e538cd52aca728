/*
 * Loads one user's vehicle record from a server and shows it, then opens an edit screen when a row
 * is tapped. onCreateView binds the views, takes the user name from saved state or from shared
 * preferences, and starts MyThread only when a network is available. MyThread posts the form from
 * getNetInfo, parses the JSON reply and reports back through handler as Message codes. The handler
 * runs on the looper thread, opens and closes the progress dialog, fills the TextViews or shows
 * toasts. onClick reads the current text of those views as extras, so edit screens get whatever
 * the last successful load wrote.
 */
package com.jallalor.eic.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jallalor.eic.activity.CarBrandActivity;
import com.jallalor.eic.activity.CarInfoCarNumActivity;
import com.jallalor.eic.activity.CarVinActivity;
import com.jallalor.eic.activity.FaDongActivity;
import com.jallalor.eic.activity.R;
import com.jallalor.eic.activity.SnBoundActivity;
import com.jallalor.eic.helper.HttpClientHelper;
import com.jallalor.eic.helper.JsonHelper;
import com.jallalor.eic.intent.IntentArgument;
import com.jallalor.eic.network.NetWorkWhetherConnect;
import com.jallalor.eic.share.DateNow;
import com.jallalor.eic.sharepreference.SharePreferenceUtils;
import com.jallalor.eic.utils.HandlerInteger;
import com.jallalor.eic.utils.JudgeTemp;
import com.jallalor.eic.view.CustomProgress;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class CarInfoFragment extends Fragment implements View.OnClickListener{

    
    private final static String TAG = "CarInfoFragment";
    private TextView textView_register_device_sn;
    private TextView tv_set_device_fadong, textView_set_snhasorno;
    private TextView textView_register_device_test;
    /**
     * Account name sent as USER; set in onCreateView before MyThread starts, and kept across
     * recreation through onSaveInstanceState.
     */
    private String username;
    private TextView tv_register_device_cartype;
    private TextView tv_register_device_carnum;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_carinfo, container, false);
        // Must run before the worker starts, because the handler writes into the TextView fields
        // this fills in.
        initView(view);
        // A saved bundle wins over preferences, so a recreated fragment reuses the name it had.
        if (savedInstanceState != null) {
            username = savedInstanceState.getString("username");
        }else{
            username = SharePreferenceUtils.getUsername(getActivity());
        }
        // Without a network no request is made and no dialog is shown; the views keep their
        // inflated text.
        if (NetWorkWhetherConnect.isNetworkAvailable(getActivity())) {
            new MyThread().start();
        }else{
            // getResources needs an attached fragment, hence the isAdded check before building the
            // toast.
            if (isAdded()) {
                Toast.makeText(getActivity(), getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
    
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("username", username);
    }

    /**
     * Called on the worker thread to build the POST form; the SERVICE value is fixed and USER is
     * the current username.
     */
    public List<NameValuePair> getNetInfo() {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("SERVICE", "32"));
        pairs.add(new BasicNameValuePair("USER", username));

        return pairs;
    }


    /**
     * Sets the title, caches the TextViews that the handler writes and onClick reads, and routes
     * back plus five row clicks to onClick. textView_register_device_test holds the CHASSISNO
     * value.
     */
    public void initView(View view) {
        ((TextView) view.findViewById(R.id.textView_title)).setText(getResources().getString(R.string.set_carrecord));
        view.findViewById(R.id.linear_back).setOnClickListener(this);
        textView_register_device_sn = (TextView) view.findViewById(R.id.textView_register_device_sn);
        textView_set_snhasorno = (TextView) view.findViewById(R.id.textView_set_snhasorno);
        textView_register_device_test = (TextView) view.findViewById(R.id.textView_register_device_test);
        tv_register_device_carnum = (TextView) view.findViewById(R.id.tv_register_device_carnum);
        tv_register_device_cartype = (TextView) view.findViewById(R.id.tv_register_device_cartype);
        tv_set_device_fadong = (TextView) view.findViewById(R.id.tv_set_device_fadong);
        view.findViewById(R.id.linear_set_sn_bound).setOnClickListener(this);
        view.findViewById(R.id.linear_set_device_cartype).setOnClickListener(this);
        view.findViewById(R.id.linear_set_carinfo_num).setOnClickListener(this);
        view.findViewById(R.id.linear_set_device_vin).setOnClickListener(this);
        view.findViewById(R.id.linear_set__device_fadong).setOnClickListener(this);
    }

    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * Each row opens its edit activity and passes the matching current text as an extra; only the
     * SN and car-type rows are blocked for visitors.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_set_sn_bound:
                // A visitor account gets the DateNow prompt and the break skips the
                // SnBoundActivity launch.
                if (SharePreferenceUtils.getVistor(getActivity()) == JudgeTemp.VIETOR) {
                    DateNow.showVistor(getActivity());
                    break;
                }
                Intent intentBound = new Intent(getActivity(), SnBoundActivity.class);
                Bundle bundleBound = new Bundle();
                bundleBound.putInt(IntentArgument.INTENT_CARMODE_BOUND, 1);
                // The SN view is only written when the server returns a non-empty SN, so it can
                // still hold its inflated text. When that text is empty, the extra is sent as null
                // instead of "".
                if (textView_register_device_sn.getText().toString().equals("")) {
                    bundleBound.putString("snname", null);
                }else{
                    bundleBound.putString("snname", textView_register_device_sn.getText().toString());
                }
                intentBound.putExtras(bundleBound);
                startActivity(intentBound);
                break;

            case R.id.linear_set_device_vin:
                Intent intentVin = new Intent(getActivity(), CarVinActivity.class);
                Bundle bundleVin = new Bundle();
                // The "vin" extra comes from the view filled with CHASSISNO.
                bundleVin.putString("vin", textView_register_device_test.getText().toString());
                intentVin.putExtras(bundleVin);
                startActivity(intentVin);
                break;
            case R.id.linear_set__device_fadong:
                Intent intentFadong = new Intent(getActivity(), FaDongActivity.class);
                Bundle bundleFadong = new Bundle();
                // Concatenating with "" turns the CharSequence from getText into a String.
                bundleFadong.putString("fadong", tv_set_device_fadong.getText()+"");
                intentFadong.putExtras(bundleFadong);
                startActivity(intentFadong);
                break;
            case R.id.linear_set_carinfo_num:
                Intent intent = new Intent(getActivity(), CarInfoCarNumActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("carnum", tv_register_device_carnum.getText()+"");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.linear_set_device_cartype:
                if (SharePreferenceUtils.getVistor(getActivity()) == JudgeTemp.VIETOR) {
                    DateNow.showVistor(getActivity());
                    break;
                }
                Intent intentBrand = new Intent(getActivity(), CarBrandActivity.class);
                Bundle bundleBrand = new Bundle();
                // Same mode flag value 1 as the SN-binding launch.
                bundleBrand.putInt(IntentArgument.INTENT_CARMODE_BOUND, 1);
                intentBrand.putExtras(bundleBrand);
                startActivity(intentBrand);
                break;
            case R.id.linear_back:
                // Back closes the whole host activity, not just this fragment.
                getActivity().finish();
                break;

            default:
                break;
        }
    }
    
    /**
     * Last map delivered with SUCCESS; only written on the handler's thread.
     */
    private Map<String, Object> map_result;
    /**
     * Created without an explicit Looper, so it binds to the thread that constructs the fragment;
     * MyThread only posts codes here and never touches views itself.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HandlerInteger.SUCCESS:
                    // obj is a map only when run() chose SUCCESS; every other code arrives with
                    // obj null.
                    map_result = (Map<String, Object>) msg.obj;
                    // an unknown result code leaves what at 0 without a map
                    if (map_result != null && isAdded()) {
                        // With a non-empty SN, both the SN text and the "yes" label change. For SN
                        // "" only the label switches to "no" and the SN view keeps its old text.
                        if (map_result.get("SN") != null && !"".equals(map_result.get("SN").toString())) {
                            textView_register_device_sn.setText(map_result.get("SN")
                                    .toString());
                            textView_set_snhasorno.setText(getResources().getString(R.string.set_carinfo_snyes));
                        }else{
                            textView_set_snhasorno.setText(getResources().getString(R.string.set_carinfo_snno));
                        }
                        // The other four fields are written every time from the keys requested in
                        // the second parse.
                        textView_register_device_test.setText(map_result.get("CHASSISNO")
                                .toString());
                        tv_set_device_fadong.setText(map_result.get("ENGINENO")
                                .toString());
                        tv_register_device_carnum.setText(map_result.get("LICENSEPLATENO")
                                .toString());
                        tv_register_device_cartype.setText(map_result.get("MODELS")
                                .toString());
                    }
                    break;
                // An unknown user gets a toast and the host activity closes, since no record can
                // be shown.
                case HandlerInteger.USER_NOTEXISTS:
                    if (isAdded()) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.record_usernameNullExists), Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }
                    break;

                // Sent by run() when RESULT is "9999".
                case 2:
                    if (isAdded()) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.net_network_reposenine), Toast.LENGTH_SHORT).show();
                    }
                    break;
                    
                // Sent first by run() so the progress dialog is up while the request runs.
                case 3:
                    if (isAdded()) {
                        CustomProgress.show(getActivity(), "", true, false, null);
                    }
                    break;
                    
                case 4:
                    if (isAdded()) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.toast_fix_fail), Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Has no isAdded check, so the dialog opened by code 3 still closes after the
                // fragment has detached.
                case HandlerInteger.DIALOG_DISMISS:
                    CustomProgress.dismissDialog();
                    break;
                // Reached on a null response, a SocketException or a JSONException; all three show
                // the same no-response toast.
                case HandlerInteger.TIMEOUT:
                    if (isAdded()) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.net_noresponse), Toast.LENGTH_SHORT).show();
                    }
                    break;
                
                default:
                    break;
            }

        };
    };
   
    /**
     * One instance is started per onCreateView call that sees a network, so each view creation
     * makes one request.
     */
    class MyThread extends Thread implements Runnable {

        @Override
        public void run() {
            // Messages from one thread to one handler are delivered in order, so this show is
            // always handled before the matching dismiss.
            handler.sendEmptyMessage(3);
            byte[] bytes;
            try {
                bytes = HttpClientHelper.doPostSubmit("https://carinfo-server.example:5566", CarInfoFragment.this.getNetInfo());
                // A null byte array takes the else branch, the same as a socket error.
                if (bytes != null) {
                    Message msg = new Message();
                    // Decoded with the platform default charset.
                    String result = new String(bytes);
                    // The first parse reads only RESULT to pick a branch. Only for "1000" is the
                    // reply parsed again for the five record fields. So "1000" gives SUCCESS with
                    // carInfo, "1001" gives USER_NOTEXISTS and "9999" gives code 2.
                    Map<String, Object> map = JsonHelper.jsonStringToMap(result, new String[] {
                        "RESULT"
                    }, null);
                    if (map != null) {
                        if (map.get("RESULT").equals("1000")) {
                            Map<String, Object> carInfo = JsonHelper.jsonStringToMap(result, new String[] {
                                "LICENSEPLATENO", "ENGINENO",
                                "CHASSISNO", "MODELS",
                                "SN"
                            }, null);
                            Log.i("====CarInfoFragment", "==carInfo==" + carInfo);
                            if (carInfo != null) {
                                msg.obj = carInfo;
                                msg.what = HandlerInteger.SUCCESS;
                            }
                        }
                        if (map.get("RESULT").equals("1001")) {
                            msg.what = HandlerInteger.USER_NOTEXISTS;
                        }
                        if (map.get("RESULT").equals("9999")) {
                            msg.what = 2;
                        }
                    }
                    // The dismiss is queued ahead of the result message, so the dialog closes
                    // before any toast appears or the activity finishes.
                    handler.sendEmptyMessage(HandlerInteger.DIALOG_DISMISS);
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(HandlerInteger.DIALOG_DISMISS);
                     handler.sendEmptyMessage(HandlerInteger.TIMEOUT);
                }
            } catch (SocketException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(HandlerInteger.DIALOG_DISMISS);
                handler.sendEmptyMessage(HandlerInteger.TIMEOUT);
            } catch (JSONException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(HandlerInteger.DIALOG_DISMISS);
                handler.sendEmptyMessage(HandlerInteger.TIMEOUT);
            }

        }

    }

 

}
