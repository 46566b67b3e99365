/*
 * Runs a feedback screen that shows a downloadable QR image, a server-supplied question-and-answer
 * list, and a text box for sending feedback. onCreate reads the QR address and api_token from the
 * "measurement" preferences and wires every view, and each onResume starts two independent
 * background loads: the QR image through OkHttp and the list through Retrofit. The list layout
 * stays invisible until the list request answers, whether it succeeds or fails. Submitting
 * disables the button first, and every exit of submitFeedback and its callbacks makes it clickable
 * again. The tutorial and home menus and the back key each open another screen and finish this
 * one.
 */
package cn.welbero.measurement_speed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.MeasureApi;
import app.platform.ActivityHelper;
import app.platform.WeChatShare;
import app.map.ui.DialogHelper;
import app.map.ui.StatusBarHelper;

import cn.welbero.measurement_speed.adapter.QAFeedbackdapter;
import cn.welbero.measurement_speed.util.ApiFeedback;
import cn.welbero.measurement_speed.util.ApiGetQAList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class QAFeedbackActivity extends AppCompatActivity {

    public SharedPreferences prefs;
    public RecyclerView feedbackList;
    /**
     * Both fields hold this same instance, so anonymous listeners can reach the activity without
     * qualifying this.
     */
    public Activity activity = this;
    public Context context = this;
    // 配置的问答二维码的URL
    public String qrUrl;
    // 下载的问答二维码的bitmap
    public Bitmap qrBitmap;
    /**
     * Empty when no token is stored; it is still sent as-is with both the list request and the
     * feedback request.
     */
    public String apiToken;
    // 二维码显示的图片
    public ImageView qrImage;
    // 用户的意见输入框
    public EditText feedbackInput;
    // 我要提交按钮
    public TextView submitButton;
    // 问答和提建议列表显示的数据列表
    public List<ApiGetQAList.DataBean> qaItems = new ArrayList<>();
    // 问答列表layout在服务器信息返回前不显示
    public LinearLayout listLayout;
    public String wechatAppId = "YOUR_WECHAT_APP_ID";

    // 过滤掉输入的空格
    public class SpaceFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Returning "" drops the inserted text and returning null keeps it unchanged; the test
            // matches only when the inserted chunk as a whole equals a single space.
            if (source.equals(" ")) return ""; // 空格
            return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qafeedback);
        new ActivityHelper(context, activity);
        StatusBarHelper statusBarHelper = new StatusBarHelper(activity);
        statusBarHelper.setLightStatusBar();

        // 读取二维码地址和 api_token
        prefs = getSharedPreferences("measurement", MODE_PRIVATE);
        // An empty default makes loadQrCode return without any request, so the image keeps
        // whatever the layout sets.
        qrUrl = prefs.getString("config_feedback_qr", "");
        apiToken = prefs.getString("api_token", "");

        feedbackList = findViewById(R.id.feedback_list);
        LinearLayoutManager lm = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        feedbackList.setLayoutManager(lm);
        feedbackList.setHasFixedSize(true);
        feedbackList.setNestedScrollingEnabled(false);

        listLayout = findViewById(R.id.feedback_list_layout);
        // INVISIBLE rather than GONE, so the list area keeps its space while hidden.
        listLayout.setVisibility(View.INVISIBLE);

        qrImage = findViewById(R.id.feedback_imageview);
        qrImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The shared bitmap is whatever the image view currently shows, either the
                // downloaded code or the layout default; a code that failed to decode leaves none.
                if (!(qrImage.getDrawable() instanceof BitmapDrawable)) {
                    return true;
                }
                Bitmap bmp = ((BitmapDrawable) qrImage.getDrawable()).getBitmap();
                WeChatShare.shareBitmapToWeChat(context, wechatAppId, bmp);
                return true;
            }
        });

        TextView askButton = findViewById(R.id.feedback_ask_open_txt);
        askButton.setOnClickListener((v) -> {
            Intent intent = new Intent(activity, QANewActivity.class);
            startActivity(intent);
        });

        TextView menuTutorial = findViewById(R.id.menu_tutorial);
        menuTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TutorialListActivity.class);
                startActivity(intent);
                // Finishing here keeps this screen off the back stack, the same as the home menu
                // and the back key.
                finish();
            }
        });

        ConstraintLayout menuHome = findViewById(R.id.go_home_menu);
        menuHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HomeMenuActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // 过滤输入的空格
        feedbackInput = findViewById(R.id.feedback_input);
        feedbackInput.setFilters(new InputFilter[]{new SpaceFilter()});

        // 监听输入法的回车键，隐藏键盘
        feedbackInput.setOnEditorActionListener((TextView v, int actionId, KeyEvent event)->{
            boolean isSearchAction = false;
            // Only IME_NULL, which the Enter key reports when no specific editor action applies,
            // hides the keyboard and consumes the event; any other action returns false so the
            // default handling still runs.
            if (actionId==EditorInfo.IME_NULL) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                isSearchAction = true;
            }
            return isSearchAction;
        });

        submitButton = findViewById(R.id.feedback_add_button);
        submitButton.setOnClickListener((v)->{
            // Disabled before sending to block a second tap while the request is pending.
            submitButton.setClickable(false);
            submitFeedback();
        });
        TextView inputTextCount = findViewById(R.id.feedback_input_maxcount);
        feedbackInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Lengths 0 to 200 only update the counter, so the else branch runs only above
                // 200. Example: pasting to 230 characters truncates to the first 200, and that
                // setText fires this watcher again, which now shows "200/200". Length counts
                // UTF-16 chars, not only Chinese characters.
                if (s.toString().length() >= 0 && s.toString().length() <= 200) {
                    // 实时更新字数
                    inputTextCount.setText(s.toString().length() + "/200");
                } else if (s.toString().length() >= 200) {
                    feedbackInput.setText(s.toString().substring(0,200));
                    // setText puts the cursor at the start, so it is moved back to the end of the
                    // kept text.
                    feedbackInput.setSelection(feedbackInput.getText().toString().length());
                    Toast.makeText(context, "最多只能输入200个汉字", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // 返回按钮
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always opens the home menu instead of returning to the previous screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(context, HomeMenuActivity.class);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        // Both loads repeat on every resume, so returning from the new-question screen refreshes
        // the list.
        super.onResume();
        // 先设置或者获取页面上的二维码
        loadQrCode();
        // 获取后台显示的列表
        loadQaList();
    }

    // 加载二维码并展示在页面上
    public void loadQrCode() {
        if (qrUrl == null || qrUrl.length() == 0) {
            return;
        }
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(qrUrl).build();
        // OkHttp runs this callback on a background thread, which is why the image is set through
        // runOnUiThread.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                // Unsuccessful responses and network failures are ignored, leaving the current
                // image in place.
                if (response.isSuccessful()) {
                    byte[] bytes = response.body().bytes();
                    // decodeByteArray returns null when the bytes are not a decodable image, and
                    // that null is still passed to the image view.
                    qrBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            qrImage.setImageBitmap(qrBitmap);
                        }
                    });
                }
            }

            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
            }
        });
    }

    public void loadQaList(){
        // Retrofit on Android delivers callbacks on the main thread, so the handlers below touch
        // views directly.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://service.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MeasureApi measureApi = retrofit.create(MeasureApi.class);
        measureApi.fetchQaList(apiToken).enqueue(new Callback<ApiGetQAList>() {
            @Override
            public void onResponse(Call<ApiGetQAList> call, Response<ApiGetQAList> response) {
                // Shown before any check, so the layout appears even when the body is null or the
                // code is not 1.
                listLayout.setVisibility(View.VISIBLE);
                // Retrofit gives a null body for non-2xx responses; the list then keeps its
                // earlier contents.
                if (response.body() == null) {
                    return;
                }
                int code = response.body().getCode();
                // Only code 1 refreshes the list; any other code leaves the previous items and
                // adapter as they were.
                switch (code){
                    case 1:
                        // 加载后台返回的问答列表
                        qaItems.clear();
                        for (int i=0; i<response.body().getData().size(); i++){
                            ApiGetQAList.DataBean item = response.body().getData().get(i);
                            // 添加到列表中
                            qaItems.add(item);
                        }
                        // A new adapter is built each time over the same qaItems list.
                        QAFeedbackdapter qaFeedbackdapter = new QAFeedbackdapter(context, qaItems);
                        feedbackList.setAdapter(qaFeedbackdapter);
                        break;
                }
            }

            @Override
            public void onFailure(Call<ApiGetQAList> call, Throwable t) {
                listLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    public  void  submitFeedback() {
        String input = feedbackInput.getText().toString();
        // Empty text never reaches the server; the button is re-enabled here because no callback
        // will run.
        if (input.length() == 0) {
            submitButton.setClickable(true);
            Toast.makeText(context, "请你输入意见才能保存", Toast.LENGTH_SHORT).show();
            return ;
        }
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://service.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MeasureApi measureApi = retrofit.create(MeasureApi.class);
        // The token and the typed text are sent, with the third argument always empty.
        measureApi.submitFeedback(apiToken, input, "").enqueue(new Callback<ApiFeedback>() {
            @Override
            public void onResponse(Call<ApiFeedback> call, Response<ApiFeedback> response) {
                if (response.body() == null) {
                    submitButton.setClickable(true);
                    return;
                }
                int code = response.body().getCode();
                switch (code){
                    case 1:
                        // Clearing the text also fires the length watcher, resetting the counter
                        // to "0/200".
                        feedbackInput.setText(""); // 清除输入
                        // 显示信息提交成功
                        DialogHelper dialogHelper = new DialogHelper(context);
                        View dialogView = dialogHelper.showDialog(R.layout.dialog_success, R.style.dialog, Gravity.CENTER, R.string.dialog_message_default, false);
                        TextView dialogTxt = dialogView.findViewById(R.id.dialog_content);
                        dialogTxt.setText("保存成功");
                        TextView dialogButton = dialogView.findViewById(R.id.dialog_button);
                        // The second button and its separator line are hidden so the success
                        // dialog offers only the OK button.
                        dialogButton.setVisibility(View.GONE);
                        dialogView.findViewById(R.id.dialog_line).setVisibility(View.GONE);

                        // 显示确定按钮
                        TextView okButton = dialogView.findViewById(R.id.dialog_ok_button);
                        okButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 关闭对话框
                                dialogHelper.dismiss();
                            }
                        });
                        break;
                    // Codes 2 and 3 show a short message; any other code shows nothing and only
                    // re-enables the button.
                    case 2:
                        Toast.makeText(context, "没有保存上", Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        Toast.makeText(context, "api_token有问题", Toast.LENGTH_SHORT).show();
                        break;
                }
                // Reached after every code, including unknown ones, so the button never stays
                // disabled after a response.
                submitButton.setClickable(true);
            }

            @Override
            public void onFailure(Call<ApiFeedback> call, Throwable t) {
                // Network failures give no message; the user can simply tap again.
                submitButton.setClickable(true);
            }
        });
    }
}
