/*
 * Shows the points rules from its layout. Its only behaviour is the header back button, which
 * finishes the screen and returns to the previous one.
 */
package cn.welbero.measurement_speed;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.map.ui.StatusBarHelper;

public class PointRuleActivity extends AppCompatActivity {
    public Activity activity = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_rule);
        //设置着色状态栏
        StatusBarHelper statusBarHelper = new StatusBarHelper(activity);
        statusBarHelper.setLightStatusBar();
        //返回上一界面
        ConstraintLayout backBtn = (ConstraintLayout) findViewById(R.id.point_rule_back_button);
        backBtn.setOnClickListener(new View.OnClickListener() {//实现点击事件用户行为
            @Override
            public void onClick(View view) {//处理点击事件后用户行为
                finish();//调回上一界面
            }
        });
    }
}
