/*
 * Shows the user's nickname and mobile number from the "measurement" preferences, with a row that
 * opens ModifyNameActivity and a control that closes the page.
 */
package cn.welbero.measurement_speed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.map.ui.StatusBarHelper;

public class EditingMaterialsActivity extends AppCompatActivity implements View.OnClickListener {
    public Activity activity = this;
    public Context context = this;

    /**
     * Opened in onCreate and reused by onResume to reread the name.
     */
    public SharedPreferences preferences;

    public ConstraintLayout nameRow;// 修改昵称布局

    public TextView nameText;// 昵称
    public TextView mobileText;// 手机号

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_editing_materials);

        StatusBarHelper statusBarHelper = new StatusBarHelper(activity);
        statusBarHelper.setLightStatusBar();

        this.preferences = this.getSharedPreferences("measurement", MODE_PRIVATE);
        this.preferences.edit();

        // 修改昵称
        nameRow = (ConstraintLayout) findViewById(R.id.edit_material_name_row);
        nameRow.setOnClickListener(this);

        // Read here for the first display and again in onResume, so a new name saved elsewhere
        // shows on return.
        String name = preferences.getString("name","");
        nameText = (TextView) findViewById(R.id.edit_material_name_text);
        nameText.setText(name);

        // The mobile number is read only here, so it does not refresh on return.
        String mobile = preferences.getString("mobile","");
        mobileText = (TextView) findViewById(R.id.edit_material_mobile_text);
        mobileText.setText(mobile);

        ConstraintLayout closeMaterial = (ConstraintLayout) findViewById(R.id.close_material);
        closeMaterial.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        nameText.setText(preferences.getString("name",""));
    }

    /**
     * The close layout and the name row share this listener; any other view id does nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_material:
                finish();
                break;
            case R.id.edit_material_name_row:
                // No result is requested; the new name is picked up in onResume instead.
                startActivity(new Intent(this.context, ModifyNameActivity.class));
                break;
            default:
        }
    }
}
