/*
 * Collects one sale: unit price, owner name, mobile, area, income and remarks. Each price or area
 * edit recomputes the total (price times area) into both the total view and the income field. The
 * area and owner can also come back from three plot-picking screens launched for a result, and the
 * deal is sent to the server after a confirm dialog. A second tab opens only when a device address
 * is stored under "mac" in the "measurement" preferences; otherwise the address is fetched from
 * the server, or found by a short Bluetooth LE scan, then uploaded and stored. Buttons are made
 * unclickable while their action runs and made clickable again in onResume or in the network
 * callbacks.
 */
package cn.welbero.measurement_speed;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import api.MeasureApi;
import app.platform.ActivityHelper;
import app.map.ui.DecimalInputWatcher;
import app.map.ui.DialogHelper;
import app.map.ui.StatusBarHelper;

import cn.welbero.measurement_speed.util.ApiGetMac;
import cn.welbero.measurement_speed.util.ApiSetDeal;
import cn.welbero.measurement_speed.util.ApiSetMac;
import cn.welbero.measurement_speed.util.BottomNavigationViewHelper;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Registered as the click listener for every button and tab found in onCreate, so all of them are
 * routed through the single onClick switch by view id.
 */
public class DealListMenuActivity extends AppCompatActivity implements View.OnClickListener {

    public EditText unitPriceInput, ownerNameInput, mobileInput, areaInput, incomeInput, remarksInput;
    public TextView totalView, saleTabText, bindTabText, confirmView;
    public View saleTabIndicator, bindTabIndicator;
    public LinearLayout dealListButton, saleTab, bindTab, salePanel;
    public ConstraintLayout farmWorkButton, submitButton, existingPlotButton, automaticMobileButton, addPlotButton, scanLayout;
    /**
     * areaId stays empty until a launch extra or a picker result sets it. When mode is "1" the
     * typed area text is submitted; any other mode submits areaId instead. price, customerName and
     * customerMobile are copies of the inputs, refreshed by validateInput and the confirm button,
     * and read later by submitDeal and the outgoing intents.
     */
    public String areaId = "", mode = "1", price, customerName, customerMobile;
    /**
     * Opened in onCreate before setupBottomNavigation runs, because that method reads the vote
     * badge flags from it.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    /**
     * apiToken is null when no "api_token" was stored, and it is passed as-is to every server
     * call; macAddress is reread from the preferences on each tap of the bind tab.
     */
    public String apiToken, macAddress;
    /**
     * Last successfully parsed values; updateTotals leaves them unchanged when the text fails to
     * parse.
     */
    public double unitPrice, area;
    /**
     * Created in onCreate with pattern "0.00", so 12.5 formats as "12.50" and 3 as "3.00";
     * formatMoney and updateTotals both depend on it being set first.
     */
    public DecimalFormat moneyFormat;
    public boolean confirmButton;
    /**
     * Set to this activity and used as the context for intents, toasts, dialogs and permission
     * checks.
     */
    public Context context = DealListMenuActivity.this;
    public Activity activity = this;
    /**
     * The whole array is passed to a single permission request with code 100 whenever any entry is
     * missing.
     */
    public String[] bluetoothPermissions = new String[]
            {Manifest.permission.BLUETOOTH,
                    Manifest.permission.BLUETOOTH_ADMIN,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            };
    /**
     * Shared base address for the three Retrofit clients built in fetchMac, submitDeal and
     * uploadMac.
     */
    public String baseUrl = "https://service.example";

    public BluetoothAdapter bluetoothAdapter;

    /**
     * Request code for the system prompt that turns Bluetooth on; onActivityResult branches only
     * on 2, 3 and 5, so the answer to this prompt is not acted on.
     */
    public int enableBluetoothRequestCode = 1;

    /**
     * Created with the activity on the main thread, so the delayed stop-scan task also runs there
     * and can show a dialog.
     */
    public Handler handler = new Handler();

    /**
     * Scan window in milliseconds: 2000 ms after a scan starts, it is stopped and the hint dialog
     * appears.
     */
    public int scanPeriod = 2000;

    /**
     * Assigned in startBluetoothScanning before scanDevices(true) runs; the same instance must be
     * passed to both startLeScan and stopLeScan.
     */
    public BluetoothAdapter.LeScanCallback scanCallback;

    public String boundMac = "";

