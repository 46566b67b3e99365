/*
 * onCreate opens the "measurement" preferences and keeps one editor for signOut, then routes the
 * four buttons to onClick. In onClick, back finishes, the two document buttons open their screens
 * on top of this one, and the sign-out button calls signOut.
 */
package cn.welbero.measurement_speed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.map.ui.StatusBarHelper;

/**
 * Settings screen opened from the personal menu: privacy policy, user agreement and sign out.
 * Signing out removes the stored api_token and opens the login screen in a fresh task.
 */
public class SetUpActivity extends AppCompatActivity implements View.OnClickListener {
    public Context context = this;
    public Activity activity = this;

    //存储数据
    public SharedPreferences prefs;
    /**
     * Created once in onCreate and reused; it only ever removes api_token.
     */
    public SharedPreferences.Editor prefsEditor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_up);
        //设置着色状态栏
        StatusBarHelper statusBarHelper = new StatusBarHelper(activity);
        statusBarHelper.setLightStatusBar();

        prefs = getSharedPreferences("measurement", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        //返回
        TextView backButton = findViewById(R.id.set_up_fanhui);
        backButton.setOnClickListener(this);
        //隐私政策
        TextView privacyButton = findViewById(R.id.sign_out_privacy_policy);
        privacyButton.setOnClickListener(this);
        //用户协议
        TextView agreementButton = findViewById(R.id.sign_out_user_agreement);
        agreementButton.setOnClickListener(this);
        //退出登录
        TextView signOutButton = findViewById(R.id.sign_out_button);
        signOutButton.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A plain finish, so the user returns to whichever screen started this one.
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.set_up_fanhui:
                finish();
                break;
            case R.id.sign_out_privacy_policy:
                // Opened without finishing this screen, so Back there returns here.
                intent = new Intent(context, PrivacyPolicyActivity.class);
                startActivity(intent);
                break;
            case R.id.sign_out_user_agreement:
                intent = new Intent(context, UserAgreementActivity.class);
                startActivity(intent);
                break;
            case R.id.sign_out_button:
                signOut();
                break;
        }
    }

    //退出登录：清除令牌，回到登录页
    public void signOut() {
        prefsEditor.remove("api_token");
        // commit writes before returning, so the token removal is already saved when the login
        // screen is started; apply would write to disk in the background.
        prefsEditor.commit();
        Intent intent = new Intent(context, QuickLoginActivity.class);
        // Clears the task so Back from the login screen does not return to signed-in screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
