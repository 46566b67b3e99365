/*
 * Runs one field-work measuring job on screen. A start tap clears the airborne_area track table
 * and starts AirLocationNewService, whose broadcasts drive the satellite dial and the accuracy,
 * area, distance, subtotal, rate and speed labels. The first broadcast with more than maxValue
 * satellites locks exit. One second later it starts a one-second Timer from the start time kept
 * under air_start_time in the "measurement" preferences, so a job left open resumes its clock once
 * reStartJob finds that time on the next visit. A stop tap halts the service, computes the area
 * through AreaCalculator with a per-mode width coefficient, stores a row in operationArea, adds to
 * the per-day preference totals, starts the upload service and shows the result dialog. Width,
 * price and modes come from the settings dialog and persist in the same preferences.
 */
package cn.welbero.measurement_speed;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import app.farmwork.database.AirborneAreaDbHelper;
import app.farmwork.database.OperationAreaDbHelper;
import app.platform.ActivityHelper;
import app.platform.AreaCalculator;
import app.platform.MapUtils;
import app.map.ui.DialogHelper;
import app.map.ui.StatusBarHelper;

import cn.welbero.measurement_speed.service.AirLocationNewService;
import cn.welbero.measurement_speed.service.uploadIntentService;
import cn.welbero.measurement_speed.view.jindutiao.DialProgress;

import com.amap.api.maps.model.LatLng;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds the views and run state shared by the click handlers, the broadcast receiver and the timer
 * tasks. Everything here is touched on the main thread except the clock's background tick, which
 * writes only formatTime before posting to the UI.
 */
public class AirborneMobileNewActivity extends AppCompatActivity {

    /**
     * Latest area count from the location-service broadcast, kept in raw units before the 0.0015
     * display factor.
     */
    public int currentWorkNum;
    /**
     * Set at stop to the calculator's count for this run; the result dialog multiplies it by
     * 0.0015 for both the area and the total amount.
     */
    public int workArea;//作业面积
    public TextView tv_distance;
    public TextView tv_pause;
    public DialProgress dialProgress;
    public TextView tv_number;
    public TextView tv_accuracy;
    public MediaPlayer mp;
    public TextView tv_start;
    public MapUtils mapUtils;
    public TextView timerText;
    public TextView tv_stop;
    public TextView tv_area;
    public TextView tv_width;
    public SharedPreferences.Editor editor;
    public SharedPreferences preferences;
    public DecimalFormat df;
    public ImageView img;
    public BroadcastReceiver mybroadcast;
    /**
     * Set at stop to the same count as workArea and shown in a second result field.
     */
    public int totalWorkNum;
    public TextView tv_jine;
    public TextView tv_areaJ;
    public TextView tv_areaSpeed;
    public TextView tv_speed;
    /**
     * Elapsed seconds parsed back from the clock label on each tick. It divides the live rate and
     * the result dialog's rate and speed, and stays 0 until the first tick.
     */
    public int mSeconds;
    /**
     * Copied at stop from the workDistance preference; the result dialog shows it as track length
     * and divides it by mSeconds for average speed.
     */
    public float workDistance;//作业距离
    public Context context=this;
    /**
     * Turns false at the first good fix and true again at stop or after the result dialog's OK.
     * The back button, the hardware back key and the settings exit all check it.
     */
    public boolean canExit =true;//可以点击退出
    /**
     * Pause toggle: true while the clock counts or before any run, false while paused; only
     * chronometer_pause flips it.
     */
    public boolean isRunning = true;
    /**
     * Work mode chosen in the settings dialog, matching the drawables: 1 manual, 2 back-and-forth,
     * 3 spiral. It is saved as airborne_zuoyefangshi on OK.
     */
    public int workMode=2;
    public List<LatLng> locs=new ArrayList<>();//轨迹集合
    public String gpsWorkType="";
    public  String amount="0"; //金额
    public String widthStr="";//宽幅
    public String broadcastAction="cn.welbero.measure.air.BUNDLE_ACTION";//接收数据的广播
    /**
     * The one-second display clock, null when not counting. A cancelled Timer cannot schedule
     * again, so the pause path and the receiver set it to null after cancelling.
     */
    public Timer timer = null;
    /**
     * Seconds already on the clock when paused; startTimer adds it to every tick after resume, and
     * stop resets it to 0.
     */
    public long pausedSeconds = 0;
    /**
     * Counts zero-satellite broadcasts for the life of the activity; it is never reset here and
     * drives the sound on every fourth one.
     */
    public long mscount=0; //卫星数为0的次数
    /**
     * Stop sets it back to true, so every run waits again for a fix better than maxValue before
     * the clock starts.
     */
    public boolean flag=true;//true 开始前检测gps状态  false 开始后检测gps状态
    /**
     * A fix counts as good only above this value, so 5 or more satellites.
     */
    public  int maxValue=4;
    public Activity mActivity=this;  //activity
    /**
     * Machine mode from the settings dialog (1 or 2), saved as airborne_mode on OK.
     */
    public int workType=1;
    /**
     * Written by the clock's background tick and read by the UI runnable that the tick posts right
     * after.
     */
    public String formatTime="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_airborne_mobile_new);
        new ActivityHelper(context,mActivity);
        //导航栏颜色设置改变
        new StatusBarHelper(mActivity).setNavigationBarColor2("#ffffff");
        mapUtils=new MapUtils();
        // All run state lives in these preferences so a job survives leaving the screen; the one
        // editor is shared by every handler, and each batch of writes ends in commit.
        preferences = getSharedPreferences("measurement", MODE_PRIVATE);
        editor = preferences.edit();
        // Two-decimal pattern for every displayed number, e.g. 2.5 shows as "2.50" and 3 as
        // "3.00".
        df = new DecimalFormat("0.00");