    /**
     * Text shown when the scan window ends. It starts as the not-bound message and is replaced by
     * the newly-bound message once a matching device is seen. It is not reset afterwards, so later
     * scans show the newly-bound text.
     */
    public String scanResultHint ="未绑定到硬件";
   List<BluetoothDevice> fack_dateList =new ArrayList<>();

    /**
     * Builds the bottom bar with the deal entry marked current. It must run after prefs is set,
     * because the vote badge is read from it.
     */
    public void setupBottomNavigation() {
        //bottom_nav
        BottomNavigationView navigation = findViewById(R.id.bottom_nav);
        //设置底部导航栏文字
        BottomNavigationViewHelper.setBottomNavigationViewText(context, navigation);
        // Account book, personal and vote entries each open their screen without a transition and
        // finish this one. Home goes through goBack. The deal entry does nothing, since it is this
        // screen.
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_account_book: {
                        item.setIcon(R.drawable.dq_zhangbu_kaiqi);
                        Intent intent = new Intent(context, AccountBookListMenuActivity.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // finish removes this screen, so Back from the opened screen does not
                        // return here.
                        finish();
                    }
                    return true;
                    // Breaks out to the final return true, so selecting the current entry just
                    // keeps it selected.
                    case R.id.menu_deal:
                        break;
                    case R.id.menu_home: {
                        item.setIcon(R.drawable.shouye);
                        // An empty source never matches the plot-details case in goBack, so this
                        // always opens the home screen.
                        goBack("", "");
                    }
                    break;
                    case R.id.menu_personal: {
                        item.setIcon(R.drawable.dq_jiaoseguanli_kaiqi);
                        Intent intent = new Intent(context, PersonalInformationMenuNewActivity.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                    return true;
                    case R.id.menu_vote: {
                        item.setIcon(R.drawable.dq_toupiao_kaiqi);
                        Intent intent = new Intent(context, VoteActivity.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                    return true;
                    // Returning false tells the bar not to mark an unknown item as selected.
                    default:
                        return false;
                }
                return true;
            }
        });
       /* 设置Vote底部导航栏小红点开始*/
        boolean vote_hongdian = prefs.getBoolean("vote_xiaohongdian", true);
        TextView xiaohongdian = findViewById(R.id.bnv_hint);
        if (!vote_hongdian) {
            xiaohongdian.setVisibility(View.GONE);
        } else {
            String weishu = prefs.getString("vote_xiaohongdian_weishu", "");
            xiaohongdian.setVisibility(View.VISIBLE);
            xiaohongdian.setText(weishu);
        }
        // Order matters: the first matching state row picks the color at the same index, so
        // checked items get text_d and all others text_a.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked},  // checked
                new int[]{-android.R.attr.state_checked}, // unchecked
        };
        int[] colors = new int[]{
                getColor(R.color.text_d),
                getColor(R.color.text_a)
        };
        ColorStateList stateList = new ColorStateList(states, colors);
        navigation.setItemTextColor(stateList);
        navigation.setSelectedItemId(R.id.menu_deal);
        // A null tint list stops the bar from recoloring icons, so each drawable set below shows
        // in its own colors.
        navigation.setItemIconTintList(null);
        //更换当前选中项的图标
        MenuItem menusItem = navigation.getMenu().findItem(R.id.menu_deal);
        // The selected icon has to be swapped by hand because tinting is off.
        menusItem.setIcon(R.drawable.shouye_kaiqi);
    }

