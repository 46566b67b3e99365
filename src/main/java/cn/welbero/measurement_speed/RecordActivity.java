/*
 * Shows a month calendar of work records and a list of the records for the chosen day, loading
 * both from the measurement service with Retrofit. onCreate builds the Retrofit client and opens
 * the SharedPreferences store whose "api_token" goes with every request, then initViews wires the
 * calendar and loadMonthStats and loadRecords start two asynchronous calls. Month results fill
 * priceMap, keyed by "year.month.day", which is handed to the calendar. Day results refill the
 * shared records list behind the RecyclerView adapter. Picking a day reruns loadRecords, and
 * tapping a record opens RecordDetailPageActivity with that record's id.
 */
package cn.welbero.measurement_speed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.MeasureApi;
import app.platform.ActivityHelper;
import app.map.ui.DialogHelper;
import app.map.ui.StatusBarHelper;

import cn.welbero.measurement_speed.adapter.RecordItemAdapter;
import cn.welbero.measurement_speed.util.ApiOperationListDate;
import cn.welbero.measurement_speed.util.ApiOperationListMonth;

import com.othershe.calendarview.weiget.CalendarView;

import d.k.a.a.b_2;
import d.k.a.b.c_2;
import d.k.a.b.d_2;
import d.k.a.c.a_2;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RecordActivity extends AppCompatActivity {

    public RecyclerView recordList;
    public ConstraintLayout backLayout;

    //服务器接口地址
    public static String baseUrl = "https://measure.e-agri.cn";
    /**
     * Built once in onCreate; both loaders create their API proxies from it, so neither may run
     * before onCreate sets it.
     */
    public Retrofit retrofit;


    /**
     * Each loader reassigns its proxy on every call instead of reusing it.
     */
    public MeasureApi monthApi, dayApi;
    public CalendarView calendarView;
    public TextView titleText;
    /**
     * Day as "year-month-day" for fetchOperationListByDate; month and day come straight from ints,
     * so they are not zero-padded.
     */
    public String selectedDate;
    public DecimalFormat priceFormat;
    /**
     * Filled only by loadMonthStats and never cleared, so entries from earlier responses stay in
     * the map.
     */
    public HashMap<String, String> priceMap;


    /**
     * Read as year, month and day at indexes 0, 1 and 2 for the title and for the calendar's first
     * month and chosen day.
     */
    public int[] currentDate = a_2.c();
    /**
     * Shared with the adapter and with the click listener, which indexes it by the clicked
     * position; loadRecords clears and refills it in place.
     */
    public List<ApiOperationListDate.DataBean> records = new ArrayList<>();
    public ConstraintLayout prevButton, nextButton;
    /**
     * Both loaders read "api_token" from it, passing null when the key is absent, so it must be
     * set before they run.
     */
    public SharedPreferences prefs;

    public Context context = this;
    public Activity activity = this;;

    /**
     * Requests one day's operations. On failure or a code other than "1" nothing in the UI
     * changes, so the previous list stays visible.
     */
    public void loadRecords(String date) {
        dayApi = retrofit.create(MeasureApi.class);
        dayApi.fetchOperationListByDate(prefs.getString("api_token", null),date).enqueue(new retrofit2.Callback<ApiOperationListDate>() {
            @SuppressLint("WrongConstant")
            @Override
            public void onResponse(Call<ApiOperationListDate> call, Response<ApiOperationListDate> response) {
                // The code comes back as an object and is compared as the string "1". A null body,
                // as with a non-2xx response, is skipped.
                if (response.body() != null && response.body().getCode().toString().equals("1")) {
                    // A new layout manager and adapter are installed on every successful response
                    // with data.
                    LinearLayoutManager layoutManager = new LinearLayoutManager(RecordActivity.this);
                    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    recordList.setLayoutManager(layoutManager);

                    // An empty day hides the list but leaves records holding the earlier day's
                    // entries.
                    if(response.body().getData().size()!=0){
                        recordList.setVisibility(View.VISIBLE);
                        // Clearing first keeps the list from doubling when a day is loaded again.
                        records.clear(); // 先清空旧数据
                        for (int i=0;i<response.body().getData().size();i++){

                            records.add(response.body().getData().get(i));
                        }
                        // The adapter gets this same list, so the position passed to onRecordClick
                        // indexes records directly.
                        RecordItemAdapter adapter = new RecordItemAdapter(records,RecordActivity.this);
                        recordList.setAdapter(adapter);
                        adapter.setListener(new RecordItemAdapter.OnRecordClickListener() {
                            @Override
                            public void onRecordClick(int position, boolean isEmpty) {
                                // The record's id goes out as the "id" extra, which
                                // RecordDetailPageActivity reads with getStringExtra.
                                if (!isEmpty){
                                    Intent intent = new Intent(RecordActivity.this, RecordDetailPageActivity.class);
                                    intent.putExtra("id",records.get(position).getId());
                                    startActivity(intent);
                                } else {
                                    // Otherwise a centred one-button dialog shows a no-data
                                    // message, with the second text line and divider hidden; its
                                    // confirm button only dismisses it.
                                    DialogHelper dialog = new DialogHelper(context);
                                    View view = dialog.showDialog(R.layout.dialog_2, R.style.app_dialog,Gravity.CENTER, R.string.dialog_message_confirm,false);
                                    TextView dialogText = (TextView) view.findViewById(R.id.t1);
                                    dialogText.setText("没有数据");
                                    TextView dialogText2 = (TextView) view.findViewById(R.id.t2);
                                    dialogText2.setVisibility(View.GONE);
                                    view.findViewById(R.id.line).setVisibility(View.GONE);
                                    TextView dialogConfirm = (TextView) view.findViewById(R.id.confirm);
                                    dialogConfirm.setText("知道了");
                                    dialogConfirm.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });
                                }
                            }
                        });
                    }else{
                        recordList.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiOperationListDate> call, Throwable t) {

            }
        });

    }


    /**
     * Fetches per-day totals with only the token as argument, so the service decides which days
     * come back.
     */
    public void loadMonthStats() {
        monthApi = retrofit.create(MeasureApi.class);
        monthApi.fetchOperationListByMonth(prefs.getString("api_token", null)).enqueue(new Callback<ApiOperationListMonth>() {
            @Override
            public void onResponse(Call<ApiOperationListMonth> call, Response<ApiOperationListMonth> response) {
                // Here the code is compared as a number, unlike the string comparison in
                // loadRecords. A null body is skipped.
                if (response.body() != null && response.body().getCode()==1){
                    if(response.body().getData().size()!=0){
                        for (int i=0;i<response.body().getData().size();i++){
                            // Integer.valueOf drops leading zeros, so parts such as "03" become 3
                            // and the key matches the unpadded "year.month.day" form.
                            String date = response.body().getData().get(i).getDate().toString();
                            String[] parts = date.split("-");
                            int year = Integer.valueOf(parts[0]);
                            int month = Integer.valueOf(parts[1]);
                            int day = Integer.valueOf(parts[2]);
                            // Worked example: a total of 2000 gives 2000 × 0.0015 = 3.0, stored as
                            // "3.00"; a total of 1234 gives 1.851, stored as "1.85".
                            Double total = Double.valueOf(response.body().getData().get(i).getTotal().toString());
                            priceMap.put(year + "." + month + "." + day, priceFormat.format(total*0.0015));
                        }
                    }
                }
                // The calendar is configured after every response, even on an empty month, with
                // whatever priceMap holds.
                calendarView.o(priceMap);
                // These calls use currentDate rather than selectedDate, so they follow the same
                // three ints as the title.
                calendarView.m(currentDate[0] + "." + currentDate[1]);
                calendarView.n(currentDate[0]+ "." + currentDate[1]+ "." + currentDate[2]);//默认选择当天
                calendarView.f();
            }

            @Override
            public void onFailure(Call<ApiOperationListMonth> call, Throwable t) {

            }
        });

    }


    /**
     * Order matters: priceFormat, priceMap, prefs and retrofit must exist before the loaders
     * start, and initViews must find calendarView before loadMonthStats's callback uses it.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        new ActivityHelper(context,activity);
        new StatusBarHelper(this).setLightStatusBar();
        recordList = (RecyclerView) findViewById(R.id.recyclerView);
        backLayout = (ConstraintLayout) findViewById(R.id.layout_back);

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        priceFormat = new DecimalFormat("0.00");
        priceMap = new HashMap<>();
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1; the format matches the string the
        // single-choose listener builds.
        selectedDate = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
        prefs = getSharedPreferences("measurement", Context.MODE_PRIVATE);
        retrofit = new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create()).build();
 /********** 初始化视图 ***********/
        initViews();
        loadMonthStats();
        loadRecords(selectedDate);
    }

    /**
     * Sets the title from currentDate, then hooks the prev/next buttons, the pager listener, which
     * rewrites the title from date[0] and date[1], and the single-choose listener, which reloads
     * the day list.
     */
    public void initViews() {
        calendarView = findViewById(R.id.calendarView);
        titleText = findViewById(R.id.title);
        titleText.setText(currentDate[0] + "年" + currentDate[1] + "月");
        prevButton = (ConstraintLayout) findViewById(R.id.left);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calendarView.i();
            }
        });
        nextButton = (ConstraintLayout) findViewById(R.id.right);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calendarView.j();
            }
        });
        calendarView.setOnPagerChangeListener(new c_2() {
            @Override
            public void a(int[] date) {
                titleText.setText(date[0] + "年" + date[1] + "月");
            }
        });
        calendarView.setOnSingleChooseListener(new d_2() {
            @Override
            public void a(View view, b_2 calendarDate) {
                // Only when calendarDate.f() returns 1 is the day list reloaded; any other value
                // leaves the list as it was.
                if (calendarDate.f() == 1) {
                    // c() supplies year, month and day at indexes 0 to 2, joined with "-" like the
                    // string built in onCreate.
                    selectedDate = calendarDate.c()[0] + "-" + calendarDate.c()[1] + "-" + calendarDate.c()[2];
                    loadRecords(selectedDate);
                }
            }
        });
    }





}
