/*
 * Lets the user pick or type a reward amount and submit it. onCreate reads the stored api_token,
 * routes the back area, the five fixed options, the custom option and the reward button to
 * onClick, and draws the first state. onClick keeps two shared fields, selectedAmount and
 * customSelected, and updateSelection turns them into highlights. The reward button reads the same
 * fields to get the amount, checks it with isPositiveAmount and calls sendReward. A successful
 * answer returns to the personal menu through goBack.
 */
package cn.welbero.measurement_speed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import api.MeasureApi;
import app.map.ui.StatusBarHelper;

import cn.welbero.measurement_speed.util.ApiSetReward;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 打赏: pick 10, 30, 100, 200 or 500, or type an amount, then send it with setReward.
 */
public class RewardActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Both fields point at this activity, so the anonymous Retrofit callbacks can use it as a
     * Context.
     */
    public Context context = this;
    public Activity activity = this;

    //固定金额选项，与 amounts 一一对应
    public TextView[] amountViews;
    /**
     * Must be in the same order as amountViews in onCreate, because onClick and updateSelection
     * match them by index; for example, tapping the fourth view stores "200".
     */
    public String[] amounts = {"10", "30", "100", "200", "500"};
    //自定义金额
    public LinearLayout customLayout;
    public TextView customText;
    public EditText customEdit;

    //选中的固定金额；为空且 customSelected 为 false 时未选择
    public String selectedAmount = "";
    /**
     * While true, the typed text is the amount and selectedAmount is ignored.
     */
    public boolean customSelected = false;

    public String apiToken;
    public String baseUrl = "https://api.example";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward);
        new StatusBarHelper(activity).setLightStatusBar();
        SharedPreferences prefs = getSharedPreferences("measurement", MODE_PRIVATE);
        // With no stored token, the empty string is what setReward receives.
        apiToken = prefs.getString("api_token", "");
        //返回
        ConstraintLayout backLayout = (ConstraintLayout) findViewById(R.id.reward_fanhui);
        backLayout.setOnClickListener(this);
        amountViews = new TextView[]{
                (TextView) findViewById(R.id.reward_10),
                (TextView) findViewById(R.id.reward_30),
                (TextView) findViewById(R.id.reward_100),
                (TextView) findViewById(R.id.reward_200),
                (TextView) findViewById(R.id.reward_500)};
        for (TextView amountView : amountViews) {
            amountView.setOnClickListener(this);
        }
        customLayout = (LinearLayout) findViewById(R.id.reward_zidingyi);
        customLayout.setOnClickListener(this);
        customText = (TextView) findViewById(R.id.reward_zidingyi_text);
        customEdit = (EditText) findViewById(R.id.reward_zidingyi_edit);
        //打赏
        TextView rewardButton = (TextView) findViewById(R.id.reward_dashang);
        rewardButton.setOnClickListener(this);
        // At start nothing is chosen, so all options show unselected and the amount field is
        // hidden.
        updateSelection();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // PersonalInformationMenuNewActivity finished itself when it opened this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed here, so the default finish-only behaviour never runs; goBack
            // reopens the menu instead.
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.reward_fanhui) {
            goBack();
        } else if (id == R.id.reward_zidingyi) {
            // Choosing the custom option clears any fixed choice, so only one option can be
            // highlighted.
            selectedAmount = "";
            customSelected = true;
            updateSelection();
        } else if (id == R.id.reward_dashang) {
            // Custom text is trimmed, so input of only spaces counts as empty and gets the "enter
            // an amount" toast rather than the invalid-amount one.
            String price = customSelected ? customEdit.getText().toString().trim() : selectedAmount;
            if (price.length() <= 0) {
                Toast.makeText(context, customSelected ? "请输入打赏金额" : "请选择打赏金额", Toast.LENGTH_LONG).show();
            } else if (!isPositiveAmount(price)) {
                Toast.makeText(context, "请输入正确的打赏金额", Toast.LENGTH_LONG).show();
            } else {
                sendReward(price);
            }
        } else {
            // Any other id is tried against the fixed options; an id that matches none of them
            // changes nothing.
            for (int i = 0; i < amountViews.length; i++) {
                if (id == amountViews[i].getId()) {
                    selectedAmount = amounts[i];
                    customSelected = false;
                    updateSelection();
                }
            }
        }
    }

    /**
     * Highlights the chosen option; the amount field shows only for the custom option.
     */
    public void updateSelection() {
        for (int i = 0; i < amountViews.length; i++) {
            // A fixed option lights up only when custom mode is off and its amount equals
            // selectedAmount; for example, "30" lights index 1 alone.
            boolean on = !customSelected && amounts[i].equals(selectedAmount);
            amountViews[i].setBackgroundColor(Color.parseColor(on ? "#3C99FB" : "#F5F5F5"));
            amountViews[i].setTextColor(Color.parseColor(on ? "#FFFFFF" : "#333333"));
        }
        customLayout.setBackgroundColor(Color.parseColor(customSelected ? "#3C99FB" : "#F5F5F5"));
        customText.setTextColor(Color.parseColor(customSelected ? "#FFFFFF" : "#333333"));
        // GONE frees the space the field took, and its text is kept, so choosing custom again
        // shows the earlier input.
        customEdit.setVisibility(customSelected ? View.VISIBLE : View.GONE);
    }

    /**
     * Accepts anything Double.parseDouble reads that is above zero, such as "0.01" or "1e3"; no
     * upper limit or decimal-place rule is applied.
     */
    public static boolean isPositiveAmount(String price) {
        try {
            return Double.parseDouble(price) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Builds a new Retrofit client for each call. Only a body with code 1 counts as success.
     * Another code, a null body or a network failure shows a toast and keeps the screen open for
     * another try.
     */
    public void sendReward(String price) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MeasureApi measureApi = retrofit.create(MeasureApi.class);
        Call<ApiSetReward> call = measureApi.setReward(apiToken, price);
        call.enqueue(new Callback<ApiSetReward>() {
            @Override
            public void onResponse(Call<ApiSetReward> call, Response<ApiSetReward> response) {
                if (response.body() != null && response.body().getCode() == 1) {
                    Toast.makeText(context, "打赏成功，感谢您的支持", Toast.LENGTH_LONG).show();
                    goBack();
                } else {
                    Toast.makeText(context, "打赏失败", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ApiSetReward> call, Throwable t) {
                Toast.makeText(context, "网络异常，请稍后重试", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Used by the back area, the Back key and a successful reward. It starts the menu screen
     * before finishing, so the user lands there.
     */
    public void goBack() {
        Intent intent = new Intent(context, PersonalInformationMenuNewActivity.class);
        startActivity(intent);
        finish();
    }
}