    //绑定蓝牙设备
    public final void startBluetoothScanning() {
        // Scanning overlay; showMessageDialog hides it again when the scan window ends.
        scanLayout.setVisibility(View.VISIBLE);
        final BluetoothManager bluetoothManager =(BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        // Asks the system to turn Bluetooth on but does not wait for the answer; the callback is
        // still built and the scan is still started right away.
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, enableBluetoothRequestCode);
        }
        scanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                // Concatenating with "" turns a null name into the text "null", so the next check
                // skips unnamed devices instead of failing on them.
                String deviceName = "" + device.getName();
                if (deviceName.equals("null")) {

                } else {
                    // Only an exact name match binds. The address is uploaded, stored under "mac"
                    // and the scan is stopped early. The delayed task posted by scanDevices still
                    // fires later and shows the updated hint.
                    if (deviceName.equals("WH-BLE 103")) {
                        boundMac = device.getAddress();
                        uploadMac(boundMac);
                        prefsEditor.putString("mac", boundMac);
                        // commit writes synchronously, so the next tap on the bind tab already
                        // finds the stored address.
                        prefsEditor.commit();
                        scanDevices(false);
                        scanResultHint="绑定到新的硬件";
                    }
                }
            }
        };
        // 开始蓝牙 Le 扫描

        scanDevices(true);

    }

  //本地没有保存Mac地址时，从服务器获取
  public void checkBoundMac() {
      // Does nothing when an address is already stored; otherwise the server is asked, and a scan
      // follows only if it has none.
      if (prefs.getString("mac", "").equals("")) {
          fetchMac();
      }

  }

    //申请蓝牙权限
    public void requestBluetoothPermissions() {
        // Requests the full array for each permission not yet granted, so one call can issue the
        // same request more than once. The call returns before the user answers, and fetchMac
        // starts the scan straight after it.
        for (String anRequestPermission : this.bluetoothPermissions) {
            if (ContextCompat.checkSelfPermission(this.context, anRequestPermission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, this.bluetoothPermissions, 100);
            }
        }

    }
   //扫描方法
    public final void scanDevices(boolean enable) {
        // Starting posts the stop-and-report task first and then begins the scan. Stopping only
        // halts the scan and leaves that posted task in place, so the hint dialog still appears
        // when the window ends.
        if (enable) {
            long scanTime = System.currentTimeMillis();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bluetoothAdapter.stopLeScan(scanCallback);
                    showMessageDialog(scanResultHint);
                }
            }, scanPeriod);

            bluetoothAdapter.startLeScan(scanCallback);

        } else {
            bluetoothAdapter.stopLeScan(scanCallback);

        }
    }

    // 判断每条输入
    public boolean validateInput(View view) {
        // Returns true only when the mobile is empty or is 11 characters starting with "1" (for
        // example "13800000000"), and the raw price text is not empty. Either failure shows a
        // toast. Every path makes the passed view clickable again.
        boolean validate = false;
        // Stored in fields because the callers put these values into intents and submitDeal reads
        // them; the texts are not trimmed here.
        price = unitPriceInput.getText().toString().intern();
        customerName = ownerNameInput.getText().toString().intern();
        customerMobile = mobileInput.getText().toString().intern();
        // 手机号码可以为空，不为空时必须是以1开头的11位号码
        if (customerMobile.equals("") || (((customerMobile.subSequence(0, 1)).equals("1") && (customerMobile.length() == 11)))) {
            validate = true;
        }
        if (validate == true) {
            // A price made only of spaces passes this check; the submit branch in onClick checks
            // the trimmed text again.
            if (!price.equals("")) {
                validate = true;
                view.setClickable(true);
            } else {
                validate = false;
                Toast.makeText(context, "单价不能为空", Toast.LENGTH_SHORT).show();
                view.setClickable(true);
            }
        } else {
            Toast.makeText(context, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
            view.setClickable(true);
        }
        return validate;
    }

    // 输入框重新赋值
    public void updateTotals() {
        // Both trimmed fields must be non-empty to compute. For example, price "12.5" and area "3"
        // give 37.5, shown as "37.50" in the total and written into income, replacing any income
        // typed by hand.
        if (unitPriceInput.getText().toString().trim().length() > 0 && areaInput.getText().toString().trim().length() > 0) {
            try {
                unitPrice = Double.valueOf(unitPriceInput.getText().toString().trim());
                area = Double.valueOf(areaInput.getText().toString().trim());
            } catch (NumberFormatException e) {
                // Text such as "." or "1.2.3" throws here, and the method returns with the
                // previous total and income still shown.
                return;
            }
            totalView.setText(moneyFormat.format(unitPrice * area));
            incomeInput.setText(moneyFormat.format(area * unitPrice));
        } else {
            // With either input empty, each output is reset to "0.00" only if it already holds
            // text, so an empty field stays empty.
            if (totalView.getText().toString().length() > 0) {
                totalView.setText("0.00");
            }
            if (incomeInput.getText().toString().length() > 0) {
                incomeInput.setText("0.00");
            }
        }
    }

    // 监听输入框字符变化
    public void addInputWatchers() {
        // Listeners attached here only react to edits made after this call in onCreate, including
        // the setText calls in onActivityResult.
        unitPriceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String value = s.toString().trim();
                if (value.contains(".")) {
                    String[] strings = value.split("\\.");
                    // Clears confirmButton when exactly one digit follows the point, for example
                    // "3.5" splits into "3" and "5".
                    if (strings.length >= 2 && strings[1].length() < 2) {
                        confirmButton = false;
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputes after every price change, including deletions that leave the field
                // empty.
                updateTotals();
            }
        });

        areaInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                new DecimalInputWatcher(areaInput, 20, 2);
                // Also runs when onActivityResult sets the area text, in addition to the explicit
                // updateTotals call there.
                updateTotals();
            }


        });
    }
 /*提交销售单前弹出的确认对话框*/
    public void showSubmitDialog() {
        final DialogHelper dialog = new DialogHelper(context);
        View view = dialog.showDialog(R.layout.layout_confirm, R.style.MyDialogStyle, Gravity.CENTER, R.string.dialog_message_default, false);

        TextView incomeView = view.findViewById(R.id.incomevalue);
        TextView totalview = view.findViewById(R.id.totalvalue);
        TextView acreageview = view.findViewById(R.id.acreagevalue);
        TextView costview = view.findViewById(R.id.costvalue);
        TextView mobile = view.findViewById(R.id.mobilevalue);
        LinearLayout mobilelayout = view.findViewById(R.id.mobile_layout);
        TextView name_text = view.findViewById(R.id.name_value);
        LinearLayout name_layout = view.findViewById(R.id.name_layout);

        // formatMoney throws on text that is not a number. The submit branch checks that price and
        // income are not empty before opening this dialog, and the area is replaced by "0" when
        // empty for the same reason.
        incomeView.setText(formatMoney(incomeInput.getText().toString().trim()) + "元");
        totalview.setText(formatMoney(totalView.getText().toString().trim()) + "元");
        /*判断面积是否为空*/
        if (areaInput.getText().toString().trim().equals("")) {
            acreageview.setText(formatMoney("0") + "亩");
        } else {
            acreageview.setText(formatMoney(areaInput.getText().toString().trim()) + "亩");
        }
        costview.setText(formatMoney(unitPriceInput.getText().toString().trim()) + "元");
        /*判断电话号码是否为空*/
        if (mobileInput.getText().toString().trim().length() == 0) {
            // Rows for an empty mobile or name are hidden rather than shown blank.
            mobilelayout.setVisibility(View.GONE);
        } else {
            mobile.setText(mobileInput.getText().toString().trim());
        }
        /*判断姓名是否为空*/
        if (ownerNameInput.getText().toString().trim().length() == 0) {
            name_layout.setVisibility(View.GONE);
        } else {
            name_text.setText(ownerNameInput.getText().toString().trim());
        }

        // Kept in a field so the submitDeal callbacks can make this button clickable again after a
        // rejection or a network failure.
        confirmView = view.findViewById(R.id.btn_ok);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button stays disabled until the server rejects the deal or the request
                // fails. Then submitDeal re-enables it together with the other buttons through
                // onResume.
                confirmView.setClickable(false);
                // Fresh copies are taken because submitDeal reads these fields, not parameters,
                // and the inputs may have changed since validateInput ran.
                price = unitPriceInput.getText().toString().intern();
                customerName = ownerNameInput.getText().toString().intern();
                customerMobile = mobileInput.getText().toString().intern();

                // With mode "1" the typed area text is sent; with any other mode, as set by a
                // picker result or a launch extra, the stored areaId is sent in the same argument
                // slot.
                if (mode.equals("1")) {
                    submitDeal(incomeInput.getText().toString().trim(), areaInput.getText().toString().trim(), mode, remarksInput.getText().toString());
                } else {
                    submitDeal(incomeInput.getText().toString().trim(), areaId, mode, remarksInput.getText().toString());
                }
                // The dialog closes at once while the request continues in the background.
                dialog.dismiss();
            }
        });
        /*用户点击取消按钮时关闭对话框，并恢复提交按钮*/
        View cancelBtn = view.findViewById(R.id.btn_no);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel undoes the disabling done in onClick before this dialog opened.
                submitButton.setClickable(true);
                dialog.dismiss();
            }
        });
    }

    /* 金额转换为String类型*/
    public String formatMoney(String data) {
        // Double.valueOf throws NumberFormatException on empty or non-numeric text; for example,
        // "12.5" returns "12.50".
        return moneyFormat.format(Double.valueOf(data));
    }

    /*弹出绑定硬件对话框中弹出的搜索提示框*/
    public void showMessageDialog(String value) {
        // Also serves as the end-of-scan handler: it makes the bind tab clickable again and hides
        // the scanning overlay before showing the message.
        bindTab.setClickable(true);
        scanLayout.setVisibility(View.GONE);
        final DialogHelper dialog = new DialogHelper(context);
        View view = dialog.showDialog(R.layout.layout_hint, R.style.MyDialogStyle, Gravity.CENTER, R.string.dialog_message_confirm, false);
        TextView hintText = view.findViewById(R.id.value);
        hintText.setText(value);
        TextView left_button = view.findViewById(R.id.left_button);
        // Hiding the left button and the spacer leaves a single dismiss button.
        left_button.setVisibility(View.GONE);
        view.findViewById(R.id.space).setVisibility(View.GONE);
        TextView right_button = view.findViewById(R.id.right_button);
        ConstraintLayout btn_layout = view.findViewById(R.id.right_button_layout);

        // Both the button's layout and the button itself dismiss, so a tap anywhere on that area
        // closes the dialog.
        btn_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        right_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    //重置选项卡的文字颜色和显示状态
    public void resetTabs() {
        // Clears every tab-specific view, and each tab branch in onClick then shows only its own
        // views.
        saleTabText.setTextColor(Color.parseColor("#333333"));
        saleTabIndicator.setVisibility(View.INVISIBLE);
        bindTabText.setTextColor(Color.parseColor("#333333"));
        bindTabIndicator.setVisibility(View.INVISIBLE);
        farmWorkButton.setVisibility(View.GONE);
        salePanel.setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);
    }

    /**
     * Builds a new Retrofit client for each call. The bind tab is made clickable again on any
     * response or failure. A response code other than 1 does nothing else.
     */
    public void fetchMac() {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create()).build();
        MeasureApi request = retrofit.create(MeasureApi.class);
        Call<ApiGetMac> call = request.fetchMac(apiToken);
        call.enqueue(new Callback<ApiGetMac>() {
            @Override
            public void onResponse(Call<ApiGetMac> call, Response<ApiGetMac> response) {
                bindTab.setClickable(true);
                if (response.body() != null && response.body().getCode() == 1) {
                    // Concatenating with "" turns a null address into "null", so both the empty
                    // case and the null case lead to a permission request and a scan.
                    String mac = "" + response.body().getData().getMac();
                    if (mac.equals("") || mac.equals("null")) {
                        requestBluetoothPermissions();
                        startBluetoothScanning();
                    } else {
                        // A server-side address is stored locally, so the next tap on the bind tab
                        // opens the tab directly.
                        prefsEditor.putString("mac", mac);
                        prefsEditor.commit();
                    }

                }
            }

            @Override
            public void onFailure(Call<ApiGetMac> call, Throwable t) {
                bindTab.setClickable(true);
            }
        });
    }

    /**
     * 退出按钮，回退到首页
     */
    public void goBack(String source,String id) {
        Intent intent;
        // Only the source "PlotDetailsActivity" returns there, passing the plot id back together
        // with a marker naming this screen; null or any other source opens the home screen.
        if (source != null && source.equals("PlotDetailsActivity")) {
            intent = new Intent(context, PlotDetailsActivity.class);
            intent.putExtra("id",id);
            intent.putExtra("intent","DealListMenuActivity");
        } else {
            intent = new Intent(context, HomeMenuActivity.class);
        }
        overridePendingTransition(0, 0);
        startActivity(intent);
        // finish ensures this screen is not left underneath the one just opened.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back uses the "intent" and "id" extras this screen was launched with, so it returns to
        // whichever screen sent them; without extras it goes home.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent=getIntent();
            goBack(intent.getStringExtra("intent"),intent.getStringExtra("id"));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
       /*蓝牙断开*/
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is only set once a scan has started, so without a scan there is nothing to
        // cancel.
        if(bluetoothAdapter != null){
            bluetoothAdapter.cancelDiscovery();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The three branches are the same and handle the existing-plot (5), automatic (2) and
        // add-plot (3) pickers. Each requires the result code to equal its request code. Other
        // codes, including 33 from the deal list, are ignored.
        if (requestCode == 5 && resultCode == 5) {
            String areaValue = data.getStringExtra("area");
            areaId = data.getStringExtra("area_id");
            mode = data.getStringExtra("mode");
            String customerNameValue = data.getStringExtra("owner_name");
            ownerNameInput.setText(customerNameValue);
            String customerMobileValue = data.getStringExtra("owner_mobile");
            mobileInput.setText(customerMobileValue);
            // Mode "1" makes the area editable and focuses it; any other mode locks the field so
            // the returned area stays as given.
            if (mode.equals("1")) {
                areaInput.setFocusable(true);
                areaInput.setFocusableInTouchMode(true);
                areaInput.requestFocus();
            } else {
                areaInput.setFocusable(false);
            }
            // The area is set after mode and areaId so the recomputed total uses the returned
            // value.
            areaInput.setText(areaValue);
            updateTotals();
        }
        if (requestCode == 2 && resultCode == 2) {
            String areaValue = data.getStringExtra("area");
            areaId = data.getStringExtra("area_id");
            mode = data.getStringExtra("mode");
            String customerNameValue = data.getStringExtra("owner_name");
            ownerNameInput.setText(customerNameValue);
            String customerMobileValue = data.getStringExtra("owner_mobile");
            mobileInput.setText(customerMobileValue);
            if (mode.equals("1")) {
                areaInput.setFocusable(true);
                areaInput.setFocusableInTouchMode(true);
                areaInput.requestFocus();
            } else {
                areaInput.setFocusable(false);
            }
            areaInput.setText(areaValue);
            updateTotals();
        }
        if (requestCode == 3 && resultCode == 3) {
            String areaValue = data.getStringExtra("area");
            areaId = data.getStringExtra("area_id");
            mode = data.getStringExtra("mode");
            String customerNameValue = data.getStringExtra("owner_name");
            ownerNameInput.setText(customerNameValue);
            String customerMobileValue = data.getStringExtra("owner_mobile");
            mobileInput.setText(customerMobileValue);
            if (mode.equals("1")) {
                areaInput.setFocusable(true);
                areaInput.setFocusableInTouchMode(true);
                areaInput.requestFocus();
            } else {
                areaInput.setFocusable(false);
            }
            areaInput.setText(areaValue);
            updateTotals();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan mode moves the window up, instead of resizing it, when the keyboard covers a focused
        // input.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_deal_list);

        ActivityHelper activityHelper = new ActivityHelper(context, activity);

        StatusBarHelper statusBarHelper = new StatusBarHelper(activity);
        statusBarHelper.setLightStatusBar();

        // Format and preferences must exist before setupBottomNavigation and any text watcher
        // runs.
        moneyFormat = new DecimalFormat("0.00");
        prefs = getSharedPreferences("measurement", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        apiToken = prefs.getString("api_token", null);
        macAddress = prefs.getString("mac", "");
        unitPriceInput = findViewById(R.id.input_price);
        // Attaches a key listener that passes every key on; the same is done for the other inputs.
        getEdittext_sign_out(unitPriceInput);
        ownerNameInput = findViewById(R.id.input_owner_name);
        getEdittext_sign_out(ownerNameInput);
        mobileInput = findViewById(R.id.input_mobile);
        getEdittext_sign_out(mobileInput);
        dealListButton = findViewById(R.id.button_deal_list);
        dealListButton.setOnClickListener(this);
        farmWorkButton = findViewById(R.id.button_farm_work);
        farmWorkButton.setOnClickListener(this);
        submitButton = findViewById(R.id.button_submit);
        submitButton.setOnClickListener(this);
        areaInput = findViewById(R.id.input_area);
        getEdittext_sign_out(areaInput);
        incomeInput = findViewById(R.id.input_income);
        getEdittext_sign_out(incomeInput);
        incomeInput.addTextChangedListener(new DecimalInputWatcher(incomeInput, 20, 2));
        totalView = findViewById(R.id.total_value);
        existingPlotButton = findViewById(R.id.button_existing_plot);
        existingPlotButton.setOnClickListener(this);
        automaticMobileButton = findViewById(R.id.button_automatic_mobile);
        automaticMobileButton.setOnClickListener(this);
        addPlotButton = findViewById(R.id.button_add_plot);
        addPlotButton.setOnClickListener(this);
        saleTabText = findViewById(R.id.tab_sale_text);
        saleTabIndicator = findViewById(R.id.tab_sale_indicator);
        bindTabText = findViewById(R.id.tab_bind_text);
        bindTabIndicator = findViewById(R.id.tab_bind_indicator);
        salePanel = findViewById(R.id.sale_panel);
        remarksInput = findViewById(R.id.input_remarks);
        scanLayout = findViewById(R.id.scan_bluetooth_layout);
        saleTab = findViewById(R.id.tab_sale);
        saleTab.setOnClickListener(this);
        bindTab = findViewById(R.id.tab_bind);
        bindTab.setOnClickListener(this);

        setupBottomNavigation();

        Intent intent = getIntent();
         // Launched for a known plot, the area is locked and all three plot-picking buttons are
         // disabled, so areaId cannot be replaced.
         if (intent.getStringExtra("area_id") != null) {
            areaId = intent.getStringExtra("area_id");
             areaInput.setFocusable(false);
             areaInput.setFocusableInTouchMode(false);
             existingPlotButton.setClickable(false);
             automaticMobileButton.setClickable(false);
             addPlotButton.setClickable(false);
        }
        if (intent.getStringExtra("name") != null) {
            ownerNameInput.setText(intent.getStringExtra("name"));
        }
        if (intent.getStringExtra("mobile") != null) {
            mobileInput.setText(intent.getStringExtra("mobile"));
        }
        if (intent.getStringExtra("area") != null) {
            areaInput.setText(intent.getStringExtra("area"));
        }
        if (intent.getStringExtra("mode") != null) {
            mode = intent.getStringExtra("mode");
        }
        // Added after the prefilled setText calls, so those initial values do not trigger
        // updateTotals; the total stays as laid out until the next edit.
        addInputWatchers();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Makes clickable again the buttons that onClick disabled before leaving this screen;
        // submitDeal also calls this directly after a failed submit.
        dealListButton.setClickable(true);
        submitButton.setClickable(true);
        farmWorkButton.setClickable(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_deal_list:
                // Disabled to block a second launch until onResume runs on return.
                dealListButton.setClickable(false);
                Intent intentDealList = new Intent(context, DealListActivity.class);
                startActivity(intentDealList);
                break;
            case R.id.button_farm_work:
                farmWorkButton.setClickable(false);
                // Opens the farm-work screen with the validated copies and mode "4", without
                // waiting for a result.
                if (validateInput(farmWorkButton)) {
                    Intent intentFarmWork = new Intent(context, FarmWorkActivity.class);
                    intentFarmWork.putExtra("price", price);
                    intentFarmWork.putExtra("name", customerName);
                    intentFarmWork.putExtra("mobile", customerMobile);
                    intentFarmWork.putExtra("remarks", remarksInput.getText().toString());
                    intentFarmWork.putExtra("mode", "4");
                    startActivity(intentFarmWork);
                    farmWorkButton.setClickable(true);
                } else {
                    farmWorkButton.setClickable(true);
                }
                break;
            case R.id.button_submit:
                // After validateInput, the trimmed price and the income are checked. The submit
                // button stays disabled until Cancel in the dialog, or a failed or rejected
                // request, enables it again.
                if (validateInput(submitButton)) {
                    if (unitPriceInput.getText().toString().trim().equals("")) {
                        Toast.makeText(context, "单价不能为空", Toast.LENGTH_SHORT).show();
                    } else if (incomeInput.getText().toString().trim().equals("")) {
                        Toast.makeText(context, "实际收入不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        submitButton.setClickable(false);
                        showSubmitDialog();
                    }
                }
                break;
            case R.id.tab_bind://绑定MAC地址
                bindTab.setClickable(false);
                saleTab.setClickable(true);
                // The stored MAC is read on each tap, so one that fetchMac or a scan stored opens
                // the tab. Without one, the prompt shows and the MAC is fetched from the server or
                // bound by a scan. showMessageDialog also makes this tab clickable again.
                macAddress = prefs.getString("mac", "");
                if (macAddress.equals("") || macAddress == null) {
                    showMessageDialog("请先绑定硬件，才可以使用");
                    checkBoundMac();
                } else {
                    /**
                     * Tab显示配置相关
                     */
                    resetTabs();
                    bindTabText.setTextColor(Color.parseColor("#ffe43635"));
                    bindTabIndicator.setVisibility(View.VISIBLE);
                    farmWorkButton.setVisibility(View.VISIBLE);
                    // With an address already stored, this call does nothing.
                    checkBoundMac();
                }
                break;
            case R.id.tab_sale://销售
                // The sale tab disables itself while current and enables the bind tab so the user
                // can switch back.
                resetTabs();
                saleTabText.setTextColor(Color.parseColor("#ffe43635"));
                saleTabIndicator.setVisibility(View.VISIBLE);
                salePanel.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.VISIBLE);
                bindTab.setClickable(true);
                saleTab.setClickable(false);
                break;
            case R.id.button_existing_plot: {
                // Validation runs before the button is disabled, because validateInput makes the
                // button clickable again on every path. It sends mode "5" and the current areaId,
                // with request code 5 matching the branch in onActivityResult.
                boolean validExistingPlot = validateInput(existingPlotButton);
                existingPlotButton.setClickable(false);
                if (validExistingPlot) {
                    Intent intent = new Intent(context, ExistingPlotActivity.class);
                    intent.putExtra("mode", "5");
                    intent.putExtra("area_id", areaId);
                    startActivityForResult(intent, 5);
                    existingPlotButton.setClickable(true);
                } else {
                    existingPlotButton.setClickable(true);
                }
                break;
            }

            case R.id.button_automatic_mobile: {
                boolean validAutomaticMobile = validateInput(automaticMobileButton);
                automaticMobileButton.setClickable(false);
                if (validAutomaticMobile) {
                    Intent intentAutomaticMobile = new Intent(context, AutomaticMobileActivity.class);
                    intentAutomaticMobile.putExtra("price", price);
                    intentAutomaticMobile.putExtra("name", customerName);
                    intentAutomaticMobile.putExtra("mobile", customerMobile);
                    // Mode "2" and request code 2 pair with the second branch in onActivityResult.
                    intentAutomaticMobile.putExtra("mode", "2");
                    startActivityForResult(intentAutomaticMobile, 2);
                    automaticMobileButton.setClickable(true);
                } else {
                    automaticMobileButton.setClickable(true);
                }
                break;
            }
            case R.id.button_add_plot: {
                boolean validAddPlot = validateInput(addPlotButton);
                addPlotButton.setClickable(false);
                if (validAddPlot) {
                    Intent intentAddPlot = new Intent(context, AddPlotActivity.class);
                    intentAddPlot.putExtra("price", price);
                    intentAddPlot.putExtra("name", customerName);
                    intentAddPlot.putExtra("mobile", customerMobile);
                    // Mode "3" and request code 3 pair with the third branch in onActivityResult.
                    intentAddPlot.putExtra("mode", "3");
                    startActivityForResult(intentAddPlot, 3);
                    addPlotButton.setClickable(true);
                } else {
                    addPlotButton.setClickable(true);
                }
                break;
            }
        }
    }

    //提交销售单！
    public void submitDeal(String income, String areaOrId, String mode, String remarks) {
        // The price, name and mobile come from fields set by the confirm button, not from
        // parameters. On code 1 the deal list opens with request code 33 and this screen stays
        // underneath it.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MeasureApi request = retrofit.create(MeasureApi.class);
        Call<ApiSetDeal> call = request.submitDeal(apiToken, price, customerName, customerMobile, income, areaOrId, mode, remarks);
        call.enqueue(new Callback<ApiSetDeal>() {
            @Override
            public void onResponse(Call<ApiSetDeal> call, Response<ApiSetDeal> response) {
                if (response.body() != null && response.body().getCode() == 1) {
                    Intent intent = new Intent(context, DealListActivity.class);
                    startActivityForResult(intent, 33);

                } else {
                    // A rejected deal shows no message; it only makes the buttons clickable again
                    // so the user can retry.
                    onResume();
                    confirmView.setClickable(true);
                }
            }

            @Override
            public void onFailure(Call<ApiSetDeal> call, Throwable t) {
                Toast.makeText(context, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                // onResume is called directly to make the deal-list, submit and farm-work buttons
                // clickable, along with the confirm button of the closed dialog.
                onResume();
                confirmView.setClickable(true);
            }
        });

    }
 //上传硬件的Mac地址
    public void uploadMac(String mac) {
        // Sends the scanned address to the server. The reply is not used further, since the scan
        // callback has already stored the address locally.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MeasureApi request = retrofit.create(MeasureApi.class);
        Call<ApiSetMac> call = request.submitMac(apiToken, mac);
        call.enqueue(new Callback<ApiSetMac>() {
            @Override
            public void onResponse(Call<ApiSetMac> call, Response<ApiSetMac> response) {
                response.body().getCode();
            }

            @Override
            public void onFailure(Call<ApiSetMac> call, Throwable t) {
            }
        });
    }

    /**
     * The listener returns false for every key, so each event continues to the view's default
     * handling and to onKeyDown.
     */
    public  void  getEdittext_sign_out(View view){
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
              return false;
            }
        });
    }

}
