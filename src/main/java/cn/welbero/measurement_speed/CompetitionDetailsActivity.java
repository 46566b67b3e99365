/*
 * Shows the stored competition period and speed limit and opens the tutorial list on request. All
 * values are read as strings from the "measurement" preferences, empty when a key is absent, and
 * shown as stored. Both the header back button and the hardware back key close the screen.
 */
package cn.welbero.measurement_speed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.map.ui.StatusBarHelper;

public class CompetitionDetailsActivity extends AppCompatActivity {

    public Activity activity = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper statusBarHelper = new StatusBarHelper(activity);
        statusBarHelper.setLightStatusBar();
        setContentView(R.layout.activity_competition_details);


        SharedPreferences sharedPre = getSharedPreferences("measurement", Context.MODE_PRIVATE);
        String competitionStart = sharedPre.getString("competition_start", "");
        String competitionEnd = sharedPre.getString("competition_end", "");
        String limitSpeed = sharedPre.getString("limit_speed", "");

        TextView competitionTime = (TextView)findViewById(R.id.competition_time);
        // Joins the two stored dates with "至" ("to"), e.g. start "A" and end "B" give "A至B"; with
        // neither stored only "至" shows.
        competitionTime.setText(competitionStart + "至" + competitionEnd);
        TextView competitionLimit = (TextView)findViewById(R.id.competition_limit);
        competitionLimit.setText(limitSpeed);

        ConstraintLayout backLayout = (ConstraintLayout)findViewById(R.id.competition_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        LinearLayout experienceLayout = (LinearLayout)findViewById(R.id.btn_experience);
        experienceLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent mainIntent = new Intent(CompetitionDetailsActivity.this,TutorialListActivity.class);
                // Adds a string extra keyed by this class's name with value "1" to the intent that
                // opens the tutorial list.
                mainIntent.putExtra("CompetitionDetailsActivity", "1");
                CompetitionDetailsActivity.this.startActivity(mainIntent);
            }
        });

    }

    /**
     * Returns true for every key, so all key presses are reported as handled here; only back also
     * finishes the activity.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return true;
    }

}
