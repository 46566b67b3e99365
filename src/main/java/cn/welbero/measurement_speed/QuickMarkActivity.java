/*
 * Shows the QR code bundled as the sea_qrcode drawable and lets the user send that same drawable
 * to WeChat; the back area closes the screen.
 */
package cn.welbero.measurement_speed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.map.ui.StatusBarHelper;
import app.platform.ActivityHelper;
import app.platform.WeChatShare;

public class QuickMarkActivity extends AppCompatActivity {

    public Context context = this;
    public Activity activity = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_mark);

        ActivityHelper activityHelper = new ActivityHelper (context, activity);
        new StatusBarHelper(this).setLightStatusBar();

        // 戻る
        ConstraintLayout back = findViewById(R.id.qmBack);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ImageView imageView = findViewById(R.id.imageView5);
        // The shown image and the shared image are both the same bundled resource, so changing one
        // without the other makes them differ.
        imageView.setImageResource(R.drawable.sea_qrcode);

        TextView saveQRCode = findViewById(R.id.saveQRCode);
        saveQRCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Despite the view's saveQRCode id, tapping it shares the drawable through
                // WeChatShare rather than writing it to storage.
                WeChatShare.shareResourceToWeChat(QuickMarkActivity.this, "YOUR_WECHAT_APP_ID", R.drawable.sea_qrcode);
            }
        });
    }
}
