/*
 * Shows a bar chart of fuel use per 100 km for the stored user by day, month or year, with period
 * buttons, a date picker, sharing and a back button. Each load goes through startThread, which
 * builds the form in getNetInfo and runs it on a MyThread. The thread sends DIALOG_SHOW, then
 * DIALOG_DISMISS and one result message to handler, which draws the chart or shows a toast. The
 * type field, the date text, replaceChart and data are shared between the click handlers, the date
 * dialog and handler. initView must run and username must be set before the first startThread,
 * because getNetInfo reads both.
 */
package com.jallalor.eic.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallalor.eic.activity.R;
import com.jallalor.eic.activity.CarConditionRecordActivity;
import com.jallalor.eic.helper.HttpClientHelper;
import com.jallalor.eic.helper.JsonHelper;
import com.jallalor.eic.network.NetWorkWhetherConnect;
import com.jallalor.eic.share.DateNow;
import com.jallalor.eic.share.ShareContent;
import com.jallalor.eic.sharepreference.SharePreferenceUtils;
import com.jallalor.eic.utils.BarChart;
import com.jallalor.eic.utils.Config;
import com.jallalor.eic.utils.HandlerInteger;
import com.jallalor.eic.utils.Service;
import com.jallalor.eic.view.CustomProgress;

import java.net.SocketException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart.Type;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * 汽车状况记录里的百公里油耗的 fragment....
 **/

public class HundredMilesFragment extends Fragment implements View.OnClickListener {
    /**
     * Account sent as USER. It is restored from the saved state when there is one, otherwise read
     * from SharePreferenceUtils in onCreateView.
     */
    private String username;

    /**
     * Rows of the last SUCCESS reply, each with DATE and OIL100KM. It is reassigned on every
     * SUCCESS message.
     */
    private List<Map<String, Object>> list_result;

    private static final String TAG = "HundredMilesFragment";