        ImageView headerImage = (ImageView) findViewById(R.id.airborne_handset_GPS_equipment_image);
        TextView headerText = (TextView) findViewById(R.id.airborne_handset_GPS_equipment_text);
        tv_start=findViewById(R.id.airborne_daojishi);
        img = (ImageView) findViewById(R.id.image);
        // Runs before the remaining views are bound; it only shows a toast or opens the location
        // settings screen.
        checkGpsEnabled();

        dialProgress = (DialProgress) findViewById(R.id.dialprogress);
        tv_number = (TextView) findViewById(R.id.text_dialprogress);
        tv_accuracy = (TextView) findViewById(R.id.text_accuracy);
        ConstraintLayout btn_exit_air=(ConstraintLayout) findViewById(R.id.biaoti);

        // A stored price of "" or "0" shows as "0", and the receiver treats a label of "0" as no
        // price, forcing the subtotal to 0.
        amount=preferences.getString("airborne_jine","0");
        //有值 且不为0 否则显示0
        tv_jine = (TextView) findViewById(R.id.jz_danjia);
            //金额
            if(!amount.equals("")
                    && !amount.equals("0")
                    ){
                tv_jine.setText(amount);
            }else{
                tv_jine.setText("0");
            }
        tv_areaJ = (TextView) findViewById(R.id.jz_xiaoji);
        tv_areaSpeed = (TextView) findViewById(R.id.jz_xiaolv);
        tv_speed = (TextView) findViewById(R.id.jz_sudu);
        tv_distance = (TextView) findViewById(R.id.jz_shouchang);

        tv_width = (TextView) findViewById(R.id.measure_width);  //宽幅

        // The width is stored as the raw typed string. "0", " " and "" mean unset and show "0",
        // which blocks a start in chronometer_working; other values are reformatted, e.g. "3"
        // becomes "3.00".
        widthStr=preferences.getString("airborne_kuandu","0");
        //不为空
        if(!widthStr.equals("0") && !widthStr.equals(" ")
                && !widthStr.equals("")){

            float width=Float.parseFloat(widthStr);
            tv_width.setText(df.format(width));
        }else{
            tv_width.setText("0");
        }

        //设置ui 和作业状态字符串
        String airborne_zuoyefangshi=preferences.getString("airborne_zuoyefangshi","");
        // An empty mode string is shown as back-and-forth, the same default the settings dialog
        // highlights; any other unknown value leaves the layout's image as is.
        if(airborne_zuoyefangshi.equals("1") ){
            img.setImageResource(R.drawable.air_mode_manual_current);

        }else if(airborne_zuoyefangshi.equals("2") ||airborne_zuoyefangshi.equals("") ){
            img.setImageResource(R.drawable.air_mode_back_forth_current);

        }else if( airborne_zuoyefangshi.equals("3")){
            img.setImageResource(R.drawable.air_mode_spiral_current);

        }

        //当前面积
        tv_area = (TextView) findViewById(R.id.current_working_area);
        timerText = (TextView) findViewById(R.id.chronometer);

