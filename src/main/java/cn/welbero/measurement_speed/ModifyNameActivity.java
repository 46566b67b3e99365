/*
 * Lets the user edit the nickname stored under "name" in the "measurement" preferences. The name
 * is prefilled, a counter shows its length out of 10, and saving sends it with the stored
 * api_token to the server. Only a reply with code 1 writes the new name back and closes the
 * screen; any other reply shows a toast, and the back button closes the screen without saving.
 */
package cn.welbero.measurement_speed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import api.MeasureApi;
import app.map.ui.StatusBarHelper;
import app.platform.ActivityHelper;

import cn.welbero.measurement_speed.util.ApiGetName;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ModifyNameActivity extends AppCompatActivity {
    public EditText nameEdit;
    public TextView countText;
    public TextView saveButton;
    public Context context = this;
    public Activity activity = this;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    /**
     * This static default is copied into baseUrl in onCreate, and submitName builds its client
     * from the instance field.
     */
    public static String BASE_URL = "https://service.example";
    public String baseUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_name);
        new ActivityHelper(this.context, this.activity);
        new StatusBarHelper(this).setLightStatusBar();

        prefs = getSharedPreferences("measurement", Context.MODE_PRIVATE);
        // The editor is kept so the success callback can store the new name.
        prefsEditor = prefs.edit();

        baseUrl = BASE_URL;

        ConstraintLayout backButton = (ConstraintLayout) findViewById(R.id.modify_name_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final String name = prefs.getString("name", "");
        this.nameEdit = (EditText) findViewById(R.id.modify_name_et);

        this.nameEdit.setText(name);
        // Places the cursor after the prefilled name.
        this.nameEdit.setSelection(name.length());
        this.nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves editor actions to the default handling.
                return false;
            }
        });
        this.nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Above 10 characters a toast appears and the counter keeps its last value; from 0
                // to 10 the counter updates, so 7 characters show 7/10.
                if (s.toString().length() < 0 || s.toString().length() > 10) {
                    if (s.toString().length() >= 10) {
                        Toast.makeText(ModifyNameActivity.this, "最多只能输入10个汉字", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    countText.setText((s.toString().length()) + "/" + 10);
                }
            }
        });
        this.countText = (TextView) findViewById(R.id.modify_name_count);
        // Sets the counter from the prefilled text before any edit happens.
        countText.setText((this.nameEdit.getText().toString().length()) + "/" + 10);
        this.saveButton = (TextView) findViewById(R.id.modify_name_save);
        this.saveButton.setOnClickListener(v -> {
            //提交数据
            submitName();


        });
    }

    public void submitName() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        MeasureApi api = retrofit.create(MeasureApi.class);
        // Sends the text as typed, untrimmed, and the token is null if none was stored.
        Call<ApiGetName> call = api.submitName(nameEdit.getText().toString(), prefs.getString("api_token", null));
        call.enqueue(new Callback<ApiGetName>() {
            @Override
            public void onResponse(Call<ApiGetName> call, Response<ApiGetName> response) {
                if (response.body() != null && response.body().getCode() == 1) {
                    // Stores the field's text as it is when the reply arrives; commit writes
                    // synchronously before finish.
                    prefsEditor.putString("name", ModifyNameActivity.this.nameEdit.getText().toString());
                    prefsEditor.commit();
                    finish();
                }else {
                    Toast.makeText(ModifyNameActivity.this, "昵称更改失败", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ApiGetName> call, Throwable throwable) {
            }
        });
    }

}