    private ImageView imageView_record_hundred_day;
    private ImageView imageView_record_hundred_mouth;
    private ImageView imageView_record_hundred_year;
    private ImageView imageView_hundredmiles_share;
    private TextView textView_routemanager_record_date;
    /**
     * Container the chart view is added to; the failure cases in handler empty it.
     */
    private LinearLayout linearView;
    private ImageView imageView_record_hundred_back;
    /**
     * replaceChart stays 0 until a period button or a day-mode date confirm sets it. While it is 0 the
     * chart container is not cleared, so only the first chart is added without a removeAllViews.
     */
    private int replaceChart = 0;
    /**
     * Period code sent as TYPE: "0" day, "1" month, "2" year, as set by the three period buttons.
     * A reply's DATE labels are cut by the type it was requested with.
     */
    String type = "0";
    /**
     * One series: passed as the series count to BarChart for both the dataset and the renderer.
     */
    final int SERIERS_NUM = 1;
    /**
     * Bar heights of the last SUCCESS reply, capped at 30. The share click also reads them, so the
     * field stays null until a SUCCESS message has been handled.
     */
    float[] data;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_record_hundredmiles, container, false);
        linearView = (LinearLayout) view.findViewById(R.id.chart_show);
        initView(view);
        if (savedInstanceState != null) {
            // A restored value takes precedence over the stored one, so a recreated fragment keeps
            // the user it was built with.
            username = savedInstanceState.getString("username");
        } else {
            username = SharePreferenceUtils.getUsername(getActivity());
        }
        // The first load is day mode: the day button is disabled to mark it as the current period,
        // matching the default type of "0".
        if (isAdded()) {
            imageView_record_hundred_day.setEnabled(false);
            imageView_record_hundred_mouth.setEnabled(true);
            imageView_record_hundred_year.setEnabled(true);
            startThread(type);
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves username so that onCreateView can restore it instead of reading preferences again.
        outState.putString("username", username);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Builds the form for one request. The order SERVICE, USER, DATE, TYPE matters, because
     * MyThread reads TYPE back by index 3.
     */
    public List<NameValuePair> getNetInfo(String type) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("SERVICE", Service.SERVICE_HUNDRED));
        params.add(new BasicNameValuePair("USER", username));
        // An empty date text is filled with DateNow.TimeNow(), so DATE is never sent empty and the
        // view shows the date that was sent.
        if ("".equals(textView_routemanager_record_date.getText().toString())) {
            textView_routemanager_record_date.setText(DateNow.TimeNow());
        }
        params.add(new BasicNameValuePair("DATE", textView_routemanager_record_date.getText().toString()));
        params.add(new BasicNameValuePair("TYPE", type));

        return params;

    }

    /**
     * Binds the views and click listeners. The date text starts at DateNow.TimeNow(), and tapping
     * its row opens showDialog through onClick.
     */
    public void initView(View view) {
        imageView_record_hundred_day = (ImageView) view.findViewById(R.id.imageView_record_hundred_day);
        imageView_record_hundred_mouth = (ImageView) view.findViewById(R.id.imageView_record_hundred_mouth);
        imageView_record_hundred_year = (ImageView) view.findViewById(R.id.imageView_record_hundred_year);
        imageView_hundredmiles_share = (ImageView) view.findViewById(R.id.imageView_hundredmiles_share);
        imageView_record_hundred_back = (ImageView) view.findViewById(R.id.imageView_record_hundred_back);

        textView_routemanager_record_date = (TextView) view.findViewById(R.id.textView_routemanager_record_date);
        textView_routemanager_record_date.setText(DateNow.TimeNow());
        view.findViewById(R.id.linear_allfuel_date).setOnClickListener(this);
        imageView_record_hundred_day.setOnClickListener(this);
        imageView_record_hundred_mouth.setOnClickListener(this);
        imageView_record_hundred_year.setOnClickListener(this);
        imageView_record_hundred_back.setOnClickListener(this);
        imageView_hundredmiles_share.setOnClickListener(this);

    }


    /**
     * Without a network only a toast is shown: no request is made and the current chart stays as
     * it is.
     */
    public void startThread(String typeString) {
        if (NetWorkWhetherConnect.isNetworkAvailable(getActivity())) {
            new MyThread(getNetInfo(typeString)).start();
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Worker that posts the form and turns the reply into handler messages. It changes no views
     * itself; all UI work for a load happens in handleMessage.
     */
    class MyThread extends Thread implements Runnable {
        private List<NameValuePair> paramsList;

        private MyThread(List<NameValuePair> paramsList) {
            this.paramsList = paramsList;
        }

        @Override
        public void run() {
            // The progress dialog is requested first. Each of the four outcomes below sends
            // DIALOG_DISMISS before its result message, so the dialog is closed before the chart
            // or toast appears.
            handler.sendEmptyMessage(HandlerInteger.DIALOG_SHOW);
            try {
                byte[] data = HttpClientHelper.doPostSubmit("https://api.example:5566", paramsList);
                if (data != null) {
                    Message msg = new Message();
                    // Starts as 3, the empty-result code, so a RESULT that none of the checks
                    // below matches is shown as no data.
                    msg.what = 3;
                    // Index 3 holds TYPE only because getNetInfo adds it fourth. handler uses arg1
                    // to choose how the DATE labels are cut.
                    msg.arg1 = Integer.parseInt(paramsList.get(3).getValue()); // 请求时的TYPE
                    String jsonString = new String(data);
                    String[] resultKeys = {"RESULT", "COUNT"};
                    // Only RESULT and COUNT are read here. The DATA rows are parsed from the same
                    // string further down, and only when they are needed.
                    Map<String, Object> map = JsonHelper.jsonStringToMap(jsonString, resultKeys, null);
                    if (map != null) {
                        // RESULT "1000" with a COUNT other than "0" carries the DATA list. "1001"
                        // maps to what 1 and "9999" to what 2, and a COUNT of "0" or any other
                        // RESULT maps to what 3.
                        if (map.get("RESULT").equals("1000")) {

                            if (!map.get("COUNT").equals("0")) {

                                String[] dataKeys = {"DATE", "OIL100KM"};
                                List<Map<String, Object>> list = JsonHelper.jsonStringToList(jsonString, dataKeys, "DATA");

                                if (list != null) {
                                    if (list.size() != 0) {
                                        msg.obj = list;
                                        Log.i(TAG, "====lsit  hand===" + list);
                                        msg.what = HandlerInteger.SUCCESS;
                                    } else {
                                        msg.what = 3;
                                    }
                                    msg.obj = list;
                                    Log.i(TAG, "====lsit  hand===" + list);
                                    msg.what = HandlerInteger.SUCCESS;
                                } else {
                                    msg.what = 3;
                                }
                            } else {
                                msg.what = 3;
                            }
                        }
                        if (map.get("RESULT").equals("1001")) {
                            msg.what = HandlerInteger.USER_NOTEXISTS;
                        }
                        if (map.get("RESULT").equals("9999")) {
                            msg.what = 2;
                        }
                    } else {
                        msg.what = 3;
                    }
                    handler.sendEmptyMessage(HandlerInteger.DIALOG_DISMISS);
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(HandlerInteger.DIALOG_DISMISS);
                    // A null body is treated like a network failure and shown with the no-response
                    // toast.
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

    /**
     * Receives every message a MyThread sends. The isAdded checks stop a reply that arrives after
     * the fragment is detached from touching getActivity() or its resources.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HandlerInteger.SUCCESS:
                    list_result = (List<Map<String, Object>>) msg.obj;
                    // The share button is shown only when there are rows. This is decided before
                    // the list is replaced by what DateNow.getUpList returns for the DATE key.
                    if (list_result == null || list_result.size() == 0) {
                        imageView_hundredmiles_share.setVisibility(View.INVISIBLE);
                    } else {
                        imageView_hundredmiles_share.setVisibility(View.VISIBLE);
                    }
                    list_result = DateNow.getUpList(list_result, "DATE");

                    String SERIERS_NAME = "油耗(L/100Km)";
                    // Labels, chart values and the shared data array are all sized to the row
                    // count, one bar per row.
                    String[] TextLable = new String[list_result.size()];
                    double[] BarValue = new double[list_result.size()];
                    data = new float[list_result.size()];

                    for (int i = 0; i < list_result.size(); i++) {

                        // arg1 carries the TYPE of the request, not the current type field, so a
                        // reply that arrives after the period changed is still labelled for its
                        // own period. In day mode (0) the first five characters of DATE are
                        // dropped; month and year labels keep DATE whole.
                        if (msg.arg1 == 0) {
                            TextLable[i] = list_result.get(i).get("DATE").toString().substring(5);
                        } else {
                            TextLable[i] = list_result.get(i).get("DATE").toString();
                        }
                        // 超过 30 的油耗按 30 显示
                        if (Double.parseDouble(list_result.get(i).get("OIL100KM").toString()) > 30) {
                            BarValue[i] = 30;
                            data[i] = 30;
                        } else {
                            BarValue[i] = Double.parseDouble(list_result.get(i).get("OIL100KM").toString());
                            data[i] = Float.parseFloat(list_result.get(i).get("OIL100KM").toString());
                        }
                    }
                    try {
                        if (isAdded()) {
                            int[] RENDERER_COLOR = {getActivity().getResources().getColor(R.color.hundred_fuel)};
                            // The y-axis bound is the value DateNow.getMaxValue returns for data,
                            // rounded, plus 10. If that value is 7.6, the bound is 8 + 10 = 18.
                            // The row count is passed as the x extent.
                            BarChart barchart = new BarChart("", "", list_result.size(), Math.round(DateNow.getMaxValue(data)) + 10, getActivity(), list_result.size());
                            XYMultipleSeriesDataset dataset = barchart.GetDataset(SERIERS_NUM, SERIERS_NAME, BarValue);
                            XYMultipleSeriesRenderer renderer = barchart.getRenderer(SERIERS_NUM, RENDERER_COLOR, TextLable, data);
                            // 将空间添加到Activity中
                            GraphicalView chartview = ChartFactory.getBarChartView(getActivity(), dataset, renderer, Type.STACKED);

                            if (replaceChart != 0) {
                                linearView.removeAllViews();
                            }
                            linearView.addView(chartview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        }
                    } catch (Exception e) {

                    }

                    break;
                // An unknown user, a server error (2) and an empty result (3) differ only in their
                // toast: each hides the share button and clears the chart.
                case HandlerInteger.USER_NOTEXISTS:
                    if (isAdded()) {
                        imageView_hundredmiles_share.setVisibility(View.INVISIBLE);
                        Toast.makeText(getActivity(), getResources().getString(R.string.record_usernameNullExists), Toast.LENGTH_SHORT).show();
                        linearView.removeAllViews();
                    }
                    break;
                case 2:
                    if (isAdded()) {
                        imageView_hundredmiles_share.setVisibility(View.INVISIBLE);
                        Toast.makeText(getActivity(), getResources().getString(R.string.net_network_reposenine), Toast.LENGTH_SHORT).show();
                        linearView.removeAllViews();
                    }
                    break;
                case 3:
                    if (isAdded()) {
                        imageView_hundredmiles_share.setVisibility(View.INVISIBLE);
                        Toast.makeText(getActivity(), getResources().getString(R.string.nothing), Toast.LENGTH_SHORT).show();
                        linearView.removeAllViews();
                    }
                    break;

                // Unlike the reply errors, a timeout leaves the share button as it was.
                case HandlerInteger.TIMEOUT:
                    if (isAdded()) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.net_noresponse),
                                Toast.LENGTH_SHORT).show();
                        linearView.removeAllViews();
                    }
                    break;
                case HandlerInteger.DIALOG_SHOW:
                    CustomProgress.show(getActivity(), "", true, false, null);
                    break;
                case HandlerInteger.DIALOG_DISMISS:
                    CustomProgress.dismissDialog();
                    break;
                default:
                    break;
            }
        }
    };

    @SuppressLint("NewApi")
    public void showDialog(final TextView textView, Context context) {
        final View pickerView = LayoutInflater.from(context).inflate(R.layout.main, null);

        final DatePicker datePicker = (DatePicker) pickerView.findViewById(R.id.datepicker);

        // The month is kept 1-based in the text, while DatePicker months are 0-based. Hence the
        // minus 1 here and the plus 1 whenever a date is written back.
        datePicker.init(Integer.parseInt(textView.getText().toString().split("-")[0]), Integer.parseInt(textView.getText().toString().split("-")[1]) - 1, Integer.parseInt(textView.getText().toString()
                .split("-")[2]), new DatePicker.OnDateChangedListener() {

            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // 选中今天及以后的日期时重置为今天
                if (isDateAfter(view))
                    view.init(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH), this);
            }

            @SuppressLint("SimpleDateFormat")
            private boolean isDateAfter(DatePicker picker) {
                // Formatting and then parsing today drops the time of day, so diff is zero for
                // today and positive for later days. The picked string has no zero padding, for
                // example month 6 rather than 06, and the numeric fields of SimpleDateFormat still
                // parse it.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                String todayString = df.format(new Date());
                try {
                    Date today = df.parse(todayString);
                    String pickedString = new StringBuilder(String.valueOf(picker.getYear())).append("-").append(picker.getMonth() + 1).append("-").append(picker.getDayOfMonth()).toString();
                    Log.i("=========", "=判断的时间===" + pickedString);
                    Date picked = df.parse(pickedString);
                    long diff = picked.getTime() - today.getTime();
                    return diff >= 0;
                } catch (ParseException e) {
                    e.printStackTrace();
                    // A pick that cannot be parsed counts as not after today, so the picker keeps
                    // it.
                    return false;
                }

            }
        });

        try {
            if (DateNow.versionApi() >= 14) {
                // sdk14平台之前的DatePicker没有setCalendarViewShown()，如果调用了，这里会报错
                datePicker.setCalendarViewShown(false);
            }
        } catch (Exception e) {
        }

        Dialog dialog = new AlertDialog.Builder(context).setView(pickerView).setNeutralButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Written unpadded, in the same year-month-day form that this dialog and
                // getNetInfo read back.
                textView.setText(new StringBuilder(String.valueOf(datePicker.getYear())).append("-").append(datePicker.getMonth() + 1).append("-").append(datePicker.getDayOfMonth()).toString());

                // Re-marks the current period button and reloads with the unchanged type. Only day
                // mode sets replaceChart here.
                if (type.equals("0")) {
                    replaceChart = 1;
                    imageView_record_hundred_day.setEnabled(false);
                    imageView_record_hundred_mouth.setEnabled(true);
                    imageView_record_hundred_year.setEnabled(true);
                } else if (type.equals("1")) {
                    imageView_record_hundred_day.setEnabled(true);
                    imageView_record_hundred_mouth.setEnabled(false);
                    imageView_record_hundred_year.setEnabled(true);
                } else {
                    imageView_record_hundred_day.setEnabled(true);
                    imageView_record_hundred_mouth.setEnabled(true);
                    imageView_record_hundred_year.setEnabled(false);
                }
                // getNetInfo reads the new text, so the reload requests the picked date.
                startThread(type);
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).create();
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageView_record_hundred_back:
                // Back opens CarConditionRecordActivity and finishes the host activity.
                startActivity(new Intent(getActivity(), CarConditionRecordActivity.class));
                getActivity().finish();
                break;
            case R.id.linear_allfuel_date:
                showDialog(textView_routemanager_record_date, getActivity());
                break;
            case R.id.imageView_hundredmiles_share:
                if (isAdded()) {
                    // The share link is built from the service, username, current date text and
                    // type. The summary text passed below is built from data, the bars of the last
                    // SUCCESS reply.
                    String httpString = DateNow.stringToShare("https://api.example:8080/4s_web/histogram.jsp", DateNow.stringToAscallString(DateNow.stringToBarString(Service.SERVICE_HUNDRED, username,
                            textView_routemanager_record_date.getText().toString(), type)));
                    ShareContent.setShareContent(getActivity(), httpString, getActivity().getResources().getString(R.string.share_content_hundredmiles),
                            (DateNow.setShareBarContent(getActivity(), getActivity().getString(R.string.share_min), getActivity().getString(R.string.share_max), getActivity().getString(R.string.share_who3),
                                    getActivity().getString(R.string.unit_sheng), data)), Config.SHAREOTHER);
                }
                break;
            // Each period button disables itself, enables the other two, sets type and reloads.
            // The replaceChart values 3, 1 and 2 are all nonzero, so the next chart clears the old one.
            case R.id.imageView_record_hundred_day:
                imageView_record_hundred_day.setEnabled(false);
                imageView_record_hundred_mouth.setEnabled(true);
                imageView_record_hundred_year.setEnabled(true);
                type = "0";
                replaceChart = 3;
                startThread(type);
                break;
            case R.id.imageView_record_hundred_mouth:
                imageView_record_hundred_day.setEnabled(true);
                imageView_record_hundred_mouth.setEnabled(false);
                imageView_record_hundred_year.setEnabled(true);
                type = "1";
                replaceChart = 1;
                startThread(type);
                break;
            case R.id.imageView_record_hundred_year:
                imageView_record_hundred_day.setEnabled(true);
                imageView_record_hundred_mouth.setEnabled(true);
                imageView_record_hundred_year.setEnabled(false);
                type = "2";
                replaceChart = 2;
                startThread(type);
                break;
            default:
                break;
        }

    }

}