        ConstraintLayout btn_back=(ConstraintLayout) findViewById(R.id.constraint_fanhui);
        // Leaving works only when no run is active: it clears speedTime, lat and lng, cancels the
        // clock, stops the location service and goes to the home menu.
        btn_back.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(canExit){
                    editor.putString("speedTime","0");
                    editor.putString("lat","0");
                    editor.putString("lng","0");
                    editor.commit();
                    if(timer!=null){
                        timer.cancel();
                    }
                    stopLocationService();
                    Intent i = new Intent(AirborneMobileNewActivity.this, HomeMenuActivity.class);
                    startActivity(i);
                    finish();
                }else if(!canExit){
                    Toast.makeText(AirborneMobileNewActivity.this, "请先结束才能退出", Toast.LENGTH_LONG).show();
                }
            }
        });

        //开始 停止 button
        tv_stop=findViewById(R.id.text_finsh);
        tv_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One button both starts and stops a run; chronometer_working picks the branch
                // from its label.
                chronometer_working();
            }
        });
        tv_pause=findViewById(R.id.text_suspension_continues);
        tv_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chronometer_pause();
            }
        });

        ConstraintLayout btn_t=(ConstraintLayout) findViewById(R.id.constraint_options);
        btn_t.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWidthDialog();
            }
        });

        /*注册广播*/
        mybroadcast=new BroadcastReceiver() {
            // Runs on the main thread for each broadcast of the location service. The extras
            // satellites, currentAccuracy, currentWorkNum, workDistance and speed each read as 0
            // when absent.
            @Override
            public void onReceive(Context context, Intent intent) {
                //获取从服务带回来的卫星数信息
                int satellites=intent.getIntExtra("satellites",0);

                double maccuracy=Double.valueOf(intent.getFloatExtra("currentAccuracy", 0));
                //精度检测
                tv_accuracy.setText(df.format(maccuracy));
                // Taken once per run, at the first broadcast with more than maxValue satellites
                // while flag is true. Setting flag false keeps it from firing again, and this
                // broadcast skips the area update below.
                if(flag && satellites > maxValue){
                        tv_start.setText("开始");
                        tv_start.setTextSize(50);
                        flag=false;
                    if(canExit){
                        // From here until stop, all exits are refused.
                        canExit=false;
                    }
                    dialProgress.setValue(satellites);
                    tv_number.setText(satellites+"");
                    // A separate one-shot Timer: one second after the fix it hides the start label
                    // and starts the clock on the UI thread.
                    Timer t=new Timer();
                    TimerTask timerTask=new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tv_start.setVisibility(View.GONE);
                                    // A start time above 0 means a resumed job, so the clock
                                    // continues from the original start; e.g. a start stored 600 s
                                    // ago opens the display at 600 s. At 0, now is stored, and
                                    // stop later uses it to compute working time.
                                    long startTime=Long.valueOf(preferences.getString("air_start_time","0"));
                                    // Cancels and drops the previous timer, so startTimer makes a
                                    // new one: a cancelled Timer takes no new task.
                                    if(timer!=null){
                                        timer.cancel();
                                        timer=null;
                                    }
                                    if (startTime<=0){
                                        startTime=System.currentTimeMillis();
                                        editor.putString("air_start_time",startTime+"");
                                        editor.commit();
                                    }
                                     startTimer(startTime);
                                }
                            });
                        }
                    };
                    //1秒后启动计时
                    t.schedule(timerTask,1000);

                }else{
                    // No satellites: the dial drops to 0 and the warning sound logic runs.
                    if(satellites==0){
                        dialProgress.setValue(0);
                        tv_number.setText("0");

                        //设置小喇叭
                        mscount++;

                        // mscount is incremented first, so it is never 0 here. At counts 1–3 any
                        // playing sound is stopped and released, at 4 the default notification
                        // sound plays, at 5–7 it is stopped, and at 8 it plays again. Broadcasts
                        // with satellites leave both the count and the player alone.
                        if (mscount != 0 && mscount % 4 != 0) {
                            if (mp != null) {
                                mp.stop();
                                mp.release();
                                mp = null;
                            }
                        }else{
                            try {
                                //开启小喇叭提示音
                                mp = new MediaPlayer();
                                mp.setDataSource(AirborneMobileNewActivity.this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                                mp.prepare();
                                mp.start();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }else{
                        dialProgress.setValue(satellites);
                        tv_number.setText(satellites+"");

                    }

                    // Also reached while still waiting for a good fix (flag true, too few
                    // satellites), so the area fields update before the clock starts.
                    int workNum=intent.getIntExtra("currentWorkNum",0);

                    float distance=intent.getFloatExtra("workDistance",0);
                    //面积大于0
                    double areaD=workNum*0.0015;
                    if(workNum>0){
                        tv_area.setText(df.format(areaD)+"");
                    }
                    //距离大于0
                    if(distance > 0) {
                        //作业距离
                        tv_distance.setText(df.format(distance)+"");
                    }

                    // Subtotal is the area times the price label, e.g. 3.00 × 50 gives 150.00; a
                    // label of "0" gives 0 without parsing.
                    if(tv_jine.getText().toString().equals("0")){
                        tv_areaJ.setText("0");
                    }else{
                        double areaJ=areaD*Double.parseDouble(tv_jine.getText().toString());

                        tv_areaJ.setText(df.format(areaJ));
                    }

                    if(workNum!=0 && mSeconds!=0){
                        // Hourly rate is count / seconds × 0.0015 × 3600, e.g. 2000 over 600 s
                        // gives 18.00. It shows 0.00 when either is 0, which includes the time
                        // before the first clock tick.
                        double areaSpeed=(double) workNum/mSeconds * 0.0015 * 3600;
                        tv_areaSpeed.setText(df.format(areaSpeed));
                    }else{
                        tv_areaSpeed.setText(df.format(0.0));
                    }
                    currentWorkNum=workNum; //当前面积
                    float mspeed=intent.getFloatExtra("speed",0);
                    // Scaled by 3.6, the factor the result dialog applies to metres per second; a
                    // speed of 0 or below leaves the previous text.
                    if(mspeed>0){
                        tv_speed.setText(df.format(mspeed * 3.6));
                     }
                }

                }


        };
        IntentFilter filter=new IntentFilter();
        filter.addAction(broadcastAction);
        // RECEIVER_NOT_EXPORTED, available from API 33, limits delivery to broadcasts from this
        // app; older versions take no flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mybroadcast, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mybroadcast, filter);
        }

        ConstraintLayout btnMap=(ConstraintLayout) findViewById(R.id.constraint_jilu);
        btnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i=new Intent(AirborneMobileNewActivity.this, RecordActivity.class);
                startActivity(i);
            }
        });

        //重启作业
        reStartJob();



    }
    /**
     * Shows the settings dialog for width, unit price, work mode and machine mode. Choices stay in
     * workMode, workType and the dialog views until OK writes them to preferences and labels. On
     * open, the highlights follow the stored strings and workType is set from airborne_mode, but
     * workMode is not read back, so OK saves whatever workMode already holds (2 at first).
     */
    public void showWidthDialog(){
        DialogHelper dialog = new DialogHelper(context);
        dialog.setCloseOnTap(true);
        //获取自定义布局view
        View v = dialog.showDialog(R.layout.dialog_airborne_settings, R.style.app_dialog, Gravity.TOP, R.string.airborne_settings_message, true);
        gpsWorkType=preferences.getString("airborne_zuoyefangshi","");
        String airMode = preferences.getString("airborne_mode","");
        EditText etKuandu = (EditText) v.findViewById(R.id.edittext_breadth);
        etKuandu.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // The width field is prefilled from the label unless the label means unset ("", "0" or
        // "0.0"); the label carries two decimals, e.g. "2.50".
        if(!tv_width.getText().toString().equals("") && !tv_width.getText().toString().equals("0.0")&& !tv_width.getText().toString().equals("0")){
            etKuandu.setText(tv_width.getText().toString());

        }else{
            etKuandu.setText(null);
        }
        etKuandu.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only warns about widths over 8 m. The value is actually rejected in the OK
                // handler. A lone decimal point is no number yet.
                if(!editable.toString().trim().equals("") && !editable.toString().trim().equals(".")){
                    if (Double.valueOf(editable.toString().trim()) <= 8.00){
                    }else{
                        Toast.makeText(context,"宽幅不能超过8米",Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
        EditText etUnitPrice = (EditText) v.findViewById(R.id.edittext_money);
        etUnitPrice.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        //判断金额是否为空或0
        if(!tv_jine.getText().toString().equals("") && !tv_jine.getText().toString().equals("0")){
            etUnitPrice.setText(tv_jine.getText().toString());
        }else{
            etUnitPrice.setText(null);
        }
        ConstraintLayout ccBack = (ConstraintLayout) v.findViewById(R.id.constraint_iog_options);

        ConstraintLayout ccExit = (ConstraintLayout) v.findViewById(R.id.constraintlayout_jiantou);
        TextView btnReset = (TextView) v.findViewById(R.id.text_replacement);
        TextView btnOk = (TextView) v.findViewById(R.id.confirm);
        LinearLayout hand = (LinearLayout) v.findViewById(R.id.manual_mode);
        ImageView iconHand = (ImageView) v.findViewById(R.id.manual_mode_image);
        TextView airhand = (TextView) v.findViewById(R.id.manual_mode_text);
        // All three mode tiles are first drawn grey, then the stored mode is redrawn in red below;
        // the same grey and red pair marks unselected and selected throughout.
        hand.setBackgroundColor(Color.parseColor("#EEEEEE"));
        airhand.setTextColor(Color.parseColor("#5F5F5F"));
        iconHand.setImageResource(R.drawable.air_mode_manual);
        LinearLayout machine = (LinearLayout) v.findViewById(R.id.zhefan);
        ImageView iconMachine = (ImageView) v.findViewById(R.id.zhefan_image);
        TextView airMachine = (TextView) v.findViewById(R.id.zhefan_text);
        airMachine.setTextColor(Color.parseColor("#5F5F5F"));
        machine.setBackgroundColor(Color.parseColor("#EEEEEE"));
        iconMachine.setImageResource(R.drawable.air_mode_back_forth);

        LinearLayout lth = (LinearLayout) v.findViewById(R.id.huixingzi);
        ImageView iconlth = (ImageView) v.findViewById(R.id.huixingzi_image);
        TextView airlth = (TextView) v.findViewById(R.id.huixingzi_text);
        airlth.setTextColor(Color.parseColor("#5F5F5F"));
        lth.setBackgroundColor(Color.parseColor("#EEEEEE"));
        iconlth.setImageResource(R.drawable.air_mode_spiral);

        // An empty stored mode highlights back-and-forth, matching the default in onCreate.
        if (gpsWorkType.equals("1")) {
            airhand.setTextColor(Color.parseColor("#D73435"));
            hand.setBackgroundColor(Color.parseColor("#1AD73435"));
            iconHand.setImageResource(R.drawable.air_mode_manual_selected);
        } else if (gpsWorkType.equals("2") || gpsWorkType.equals("")) {
            airMachine.setTextColor(Color.parseColor("#D73435"));
            machine.setBackgroundColor(Color.parseColor("#1AD73435"));
            iconMachine.setImageResource(R.drawable.air_mode_back_forth_selected);
        } else if (gpsWorkType.equals("3")) {
            airlth.setTextColor(Color.parseColor("#D73435"));
            lth.setBackgroundColor(Color.parseColor("#1AD73435"));
            iconlth.setImageResource(R.drawable.air_mode_spiral_selected);
        }


        //关闭对话框
        ccBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        //退出对话框
        ccExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes only when no run is active, clearing speedTime, lat and lng; during a run
                // the dialog stays open with a toast.
                if(canExit){
                    editor.putString("speedTime","0");
                    editor.putString("lat","0");
                    editor.putString("lng","0");
                    editor.commit();
                    dialog.dismiss();

                }else{
                    Toast.makeText(context,"请先结束才能退出",Toast.LENGTH_LONG).show();
                }
            }
        });
        TextView flatSurface = (TextView) v.findViewById(R.id.dialog2_2_one_machine);
        TextView institution = (TextView) v.findViewById(R.id.dialog2_2_multi_machine);
        // "" or "1" selects the one-machine choice and workType 1, "2" the multi-machine one and
        // workType 2; any other value leaves both views and workType unchanged.
        if(airMode.equals("") || airMode == null || airMode.equals("1")){
            flatSurface.setTextColor(Color.parseColor("#D73435"));
            flatSurface.setBackgroundColor(Color.parseColor("#1AD73435"));
            workType = 1;
            institution.setTextColor(Color.parseColor("#5F5F5F"));
            institution.setBackgroundColor(Color.parseColor("#EEEEEE"));
        }else if(airMode.equals("2")){
            institution.setTextColor(Color.parseColor("#D73435"));
            institution.setBackgroundColor(Color.parseColor("#1AD73435"));
            workType = 2;
            flatSurface.setTextColor(Color.parseColor("#5F5F5F"));
            flatSurface.setBackgroundColor(Color.parseColor("#EEEEEE"));
        }
        // Taps only recolour and set workType; nothing is stored until OK.
        flatSurface.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flatSurface.setTextColor(Color.parseColor("#D73435"));
                flatSurface.setBackgroundColor(Color.parseColor("#1AD73435"));
                workType = 1;
                institution.setTextColor(Color.parseColor("#5F5F5F"));
                institution.setBackgroundColor(Color.parseColor("#EEEEEE"));
            }
        });
        institution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                institution.setTextColor(Color.parseColor("#D73435"));
                institution.setBackgroundColor(Color.parseColor("#1AD73435"));
                workType = 2;
                flatSurface.setTextColor(Color.parseColor("#5F5F5F"));
                flatSurface.setBackgroundColor(Color.parseColor("#EEEEEE"));
            }
        });
        //重置
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset restores the defaults in the dialog only (workType 1, workMode 2, empty
                // fields); preferences and screen labels change only on OK.
                flatSurface.setTextColor(Color.parseColor("#D73435"));
                flatSurface.setBackgroundColor(Color.parseColor("#1AD73435"));
                workType = 1;
                institution.setTextColor(Color.parseColor("#5F5F5F"));
                institution.setBackgroundColor(Color.parseColor("#EEEEEE"));
                etKuandu.setText(null);
                etUnitPrice.setText(null);

                workMode = 2;
                airhand.setTextColor(Color.parseColor("#5F5F5F"));
                hand.setBackgroundColor(Color.parseColor("#EEEEEE"));
                iconHand.setImageResource(R.drawable.air_mode_manual);
                airMachine.setTextColor(Color.parseColor("#D73435"));
                machine.setBackgroundColor(Color.parseColor("#1AD73435"));
                iconMachine.setImageResource(R.drawable.air_mode_back_forth_selected);

                airlth.setTextColor(Color.parseColor("#5F5F5F"));
                lth.setBackgroundColor(Color.parseColor("#EEEEEE"));
                iconlth.setImageResource(R.drawable.air_mode_spiral);
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //获取宽幅
                double width = etKuandu.getText().toString().equals("")||etKuandu.getText().toString().equals(".")?0:Double.valueOf(etKuandu.getText().toString());
                //判断宽幅不为空和0
                if(!etKuandu.getText().toString().equals("") && !etKuandu.getText().toString().equals("0") && !df.format(width).equals("0.00")) {
                    if (width > 0.00 && width <= 8.00) {
                        //判断作业方式
                        if(workMode == 1){
                            img.setImageResource(R.drawable.air_mode_manual_current);
                        }else if(workMode == 2){
                            img.setImageResource(R.drawable.air_mode_back_forth_current);
                        }else if(workMode == 3){
                            img.setImageResource(R.drawable.air_mode_spiral_current);
                        }

                        // Raw typed strings are stored, so later reads parse them as typed; the
                        // price is stored even when empty.
                        editor.putString("airborne_kuandu",etKuandu.getText().toString());
                        editor.putString("airborne_jine",etUnitPrice.getText().toString());
                        editor.putString("airborne_zuoyefangshi",""+workMode);
                        editor.putString("airborne_mode",""+workType);
                        editor.commit();

                        //金额
                        if(!etUnitPrice.getText().toString().equals("") && !etUnitPrice.getText().toString().equals(" ")) {
                            tv_jine.setText(etUnitPrice.getText().toString());
                        }else{
                            tv_jine.setText("0");
                        }


                        // The width label is reformatted from the validated text, e.g. "3" shows
                        // "3.00".
                        float mKuandu=Float.parseFloat(etKuandu.getText().toString());
                        tv_width.setText(df.format(mKuandu));

                        if(tv_stop.getText().toString().equals("结束")){
                            String start_time=preferences.getString("air_start_time","");
                            String mJine=etUnitPrice.getText().toString();
                            String mKuandu1=etKuandu.getText().toString();
                            String mZhuoye=workMode+"";

                            if(mJine.equals("")){
                            }else{
                            }
                        }
                        // 退出
                        dialog.dismiss();
                    }else{
                        Toast.makeText(context,"宽幅不能超过8米",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(context,"宽幅不能为空",Toast.LENGTH_LONG).show();
                }
            }
        });
        //人工
        hand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each mode tile sets workMode and recolours all three tiles; the choice is saved
                // only on OK.
                workMode = 1;
                airhand.setTextColor(Color.parseColor("#D73435"));
                hand.setBackgroundColor(Color.parseColor("#1AD73435"));
                iconHand.setImageResource(R.drawable.air_mode_manual_selected);
                airMachine.setTextColor(Color.parseColor("#5F5F5F"));
                machine.setBackgroundColor(Color.parseColor("#EEEEEE"));
                iconMachine.setImageResource(R.drawable.air_mode_back_forth);
                airlth.setTextColor(Color.parseColor("#5F5F5F"));
                lth.setBackgroundColor(Color.parseColor("#EEEEEE"));
                iconlth.setImageResource(R.drawable.air_mode_spiral);

            }
        });

        //机械
        machine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                workMode = 2;
                airhand.setTextColor(Color.parseColor("#5F5F5F"));
                hand.setBackgroundColor(Color.parseColor("#EEEEEE"));
                iconHand.setImageResource(R.drawable.air_mode_manual);
                airMachine.setTextColor(Color.parseColor("#D73435"));
                machine.setBackgroundColor(Color.parseColor("#1AD73435"));
                iconMachine.setImageResource(R.drawable.air_mode_back_forth_selected);
                airlth.setTextColor(Color.parseColor("#5F5F5F"));
                lth.setBackgroundColor(Color.parseColor("#EEEEEE"));
                iconlth.setImageResource(R.drawable.air_mode_spiral);


            }
        });

        lth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                workMode = 3;
                airhand.setTextColor(Color.parseColor("#5F5F5F"));
                hand.setBackgroundColor(Color.parseColor("#EEEEEE"));
                iconHand.setImageResource(R.drawable.air_mode_manual);
                airMachine.setTextColor(Color.parseColor("#5F5F5F"));
                machine.setBackgroundColor(Color.parseColor("#EEEEEE"));
                iconMachine.setImageResource(R.drawable.air_mode_back_forth);
                airlth.setTextColor(Color.parseColor("#D73435"));
                lth.setBackgroundColor(Color.parseColor("#1AD73435"));
                iconlth.setImageResource(R.drawable.air_mode_spiral_selected);

            }
        });
    }

    /**
     * 显示结果对话框
     */
    public void showResultDialog(){
        // Fills the result dialog from fields the stop branch of chronometer_working sets just
        // before (workDistance, workArea, totalWorkNum), plus the clock label, mSeconds and the
        // price label.
        DialogHelper dialog = new DialogHelper(this);
        View v = dialog.showDialog(R.layout.dialog_airborne_result, R.style.app_dialog, Gravity.CENTER, R.string.airborne_dialog_message, false);
        TextView areaNum = (TextView) v.findViewById(R.id.guijichangdu);
        areaNum.setText(df.format((workDistance)));
        TextView kuandu = (TextView) v.findViewById(R.id.measure_width_result);
        kuandu.setText(preferences.getString("airborne_kuandu",""));
        TextView tvAreaNum = (TextView) v.findViewById(R.id.zuoyemianji);
        tvAreaNum.setText(df.format((workArea*0.0015)));
        TextView triangleNum = (TextView) v.findViewById(R.id.zuoyequchongmianji);
        triangleNum.setText(df.format(totalWorkNum*0.0015));
        TextView durationText = (TextView) v.findViewById(R.id.shijiancheng);
        durationText.setText(timerText.getText().toString());
        TextView jineNum = (TextView) v.findViewById(R.id.zongjine);
        TextView tvJine = (TextView) v.findViewById(R.id.danjia);
        tvJine.setText(tv_jine.getText().toString());
        TextView areaSpeed = (TextView) v.findViewById(R.id.xiaolv);
        // The rate uses the area already rounded to two decimals, e.g. workArea 2000 gives 3.00,
        // and over 1800 s that is 6.00 per hour; with mSeconds 0 it shows "0".
        if(mSeconds == 0){
            areaSpeed.setText("0");
        }else if(df.format(workArea*0.0015).equals("0")){
            areaSpeed.setText("0");
        }else{
            float jie = Float.valueOf(df.format(workArea*0.0015));
            areaSpeed.setText(df.format((jie/mSeconds * 3600)));
        }
        TextView areaFrame = (TextView) v.findViewById(R.id.sudu);
        // Average speed is metres over seconds times 3.6, giving km/h; e.g. 1200 m in 600 s gives
        // 7.20.
        areaFrame.setText(df.format(Double.valueOf(workDistance)/mSeconds*3.6));
        //金额
        double mjine;
        // The total amount uses the rounded area times the price label, e.g. 3.00 × 50 gives
        // 150.00; a negative area counts as 0.
        if(Double.valueOf(df.format(workArea * 0.0015)) < 0){
            mjine=0;
        }else{
            mjine = Double.parseDouble(df.format(workArea * 0.0015));
        }
        if(tv_jine.getText().toString().equals("")){
            jineNum.setText("0");
        }else{
            mjine=mjine*Double.parseDouble(tv_jine.getText().toString());
            jineNum.setText(df.format(mjine)+"");
        }


        ConstraintLayout ccExit = (ConstraintLayout) v.findViewById(R.id.quit);
        //退出对话框
        ccExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });
        TextView btnOk=(TextView) v.findViewById(R.id.finsh_dialog_roger);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // OK ends the screen: it silences any sound, clears speedTime, lat and lng, goes
                // home, finishes and allows exit again.
                if(mp!=null){
                    //关闭提示音
                    mp.stop();
                    mp.release();
                    mp=null;
                 }
                dialog.dismiss();
                editor.putString("speedTime","0");
                editor.putString("lat","0");
                editor.putString("lng","0");
                editor.commit();
                Intent homeIntent=new Intent(context,HomeMenuActivity.class);
                startActivity(homeIntent);
                finish();
                canExit=true;
            }
        });
    }

    /**
     * 开始结束计算面积方法
     */
    public void chronometer_working(){
        long now=System.currentTimeMillis();
        // This day string, in the device's time zone, suffixes the per-day keys workState, workNum
        // and workHour, so totals add up per calendar day.
        String date=new SimpleDateFormat("yyyy-MM-dd").format(new Date(now));
        // A label of "开始" means no run is active and this tap starts one; any other label means
        // this tap stops the run.
        if(tv_stop.getText().toString().equals("开始")) {
            // A run cannot start without a width: these label values mean unset, and the dialog
            // offers a jump to the settings dialog.
            if(tv_width.getText().toString().equals("0") ||tv_width.getText().toString().equals("0.0") ||tv_width.getText().toString().equals("0.00") || tv_width.getText().toString().equals(" ") ){
                DialogHelper dialog = new DialogHelper(this);
                View v = dialog.showDialog(R.layout.dialog_airborne_width_missing, R.style.app_dialog, Gravity.CENTER, R.string.airborne_dialog_message, false);
                ConstraintLayout btnClose = (ConstraintLayout) v.findViewById(R.id.constraint_quxiao);
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();

                    }
                });
                TextView btn_ll = (TextView) v.findViewById(R.id.text_qushezhi);
                btn_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        showWidthDialog();

                    }
                });
            } else{

                // Start shows the waiting label until the first good fix, marks the day as working
                // (2; stop writes 1) and zeroes the per-run counters. air_start_time is not
                // written here; the receiver sets it at the first good fix.
                tv_start.setVisibility(View.VISIBLE);
                tv_stop.setText("结束");
                editor.putString("end_time","0");
                editor.putInt("workState" + date, 2);
                editor.putInt("CleanArea", 0);
                editor.putFloat("workDistance",0);
                editor.putString("lat","0");
                editor.putString("lng","0");
                editor.commit();
                AirborneAreaDbHelper airborneAreaDbHelper=new AirborneAreaDbHelper(context,
                        "DataAirborneArea.db3",null,1);
                // The previous run's track rows are deleted so the new run starts empty; any
                // error, such as a missing table, is ignored.
                SQLiteDatabase db=airborneAreaDbHelper.getReadableDatabase();
                try{
                    db.execSQL("DELETE FROM airborne_area");
                }catch (Exception e){

                }

                // The log entry goes first; broadcasts, and with them the clock, only begin after
                // the service starts.
                mapUtils.insertLog(context,"0",now+"","开始计算面积");
                //启动 定位服务
               startLocationService();

            }

        }else{
           // Stop path: silence, cancel the clock, then store the day's state.
           if(mp!=null){
                 mp.stop();
                 mp.release();
                 mp=null;
            }
           if(timer!=null){
               timer.cancel();
           }
            // The run is over: the button starts the next run, which waits for its first good fix
            // again and starts its clock from zero, and leaving is allowed.
            tv_stop.setText("开始");
            flag=true;
            pausedSeconds=0;
            canExit=true;
            editor.putString("end_time",""+now);
            editor.putInt("workState" + date, 1);
            editor.commit();
            //清空轨迹集合
            locs.clear();
            // Logged before the service stops and the area is computed.
            mapUtils.insertLog(context,"0",now+"","停止计算面积");
            //停止定位服务
            stopLocationService();
            //计算面积
            AreaCalculator areaCalculator=new AreaCalculator();
            // The stored width string, or "1" when none is stored.
            double widthd = Double.valueOf(preferences.getString("airborne_kuandu","1"));
            String selWork=preferences.getString("airborne_zuoyefangshi","");
            double xishu=1;
            double cha=0.9;
            // The coefficient depends on width for modes 1–3: 4 m or more gives 1.2, over 2 and
            // under 4 gives 1.33, and 2 or less gives 1.5. Mode 2 also uses 0.95 instead of 0.9
            // for the distance area, and an unknown mode uses 1 for both.
            if(selWork.equals("1")){
                if (widthd >= 4){
                    xishu=1.2;
                }else if(widthd > 2 && widthd < 4){
                    xishu=1.33;
                }else{
                    xishu=1.5;
                }
            }else if(selWork.equals("2")){
                cha=0.95;
                if (widthd >= 4){
                    xishu=1.2;
                }else if(widthd > 2 && widthd < 4){
                    xishu=1.33;
                }else{
                    xishu=1.5;
                }
            }else if(selWork.equals("3")){
                if (widthd >= 4){
                    xishu=1.2;
                }else if(widthd > 2 && widthd < 4){
                    xishu=1.33;
                }else{
                    xishu=1.5;
                }
            }else{
                xishu=1;
                cha=1;
            }
            // A width of 0 or below is treated as 1 m for both calculations.
            if(widthd<=0){
                widthd=1;
            }
            // E.g. a 3 m width in mode 1 gives a coefficient of 1.33, so the calculator gets 3.99.
            double calcWidth=widthd*xishu;
            // The "stop" call returns this run's area count in the same raw units as the
            // broadcast's workNum.
            int workNum=areaCalculator.calculateArea(context,"stop",calcWidth,1); //当前面积

            if(selWork.equals("1")){
                // Manual mode divides the coefficient back out with int truncation, e.g. 1330 /
                // 1.33 gives 1000.
                workNum=(int)(workNum/xishu);
            }

            // The day total is the stored count for today plus this run.
            int dayWorkNum =preferences.getInt("workNum" + date, 0)+workNum; //加上当天的面积

            float distance=preferences.getFloat("workDistance",0);
            // Distance area is distance × width × the factor, truncated; e.g. 1000 m × 3 m × 0.95
            // gives 2850, which the log shows as 4.275 after the 0.0015 factor.
            int dduan =(int) (distance*widthd*cha); //距离面积

            mapUtils.insertLog(context,"0",now+"",
                    "机载，计算面积结果："+"当日："+(dayWorkNum*0.0015)+"亩 "+"当前："+(workNum*0.0015)+"亩 距离面积："+ (dduan*0.0015) +"亩 三角面积："+ 0.0 +"亩  距离："+ distance + "米 宽幅："+widthd+"米");
            // These fields feed showResultDialog, which runs at the end of this branch.
            totalWorkNum=workNum;
            workDistance=distance;
            workArea= workNum;
            String user_id=preferences.getString("user_id","");
            String lg=preferences.getString("lng","");
            String lt=preferences.getString("lat","");
            String start_time=preferences.getString("air_start_time","0");
            // Day working time in ms accumulates: the previous total plus now minus the stored
            // start time. A run stopped before its clock started (start time "0") adds nothing.
            Long mTime= preferences.getLong("workHour" + date,0) + (Long.valueOf(start_time) > 0 ? now - Long.valueOf(start_time) : 0);
            String mJine=preferences.getString("airborne_jine","0");

                OperationAreaDbHelper dbHelper=new OperationAreaDbHelper(context,
                        "DataOperationArea.db3",null,1);
                SQLiteDatabase db=dbHelper.getReadableDatabase();

                // Row order: generated id, user_id, lng, lat, "count,distance area,0", end time,
                // day working ms, day area count, start time, end time again, then
                // "4,mode,width,price,distance". Every value is bound as a string.
                db.execSQL("insert into operationArea values(null," +
                                "?,?,?,?,?,?,?,?,?,?)",
                        new String[]{
                                user_id+"",
                                lg+"",
                                lt+"",
                                workNum+","+(dduan)+","+0,
                                now+"" ,
                                mTime+"", dayWorkNum+"",
                                start_time,
                                now+"",
                                "4"+","+selWork+","+widthd+","+mJine+","+distance
                        });
                // Started after the insert so the new row is there to upload.
                uploadPendingData();

                // A start time of "0" marks no open job, so reStartJob will not resume it; the
                // per-run counters are zeroed and the day totals saved.
                editor.putString("air_start_time","0");
                editor.putInt("CleanArea",0);
                editor.putFloat("workDistance",0);
                editor.putLong("workHour" + date, mTime );
                editor.putInt("workNum" + date, dayWorkNum);
                editor.commit();
                // Relies on totalWorkNum, workDistance and workArea set above.
                showResultDialog();
        }

    }

    //判断 是否继续计算面积（用户上次在计算面积途中 回到 主页 在打开计算面积 需要继续）
    public void reStartJob(){
        // A stored start time above 0 means stop never ran. This restores the stop label and
        // restarts the service; the receiver then reuses the stored time at the first good fix, so
        // the clock includes the time spent away.
        String start_time=preferences.getString("air_start_time","0");
        Long re_time=Long.valueOf(start_time);
        //如果时间戳大于0 否则停止计算面积
        if(re_time>0){
            tv_stop.setText("结束");
            tv_start.setVisibility(View.VISIBLE);
            startLocationService();
        }
    }

    /**
     * 暂停 开始 按钮
     */
    public void chronometer_pause(){
         // The running state pauses; the paused state resumes below.
         if (isRunning){
            if(mp!=null){
                //关闭提示音
                  mp.stop();
                  mp.release();
                   mp=null;
             }
            // Elapsed time is read back from the "h:m:s" display into pausedSeconds. For example, 01:02:03
            // becomes 3723 s, which startTimer adds on resume.
            String[] time = timerText.getText().toString().split(":");
            int mHours = Integer.valueOf(time[0]);
            int mMinute = Integer.valueOf(time[1]);
            int mS = Integer.valueOf(time[2]);
            pausedSeconds = mHours*60*60 + mMinute*60 + mS;
            isRunning = false;
            tv_pause.setText("继续");
             // Without a timer the clock never started (no run or no good fix yet), so the pause
             // is undone and a toast explains why.
             if (timer!=null){
                 timer.cancel();
                 timer=null;
                 // Pausing also stops the location service, so no track is recorded while paused;
                 // resume starts it again.
                 stopTimingService();
             }else{
                 isRunning=true;
                 tv_pause.setText("暂停");
                 Toast.makeText(this, "开始以后才能暂停", Toast.LENGTH_SHORT).show();
             }

        }else{
            if (!isRunning){
                isRunning=true;
                tv_pause.setText("暂停");
                // Resumes counting from now plus the stored pausedSeconds offset.
                startTimer(System.currentTimeMillis());
                startLocationService();
            }
        }
    }
    /*停止定位服务*/
    public final void stopTimingService(){
        // Stops AirLocationNewService, the same as stopLocationService.
        Intent i=new Intent(context, AirLocationNewService.class);
        context.stopService(i);

    }
    //启动定时器
    public void startTimer(final long startTime){
        // Creates the Timer only when none exists; the task runs at once and then every 1000 ms.
        if(timer==null){
            timer=new Timer();
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // E.g. resuming with pausedSeconds 3723, five seconds later this gives 3728.
                long mTime=(System.currentTimeMillis()-startTime)/1000+pausedSeconds;//秒
                formatTime=mapUtils.formatDuration(mTime); //格式化
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timerText.setText(formatTime);
                        // mSeconds is parsed back from the formatted text, so the text must split
                        // into three colon-separated numbers for this to work.
                        String[] time = formatTime.split(":");
                        int mHours = Integer.valueOf(time[0])*60*60;
                        int mMinute = Integer.valueOf(time[1])*60;
                        int mS = Integer.valueOf(time[2]);
                        mSeconds = mHours+mMinute+mS;
                    }
                });
            }
        },0,1000);
    }
    public final void startLocationService(){
        Intent i=new Intent(context, AirLocationNewService.class);
        // From API 26 the service is started through startForegroundService, and the platform then
        // requires it to call startForeground shortly after.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            context.startForegroundService(i);
        } else {
            context.startService(i);
        }
    }
    //停止定位服务
    public final void stopLocationService(){
        Intent i=new Intent(context, AirLocationNewService.class);
        context.stopService(i);

    }
    /**
     * 上传计算面积和日志
     */
    public final void uploadPendingData(){
        // Two intents go to the same upload service, one per action, area first and then log.
        Intent areaIntent = new Intent(context, uploadIntentService.class);
        areaIntent.setAction("cn.welbero.measurement.action.UPLOAD_OPERATION_AREA");
        Intent logIntent = new Intent(context, uploadIntentService.class);
        logIntent.setAction("cn.welbero.measurement.action.UPLOAD_LOG");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(areaIntent);
        } else {
            context.startService(areaIntent);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(logIntent);
        } else {
            context.startService(logIntent);
        }
    }

    @Override
    public void onBackPressed() {
        //不能退出
        if (canExit){
            if(timer!=null){
                timer.cancel();
            }
            stopLocationService();

            super.onBackPressed();
        }else if(!canExit)  {
            Toast.makeText(AirborneMobileNewActivity.this, "请先结束才能退出", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * 检查GPS开启功能
     */
    public final void checkGpsEnabled(){
        // With GPS off, a toast shows and the location settings screen opens with request code
        // 200. Without fine-location permission there is only a toast; no permission request is
        // made.
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if(gpsEnabled){
                int permission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(context,"没有权限",Toast.LENGTH_SHORT).show();
                }

        }else{
            Toast.makeText(context,"系统检测到未开启GPS定位服务",Toast.LENGTH_SHORT).show();
            Intent i=new Intent();
            i.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(i,200);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(mybroadcast);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled here: when leaving is allowed it stops the location
        // service, opens the home menu and finishes. All other keys get the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // As with the back button on screen, leaving is allowed only while no run is active.
                if(!canExit){
                    Toast.makeText(AirborneMobileNewActivity.this, "请先结束才能退出", Toast.LENGTH_LONG).show();
                    return true;
                }
                stopLocationService();
                Intent i=new Intent(context, HomeMenuActivity.class);
                startActivity(i);
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
