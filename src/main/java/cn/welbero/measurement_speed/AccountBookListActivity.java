/*
 * Shows one month's income and expense totals with that month's account-book entries. onCreate
 * binds the views, reads the API token from the "measurement" preferences, and fills the year and
 * month texts with the current date, padding the month to two digits. onResume calls
 * loadAccountBooks, which builds the query month from those two texts and sends an asynchronous
 * Retrofit request. On success it splits each amount into integer and decimal parts and puts a new
 * adapter over the refilled shared list. showDatePicker lets the user pick another month;
 * confirming rewrites the texts and reloads. The back key and the add layout lead to
 * HomeMenuActivity, while back_button opens AccountBookAddActivity.
 */
package cn.welbero.measurement_speed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.MeasureApi;
import app.platform.ActivityHelper;
import app.map.ui.DialogHelper;
import app.map.ui.StatusBarHelper;

import cn.welbero.measurement_speed.adapter.AccountingModeAdapter;
import cn.welbero.measurement_speed.util.ApiGetAccountBookList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AccountBookListActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Read once in onCreate; it is null when the preference is missing and is passed to the
     * request unchanged.
     */
    public String apiToken;

    public AccountingModeAdapter adapter;

    public RecyclerView recyclerView;

    public ImageView backButton;

    /**
     * Field initializers capture the activity itself, so these can be used inside the anonymous
     * listeners and callbacks.
     */
    public Context context = this;

    public Activity activity = this;

    public ConstraintLayout loadingLayout;
    public LinearLayout datePickerLayout;

    public TextView yearText;
    public TextView monthText;

    public TextView incomeText;
    public TextView incomeDecimalText;
    public TextView payText;
    public TextView payDecimalText;


    /**
     * The same list instance is cleared and refilled on each successful load and handed to every
     * new adapter.
     */
    public List<ApiGetAccountBookList.DataBean.SubDataBean> subDataList = new ArrayList<>();

    public void loadAccountBooks(){
        // 显示进度环
        loadingLayout.setVisibility(View.VISIBLE);

        // Depends on monthText already being zero-padded: a year text "Y" and a month text "07"
        // produce "Y-07".
        String dateYearMonth = yearText.getText().toString()+"-"+monthText.getText().toString();

        // A new Retrofit client is built on every load instead of being kept in a field.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.farmtools.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        MeasureApi measureApi = retrofit.create(MeasureApi.class);

        Call<ApiGetAccountBookList> call = measureApi.fetchAccountBookList(apiToken,dateYearMonth);

        // enqueue returns at once; on Android, Retrofit delivers these callbacks on the main
        // thread, so they can touch views directly.
        call.enqueue(new Callback<ApiGetAccountBookList>() {
            @Override
            public void onFailure(Call<ApiGetAccountBookList> call, Throwable t) {
                // A failure only hides the spinner, so the totals and list from the previous load
                // stay on screen.
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(Call<ApiGetAccountBookList> call, Response<ApiGetAccountBookList> response) {
                loadingLayout.setVisibility(View.GONE);
                // Any response whose body is null or whose code is not 1 just hides the spinner
                // and changes nothing.
                if (response.body() != null && response.body().getCode()==1){
                    String income = response.body().getData().getIncome();
                    String pay = response.body().getData().getPay();
                    // An amount "123.45" becomes "123" and "45", and "120" with no dot becomes
                    // "120" and "00"; the decimal part is shown as sent, so "5.5" shows "5".
                    if (income.contains(".")){
                        String[] split = income.split("\\.");
                        incomeText.setText(split[0]);
                        incomeDecimalText.setText(split[1]);
                    }else{
                        incomeText.setText(income);
                        incomeDecimalText.setText("00");
                    }
                    if (pay.contains(".")){
                        String[] split = pay.split("\\.");
                        payText.setText(split[0]);
                        payDecimalText.setText(split[1]);
                    }else{
                        payText.setText(pay);
                        payDecimalText.setText("00");
                    }
                    // The list is cleared before refilling, so a reload for the same month does
                    // not duplicate entries.
                    subDataList.clear();
                    for (int i=0;i<response.body().getData().getSub_data().size();i++){
                        subDataList.add(response.body().getData().getSub_data().get(i));
                    }
                    adapter = new AccountingModeAdapter(subDataList,context,activity);
                    recyclerView.setAdapter(adapter);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_button:
                // back_button does not go back; it opens AccountBookAddActivity and finishes this
                // screen.
                Intent intent = new Intent(context,AccountBookAddActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.data_picker_layout:
                showDatePicker(yearText,monthText);
                break;
            case R.id.add_layout:
                Intent homeIntent = new Intent(context, HomeMenuActivity.class);
                overridePendingTransition(0, 0);
                startActivity(homeIntent);
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accounting_mode);

        // The instance is not kept; only its constructor runs.
        new ActivityHelper(context, activity);
        new StatusBarHelper(activity).setLightStatusBar();

        SharedPreferences sharedPreferences = getSharedPreferences("measurement", Context.MODE_PRIVATE);
        apiToken = sharedPreferences.getString("api_token",null);

        recyclerView = findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(context);
        layoutManager1.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager1);

        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(this);

        incomeText = findViewById(R.id.income_number_text);
        incomeDecimalText = findViewById(R.id.income_decimal_number_text);

        payText = findViewById(R.id.pay_number);
        payDecimalText = findViewById(R.id.pay_decimal_number_text);

        loadingLayout = findViewById(R.id.loading_layout);

        datePickerLayout = findViewById(R.id.data_picker_layout);

        datePickerLayout.setOnClickListener(this);

        yearText = findViewById(R.id.localyear_text);
        // yearText holds the year and monthText holds the month, even though monthText is bound to
        // R.id.year_text.
        monthText = findViewById(R.id.year_text);

        Calendar calendar=Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        yearText.setText(String.valueOf(year));

        // Calendar.MONTH is zero-based, so July reads 6 and becomes 7, shown as "07"; months 10 to
        // 12 are shown without padding.
        int month = calendar.get(Calendar.MONTH)+1;
        if (month<10&&month>0){
            monthText.setText("0"+String.valueOf(month));
        }else {
            monthText.setText(String.valueOf(month));
        }

        ConstraintLayout addLayout = findViewById(R.id.add_layout);

        addLayout.setOnClickListener(this);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for every key code, so every key event is consumed; only the back key acts,
        // opening HomeMenuActivity and finishing.
        if (keyCode== KeyEvent.KEYCODE_BACK){
            Intent intent = new Intent(context,HomeMenuActivity.class);
            overridePendingTransition(0, 0);
            startActivity(intent);
            finish();
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on the first resume and again each time the screen comes back, reloading whichever
        // month the texts show.
        loadAccountBooks();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    public void showDatePicker(TextView yearText,TextView monthText){

        // One-element arrays give the anonymous listeners below a mutable slot while the local
        // reference stays effectively final.
        int[] year = new int[1];
        int[] month = new int[1];

        DialogHelper dialogHelper = new DialogHelper(context);
        // 创建弹窗
        View dialogView = dialogHelper.showDialog(R.layout.dialog_modal_date_time_picker, R.style.mis_dialog_style,
                Gravity.TOP, R.string.dialog_message_default, false);

        DatePicker datePicker = dialogView.findViewById(R.id.picker_date);

        //隐藏DatePicker中的日选择框
        ((ViewGroup)((ViewGroup) datePicker.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);

        TextView positiveButton = dialogView.findViewById(R.id.positive_btn);
        ConstraintLayout constraintLayout = dialogView.findViewById(R.id.layout_bottom);


        // Seeded from the current texts, so confirming without touching the picker keeps the same
        // month; Integer.valueOf("07") gives 7.
        year[0] = Integer.valueOf(yearText.getText().toString());
        month[0] = Integer.valueOf(monthText.getText().toString());

        // DatePicker的月份从0开始,日从1开始
        datePicker.init(Integer.valueOf(yearText.getText().toString()), Integer.valueOf(monthText.getText().toString()) - 1, 1, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int pickedYear, int monthOfYear, int dayOfMonth) {
                year[0] = pickedYear;
                // Converted back to one-based here, so the confirm handler can pad and display it
                // directly.
                month[0] = monthOfYear+1;
            }
        });


        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Padding follows the same rule as onCreate, so loadAccountBooks gets the same
                // month format either way.
                yearText.setText(year[0]+"");
                if (month[0]<10&&month[0]>0){
                    monthText.setText("0"+String.valueOf(month[0]));
                }else {
                    monthText.setText(String.valueOf(month[0]));
                }
                // The list is cleared before the reload, and the dialog is dismissed right after
                // the request is queued.
                subDataList.clear();
                loadAccountBooks();
                dialogHelper.dismiss();
            }
        });
        // Tapping the bottom area closes the dialog without copying the picked month into the
        // texts.
        constraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogHelper.dismiss();
            }
        });
    }
}
