/*
 * Opens the system message page: it clears the "getSystemMessage_bool" flag in the "measurement"
 * preferences, then rebuilds the message list from the JSON array stored under
 * "getSystemMessage_gson_list" and shows it in a vertical RecyclerView. The back icon and the
 * hardware back key both close the page.
 */
package cn.welbero.measurement_speed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.map.ui.StatusBarHelper;

import cn.welbero.measurement_speed.adapter.SystemMessageAdapter;
import cn.welbero.measurement_speed.util.ApiGetSystemMessage;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemMessageActivity extends AppCompatActivity {
    public Activity activity = this;
    public Context context = this;
    public SharedPreferences.Editor editor;
    /**
     * Filled by jsonParse and handed to the adapter as the same list instance.
     */
    public List<ApiGetSystemMessage.DataBean> messages = new ArrayList<>();
    public RecyclerView messageList;
    public SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.system_message_page);

        StatusBarHelper sbh = new StatusBarHelper(activity);
        sbh.setLightStatusBar();

        Gson gson = new Gson();

        prefs = getSharedPreferences("measurement", Context.MODE_PRIVATE);
        editor = prefs.edit();
        // commit writes synchronously, so the flag is stored as false before the list is built.
        editor.putBoolean("getSystemMessage_bool", false);
        editor.commit();


        prefs.getString("api_token", "");

        ConstraintLayout backSpace = (ConstraintLayout) findViewById(R.id.system_message_page_back_icon);
        backSpace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemMessageActivity.this.finish();
            }
        });

        messageList = (RecyclerView) findViewById(R.id.system_message_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // DividerItemDecoration.VERTICAL has the same value as LinearLayoutManager.VERTICAL, so
        // the list scrolls vertically.
        layoutManager.setOrientation(DividerItemDecoration.VERTICAL);
        messageList.setLayoutManager(layoutManager);

        jsonParse(prefs);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();  //杀死当前页面
                // Returning true consumes the back key; every other key goes to the default
                // handling.
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void jsonParse(SharedPreferences prefs) {
        try {
            // Clearing first keeps a repeated parse from duplicating entries.
            this.messages.clear();

            String gsonString = prefs.getString("getSystemMessage_gson_list", "");
            // With nothing stored, no adapter is set and the list stays empty.
            if (!gsonString.equals("")) {
                JSONArray jsonArray = new JSONArray(gsonString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    // Each element needs "name", "value", "date" and "id"; a missing key throws
                    // JSONException, so the catch skips setting the adapter and nothing is shown.
                    this.messages.add(new ApiGetSystemMessage.DataBean(jsonObject.getString("name"),
                            jsonObject.getString("value"), jsonObject.getString("date"), jsonObject.getString("id")));
                }


                SystemMessageAdapter myAdapter = new SystemMessageAdapter(this.messages, context);
                messageList.setAdapter(myAdapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
