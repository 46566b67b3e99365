/*
 * Shows a single answer text received in the "answer" extra under a bar whose back area closes the
 * screen.
 */
package cn.welbero.measurement_speed;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.map.ui.StatusBarHelper;

public class QATextActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_answer_detail);
        new StatusBarHelper(this).setLightStatusBar();

        //戻る
        ConstraintLayout qaBack = findViewById(R.id.fqacDetailBack);
        qaBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Null when the extra is absent, in which case the TextView simply shows no text.
        String answer = getIntent().getStringExtra("answer");
        //内容
        TextView answerText = findViewById(R.id.fqadContent);
        answerText.setText(answer);
    }
}
