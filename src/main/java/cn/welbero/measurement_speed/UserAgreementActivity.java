/*
 * Shows the user agreement text that the layout supplies, and the back button and the Back key
 * both just finish back to the screen that opened it.
 */
package cn.welbero.measurement_speed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.map.ui.StatusBarHelper;

/**
 * <p>
 * ClassName: UserAgreementActivity.class
 * <p>
 * 用户协议界面
 * <p>
 */
public class UserAgreementActivity extends AppCompatActivity implements View.OnClickListener {

    public TextView agreementTextView;
    public Context context = this;
    public Activity activity = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);
        //设置着色状态栏
        StatusBarHelper statusBarHelper = new StatusBarHelper(activity);
        statusBarHelper.setLightStatusBar();
        //返回
        TextView backButton = findViewById(R.id.user_agreement_back);
        backButton.setOnClickListener(this);
        // The agreement text comes from the layout (string user_agreement_text).
        agreementTextView = findViewById(R.id.text_user_agreement);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consumed and handled by the same finish as the back button.
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        // Only the back button uses this listener, so no other id reaches here.
        switch (view.getId()) {
            case R.id.user_agreement_back:
                finish();
                break;
        }
    }
}
