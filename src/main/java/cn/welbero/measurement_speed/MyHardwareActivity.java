/*
 * Shows the user's measurement units fetched from a web API, scans over Bluetooth LE for new units
 * to register, and sends a one-shot text command to the unit saved in preferences.
 * loadHardwareList fills hardwareList and macList, and the scan callback reads macList so that it
 * skips addresses it already knows. Picking a row stores that unit's MAC under "mac", but only
 * after the server accepts the choice. A command run goes through connectDevice,
 * onConnectionStateChange, discoverServices, onServicesDiscovered (which records the service,
 * write and notify UUIDs), requestMtu, onMtuChanged and then enableNotifications. After that,
 * notifications drive writes of the armed command until the unit echoes it back, which clears the
 * flag, hides loadingLayout and disconnects.
 */
package cn.welbero.measurement_speed;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.MeasureApi;
import app.platform.ActivityHelper;
import app.map.ui.DialogHelper;
import app.map.ui.StatusBarHelper;

import cn.welbero.measurement_speed.adapter.MyHardwareAdapter;
import cn.welbero.measurement_speed.util.ApiGetUserHardwareList;
import cn.welbero.measurement_speed.util.ApiSetUserHardware;
import cn.welbero.measurement_speed.util.ApiSetUserHardwareSelect;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MyHardwareActivity extends AppCompatActivity implements View.OnClickListener {
    public ConstraintLayout exitLayout;
    public ConstraintLayout loadingLayout;
    public LinearLayout scanLayout;
    public RecyclerView recyclerView;

    /**
     * Starts as the activity, but connectDevice replaces it with the application context, so later
     * toasts that use this field run on that context.
     */
    public Context context = this;//context值为对应Activity的全局变量
    public BluetoothAdapter bluetoothAdapter;
    public BluetoothDevice device;
    public BluetoothGatt bluetoothGatt;

    /**
     * Milliseconds after which scanLeDevices stops the LE scan and reports statusMessage.
     */
    public int scanTimeout = 2000; //2s
    /**
     * Request code sent with the system prompt that asks to turn Bluetooth on.
     */
    public int enableRequestCode = 1;
    /** Failed connection attempts in a row to the chosen unit. */
    public int reconnectCount = 0;

    /**
     * Created during field initialisation on the main thread, so the delayed scan stop and its
     * dialog run on the UI thread.
     */
    public Handler handler = new Handler();

    /**
     * The "measurement" preferences hold "api_token", read once in onCreate, and "mac", written by
     * selectHardware and read on each command run.
     */
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;
    public String apiToken;

    public String baseUrl = "https://api.example";
    public MeasureApi apiService;

    /**
     * Kept in the same order as the adapter rows, so a row position indexes straight into it in
     * getItem.
     */
    public List<ApiGetUserHardwareList.DataBean> hardwareList = new ArrayList<>();
    /**
     * Holds the server's MACs plus any found during the current scan, so a unit seen several times
     * in one scan is registered only once.
     */
    public List<String> macList = new ArrayList<>();
    /**
     * Reset when a scan starts, replaced when a new unit is found, and shown in the dialog when
     * the scan ends.
     */
    public String statusMessage = "没有搜索到新硬件";

    public Activity activity = this;

    /**
     * requestBluetoothPermissions requests the whole array at once with code 100, and
     * onRequestPermissionsResult checks for that code.
     */
    public String[] permissions = new String[]{
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Armed by the row buttons on the UI thread and read or cleared in onCharacteristicChanged on
     * the Bluetooth callback thread.
     */
    public boolean rtkEnabled = false;
    public boolean stdEnabled = false;

    // 已发现的 GATT 服务及写、通知特征的 UUID
    public String serviceUuid = "";
    /**
     * Stay empty until onServicesDiscovered finds matching characteristics; enableNotifications
     * refuses to run while serviceUuid or notifyUuid is empty.
     */
    public String writeUuid = "";
    public String notifyUuid = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_hardware);

        new ActivityHelper(context, activity);

        StatusBarHelper statusBarHelper = new StatusBarHelper(this);
        statusBarHelper.setLightStatusBar();

        // Preferences and the token are read before any API call, because every request passes
        // apiToken as-is, including "" when nothing is stored.
        preferences = getSharedPreferences("measurement", Context.MODE_PRIVATE);
        editor = preferences.edit();

        apiToken = preferences.getString("api_token","");

        // The Gson converter turns each JSON reply into the matching Api* response class.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        apiService = retrofit.create(MeasureApi.class);

        // 退出
        exitLayout = findViewById(R.id.layout_exit);
        exitLayout.setOnClickListener(this);

        loadingLayout = findViewById(R.id.loading_layout);

        scanLayout = findViewById(R.id.layout_scan);
        scanLayout.setOnClickListener(this);

        recyclerView = findViewById(R.id.recyclerview_my_hardware);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Runs after the views are bound, because its callback touches loadingLayout and
        // recyclerView.
        loadHardwareList();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_exit:

                // Closes any open GATT link before leaving, so the unit is not left connected.
                disconnect();

                this.finish();

                break;
            case R.id.layout_scan:
                // Stays unclickable until showMessage or a refused permission turns it back on, so
                // a second tap cannot start an overlapping scan.
                scanLayout.setClickable(false);

                // With a permission missing, the scan waits for the user's answer
                // (onRequestPermissionsResult).
                if (requestBluetoothPermissions()) {
                    startBluetoothScan();
                }

                break;
        }
    }

    /**
     * Replaces both lists with the server's list and builds a new adapter each time, so the reload
     * after a scan also shows units that were just registered.
     */
    public void loadHardwareList () {
        apiService.fetchUserHardwareList(apiToken).enqueue(new Callback<ApiGetUserHardwareList>() {
            @Override
            public void onResponse(Call<ApiGetUserHardwareList> call, Response<ApiGetUserHardwareList> response) {
                // A non-2xx reply has no body. Only code 1 refreshes the list; any other code
                // leaves the loading overlay visible.
                int code = response.body() == null ? 0 : response.body().getCode();

                if (1 == code) {
                    loadingLayout.setVisibility(View.GONE);
                    // Clearing macList also drops addresses found by earlier scans; for example, a
                    // reply with two units leaves exactly two MACs, both from the server.
                    hardwareList.clear();
                    macList.clear();

                    for (int i = 0; i < response.body().getData().size(); i++) {
                        hardwareList.add(response.body().getData().get(i));
                        macList.add(response.body().getData().get(i).getMac());
                    }

                    MyHardwareAdapter adapter = new MyHardwareAdapter (MyHardwareActivity.this, hardwareList);
                    recyclerView.setAdapter(adapter);

                    // onEdit and onDelete both ignore position and connect to the MAC stored by
                    // selectHardware; with none chosen yet they ask for one. What differs is the
                    // flag: onEdit arms the std command and onDelete arms the rtk command. The
                    // command is only sent once notifications start arriving.
                    adapter.setListener(new MyHardwareAdapter.HardwareActionListener() {
                        @Override
                        public void onEdit(int position) {
                            loadingLayout.setVisibility(View.VISIBLE);

                            String mac = preferences.getString("mac","");
                            if (!isUnitChosen(mac)) {
                                return;
                            }

                            connectDevice(mac);

                            stdEnabled = true;
                        }

                        @Override
                        public void onDelete(int position) {
                            loadingLayout.setVisibility(View.VISIBLE);

                            String mac = preferences.getString("mac","");
                            if (!isUnitChosen(mac)) {
                                return;
                            }

                            connectDevice(mac);

                            rtkEnabled = true;
                        }

                        @Override
                        public void getItem(int position) {
                            // The tapped row's MAC becomes the command target only once the server
                            // replies with code 1 in selectHardware.
                            selectHardware(hardwareList.get(position).getId(), hardwareList.get(position).getMac());
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<ApiGetUserHardwareList> call, Throwable t) {
                // A network failure hides the overlay and shows a toast, whereas a reply with any
                // code other than 1 leaves the overlay visible.
                loadingLayout.setVisibility(View.GONE);
                Toast.makeText(context, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public final void startBluetoothScan() {
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();

        // The enable prompt is started without waiting for its result; the overlay and scan set-up
        // continue right after it.
        if (null == bluetoothAdapter || !bluetoothAdapter.isEnabled()) {
            Intent enableBluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBluetoothIntent, enableRequestCode);
        }

        loadingLayout.setVisibility(View.VISIBLE);

        scanCallback = new BluetoothAdapter.LeScanCallback(){
            @Override
            public void onLeScan(BluetoothDevice ble, int rssi, byte[] scanRecord) {
                // Concatenating with "" turns a null name into the text "null", which the next
                // check uses to skip unnamed devices.
                String bleName = "" + ble.getName();

                if (!bleName.equals("null")) {
                    // Only advertisers with this exact name count as units. For example, a
                    // matching device whose address is not in macList is appended there,
                    // registered through saveHardware, and changes the end-of-scan message.
                    if (bleName.equals("WH-BLE 103")) {
                        String mac = ble.getAddress();
                        String alias = ble.getName();

                        int macState = 1;

                        // macState stays 1 only when no stored MAC equals this address; one match
                        // sets it to 0 and the device is ignored.
                        for (int j = 0; j < macList.size(); j++) {
                            if (macList.get(j).equals(mac)) {
                                macState = 0;
                            }
                        }

                        if (1 == macState) {
                            macList.add(mac);
                            saveHardware(mac, alias);

                            statusMessage = "搜索到新硬件";
                        }
                    }
                }
            }
        };

        scanLeDevices(true);
    }

    public BluetoothAdapter.LeScanCallback scanCallback;

    public final void scanLeDevices(final boolean enable) {
        if (enable) {
            long tmpBegin = System.currentTimeMillis();

            // The stop is posted before the scan starts, so it fires scanTimeout ms (2000) later
            // even if nothing is found.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bluetoothAdapter.stopLeScan(scanCallback);
                    showMessage(statusMessage);
                }
            }, scanTimeout);
            // Reset before startLeScan so that any unit found during this scan can replace the
            // message before the delayed stop reads it.
            statusMessage = "没有搜索到新硬件";
            bluetoothAdapter.startLeScan(scanCallback);
        } else {
            // Stopping on request uses the same callback object that started the scan; this branch
            // posts no message.
            bluetoothAdapter.stopLeScan(scanCallback);
        }
    }

    /**
     * Ends a scan from the UI side: it hides the overlay, frees the scan button and shows the
     * result in a dialog with only cancel and confirm.
     */
    public void showMessage(String message) {
        loadingLayout.setVisibility(View.GONE);

        scanLayout.setClickable(true);

        DialogHelper messageDialog = new DialogHelper(this);
        View dialogView = messageDialog.showDialog(R.layout.popup_dialog_confirm, R.style.bottom_dialog_animation, Gravity.CENTER, R.style.BottomDialog, false);
        TextView messageText = dialogView.findViewById(R.id.text_dialog_message);
        messageText.setText(message);

        TextView delete = dialogView.findViewById(R.id.text_dialog_delete);
        // The dialog layout's delete button and its divider are hidden, so only cancel and confirm
        // remain.
        delete.setVisibility(View.GONE);
        View line = dialogView.findViewById(R.id.dialog_line);
        line.setVisibility(View.GONE);

        TextView confirm = dialogView.findViewById(R.id.text_dialog_confirm);

        ConstraintLayout cancel = dialogView.findViewById(R.id.layout_dialog_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                messageDialog.dismiss();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                messageDialog.dismiss();

                // Confirm reloads the server list so that units registered during the scan appear
                // as rows.
                loadHardwareList();
            }
        });
    }

    /** Asks for the missing permissions once and answers whether all of them are granted. */
    public boolean requestBluetoothPermissions(){
        for (String permission:permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {

                // Requests the full array at the first missing permission and returns false, so
                // the caller does not scan until the user answers.
                ActivityCompat.requestPermissions(this, permissions, 100);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            // Starts false when no results come back, as when the request is interrupted; each
            // result is then AND-ed in. For example, {GRANTED, DENIED} gives false.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            // Without every permission the scan stays off and the button is given back.
            if (granted) {
                startBluetoothScan();
            } else {
                scanLayout.setClickable(true);
            }
        }
    }

    /** The row buttons need a chosen unit; without one the overlay goes and the user is asked for one. */
    private boolean isUnitChosen(String mac) {
        // checkBluetoothAddress accepts only the "XX:XX:XX:XX:XX:XX" form with uppercase hex, so
        // the empty default fails here.
        if (BluetoothAdapter.checkBluetoothAddress(mac)) {
            return true;
        }
        loadingLayout.setVisibility(View.GONE);
        Toast.makeText(this, "请先选择硬件", Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Opens a GATT link with autoConnect false and returns true as soon as connectGatt is called;
     * the outcome arrives later through the callback below.
     */
    public final Boolean connectDevice(final String address) {
        context = this.getApplicationContext();
        if (null == bluetoothAdapter) {
            final BluetoothManager bluetoothManager =
                    (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            // The adapter is fetched here when no scan has set it in this activity yet.
            bluetoothAdapter = bluetoothManager.getAdapter();
        }
        // getRemoteDevice expects a valid MAC. The row buttons check the stored one, which is ""
        // until a hardware has been selected.
        device = bluetoothAdapter.getRemoteDevice(address);
        bluetoothGatt = device.connectGatt(context,false,new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                super.onConnectionStateChange(gatt, status, newState);
                // On a non-success status, the handle is closed and the same stored MAC is
                // dialed again, up to three times; then the overlay goes and the user is told.
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    String error = "Cannot connect device with error status: " + status;
                    gatt.close();
                    if (++reconnectCount > 3) {
                        reconnectCount = 0;
                        runOnUiThread(() -> {
                            loadingLayout.setVisibility(View.GONE);
                            Toast.makeText(context, "连接失败", Toast.LENGTH_SHORT).show();
                        });
                        return;
                    }
                    String mac = preferences.getString("mac","");
                    // The redial reads "mac" again rather than reusing address, and it builds a
                    // new callback and replaces bluetoothGatt.
                    connectDevice(mac);

                    return;
                }
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // A successful link clears the failure streak, so a later run starts counting
                    // retries from zero.
                    reconnectCount = 0;

                    gatt.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {


                    // The handle is closed and the field cleared, so enableNotifications and
                    // writeCharacteristicValue report no connection and disconnect does nothing.
                    gatt.close();
                    bluetoothGatt = null;
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                super.onServicesDiscovered(gatt, status);
                if (status == BluetoothGatt.GATT_SUCCESS) {

                    // The two generic services are skipped, and only the one fixed service UUID
                    // has its characteristics searched.
                    for (BluetoothGattService gattService : bluetoothGatt.getServices()) {
                        String uuid = gattService.getUuid().toString();
                        if (uuid.equals("00001800-0000-1000-8000-00805f9b34fb") || uuid.equals("00001801-0000-1000-8000-00805f9b34fb")) {
                            continue;
                        }
                        if (uuid.equals("0003cdd0-0000-1000-8000-00805f9b0131")) {
                            serviceUuid = gattService.getUuid().toString();
                            List<BluetoothGattCharacteristic> characteristicList = gattService.getCharacteristics();
                            for (BluetoothGattCharacteristic gattCharacteristic : characteristicList) {

                                int charaProp = gattCharacteristic.getProperties();

                                // 写特征：同时具有 WRITE 与 WRITE_NO_RESPONSE 属性
                                if (charaProp == (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) {
                                    writeUuid = gattCharacteristic.getUuid().toString();
                                }
                                if (charaProp == BluetoothGattCharacteristic.PROPERTY_NOTIFY) {
                                    notifyUuid = gattCharacteristic.getUuid().toString();
                                }
                            }
                        }
                    }
                }
                // 请求更大的 mtu，设置成功后开启通知
                gatt.requestMtu(512);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicRead(gatt, characteristic, status);
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    String data = characteristic.getStringValue(0);
                    byte[] value = characteristic.getValue();

                    for (int i = 0; i < value.length; i++) {
                    }
                }
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                              int status) {
                super.onCharacteristicWrite(gatt, characteristic, status);
                String data = characteristic.getStringValue(0);
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                String data = characteristic.getStringValue(0);

                if (true == rtkEnabled) {
                    String s = characteristic.getStringValue(0);
                    String pattern = "(\\*#l,rtk#\\*)";

                    Matcher m = Pattern.compile(pattern).matcher(s);
                    if (m.find( ))
                    {
                        // The pattern has one capturing group, so groupCount is 1 here and
                        // group(1) is the matched literal text.
                        if (m.groupCount() == 1)
                        {
                            if (m.group(1).equals("*#l,rtk#*")) {
                                rtkEnabled = false;

                                runOnUiThread(() -> loadingLayout.setVisibility(View.GONE));

                                disconnect();
                            }
                        }
                    }

                    // Runs on each notification that arrives while the flag was set on entry,
                    // including the one that carried the echo.
                    Boolean isCommandSend = writeCharacteristicValue("*#l,rtk#*");
                }

                // Checked separately from rtk, so if both flags are armed, one notification can
                // write both commands.
                if (true == stdEnabled) {
                    String s = characteristic.getStringValue(0);
                    String pattern = "(\\*#l,std#\\*)";

                    Matcher m = Pattern.compile(pattern).matcher(s);
                    if (m.find( ))
                    {
                        if (m.groupCount() == 1)
                        {
                            if (m.group(1).equals("*#l,std#*")) {
                                stdEnabled = false;

                                runOnUiThread(() -> loadingLayout.setVisibility(View.GONE));

                                disconnect();
                            }
                        }
                    }

                    Boolean isCommandSend = writeCharacteristicValue("*#l,std#*");
                }
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                // Only logs the outcome of the notification descriptor write; no step waits on it.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    System.out.println("onDescriptorWrite GATT_SUCCESS------------------->SUCCESS");
                } else if (status == BluetoothGatt.GATT_FAILURE) {
                    System.out.println("onDescriptorWrite GATT_FAIL------------------->FAIL");
                }
            }

            @Override
            public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                System.out.println("onMtuChanged-------------------->size:" + mtu);
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    System.out.println("onMtuChanged-------------------->设置成功");

                    // Turning on notifications here, after the MTU change succeeds, is what lets
                    // notifications arrive and the armed command be sent.
                    Boolean isNotify = enableNotifications(true);
                }
            }
        });
        return true;

    }

    public void saveHardware(String mac, String alias) {
        // Registers a unit found by the scan; the list on screen changes only when
        // loadHardwareList runs again, for example from confirm in showMessage.
        apiService.submitUserHardware(apiToken, mac,alias).enqueue(new Callback<ApiSetUserHardware>() {
            @Override
            public void onResponse(Call<ApiSetUserHardware> call, Response<ApiSetUserHardware> response) {
                int code = response.body() == null ? 0 : response.body().getCode();
            }

            @Override
            public void onFailure(Call<ApiSetUserHardware> call, Throwable t) {
            }
        });
    }

    public void selectHardware(String hardwareId, String mac) {
        apiService.selectUserHardware(apiToken, hardwareId).enqueue(new Callback<ApiSetUserHardwareSelect>() {
            @Override
            public void onResponse(Call<ApiSetUserHardwareSelect> call, Response<ApiSetUserHardwareSelect> response) {
                int code = response.body() == null ? 0 : response.body().getCode();

                if (1 == code) {
                    // commit writes the value synchronously, so the next edit or delete tap reads
                    // the new MAC.
                    editor.putString("mac", mac);
                    editor.commit();
                }
            }

            @Override
            public void onFailure(Call<ApiSetUserHardwareSelect> call, Throwable t) {

            }
        });
    }

    public final Boolean enableNotifications(boolean enable) {
        // Both guards can fire from the GATT callback thread, so the toasts are posted to the UI
        // thread.
        if (null == bluetoothAdapter || null == bluetoothGatt) {
            runOnUiThread(() -> Toast.makeText(this, "请先开始服务", Toast.LENGTH_LONG).show());
            return false;
        }
        if (serviceUuid.equals("") || notifyUuid.equals("")) {
            runOnUiThread(() -> Toast.makeText(this, "请等一下，正在搜索服务", Toast.LENGTH_LONG).show());
            return false;
        }
        // Uses the UUIDs recorded by onServicesDiscovered; the service lookup depends on
        // serviceUuid naming a service that this link offers.
        BluetoothGattCharacteristic gattCharacteristic = bluetoothGatt.getService(UUID.fromString(serviceUuid)).getCharacteristic(UUID.fromString(notifyUuid));
        // The standard client characteristic configuration descriptor; when it is absent, only the
        // local subscription below is changed.
        if (gattCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")) != null) {

            if (enable) {
                BluetoothGattDescriptor descriptor = gattCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                bluetoothGatt.writeDescriptor(descriptor);
            } else {
                BluetoothGattDescriptor descriptor = gattCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                bluetoothGatt.writeDescriptor(descriptor);
            }
        }
        // The local subscription is updated after the descriptor write is queued, and in either
        // case the method returns true without waiting for onDescriptorWrite.
        bluetoothGatt.setCharacteristicNotification(gattCharacteristic, enable);
        return true;
    }

    /**
     * Only asks the link to drop; the handle is closed and cleared later, when
     * onConnectionStateChange reports STATE_DISCONNECTED.
     */
    public final void disconnect() {
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
        }
    }

    /**
     * Writes the text to the characteristic found at discovery and returns true once the write is
     * queued; onCharacteristicWrite reports the result later.
     */
    public final Boolean writeCharacteristicValue(String value) {
        if (null == bluetoothGatt) {
            runOnUiThread(() -> Toast.makeText(this, "请先开始服务", Toast.LENGTH_LONG).show());
            return false;
        }
        BluetoothGattCharacteristic gattCharacteristic = bluetoothGatt.getService(UUID.fromString(serviceUuid)).getCharacteristic(UUID.fromString(writeUuid));
        gattCharacteristic.setValue(value);
        bluetoothGatt.writeCharacteristic(gattCharacteristic);

        return true;
    }
}
