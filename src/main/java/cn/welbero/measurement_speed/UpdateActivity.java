/*
 * Runs a firmware update over Bluetooth LE: it connects to the device whose address is saved under
 * "mac", picks a write and a notify characteristic, and streams a firmware file to it with YModem.
 * onCreate calls initBle, which sets up the d.e.a.a_2.k() instance and calls connectToDevice, and
 * then calls initYModem to build the sender. Bytes the YModem object produces go out through
 * writeBytes, and notifications from the device go back into yModem.onReceiveData, so the two
 * callbacks are the send and receive halves of one transfer. The flags openUpdate, openSend and
 * sendFinish, plus the two-byte data buffer, track where the code is in that exchange.
 */
package cn.welbero.measurement_speed;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.platform.ActivityHelper;
import app.map.ui.StatusBarHelper;

import cn.welbero.measurement_speed.util.YModem.YModem;
import cn.welbero.measurement_speed.util.YModem.YModemListener;

import d.e.a.c.e_2;
import d.e.a.c.h_2;
import d.e.a.d.b_2;
import d.e.a.e.a_2;

import java.util.List;
import java.util.UUID;

public class UpdateActivity extends AppCompatActivity {
    public Context context = this;
    public Activity activity = this;

    public ConstraintLayout button_exit;

    public b_2 bleDevice;
    public BluetoothGatt gatt;

    public UUID service_uuid;
    public UUID write_uuid;
    public UUID notify_uuid;

    public SharedPreferences prefs;

    public YModem yModem;

    /**
     * Holds an ACK and the CRC request that follows it, so the two can be handed to YModem
     * together as one two-byte packet. Index 0 is set when an ACK arrives and index 1 when the
     * following 'C' arrives. Neither index is ever cleared, so the ACK stored during the first
     * handshake is still there when the end-of-transfer handshake begins.
     */
    public byte[] data = {0, 0};

    /**
     * Rebuilt from the text view's current contents before each append, so every log call adds a
     * line under the earlier ones instead of replacing the log.
     */
    public String logString;
    public TextView logTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluetooth_update);

        ActivityHelper ah = new ActivityHelper(context,activity);

        StatusBarHelper sbh = new StatusBarHelper(activity);
        sbh.setLightStatusBar();

        button_exit = (ConstraintLayout) this.findViewById(R.id.update_top_button_exit);
        button_exit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stops any transfer in progress, then calls c() on the same instance used for the
                // connection before the activity finishes.
                if (yModem != null) yModem.stop();
                d.e.a.a_2.k().c();
                finish();
            }
        });

        logTextView=(TextView)this.findViewById(R.id.update_top_logText);

        prefs = getSharedPreferences("measurement", MODE_PRIVATE);

        initBle();
        initYModem();
    }

    /**
     * onCreate calls this after initBle, so yModem is assigned only after the connection has been
     * requested, and the notification handler in connectToDevice uses it. The listener writes each
     * chunk to the device and logs progress and outcome.
     */
    public final void initYModem() {
        yModem = new YModem.Builder().with(this).filePath("file:///storage/emulated/0/Android/data/cn.welbero.measurement/files/Download/firmware.sou").fileName("firmware.sou").checkMd5("").callback(new YModemListener() {
            @Override
            public void onDataReady(byte[] data) {
                writeBytes(data);
                // A one-byte EOT chunk marks the end of the file, and sendFinish arms the
                // notification handler to merge the ACK and 'C' that answer it. The false check
                // sets the flag only once, until the handler clears it.
                if(data.length==1){
                    if(data[0] == YModem.EOT && sendFinish == false){
                        sendFinish = true;
                    }
                }
            }

            @Override
            public void onProgress(int current, int total) {
                runOnUiThread(new Runnable() { // RUNS ON MAIN THREAD
                    @Override
                    public void run() {
                        // For example, with total 100, a call with current 40 appends the line
                        // progress,current:40,total:100 beneath the entries already shown.
                        logString = logTextView.getText().toString();
                        //逐条显示
                        logString += "progress," + "current:" + current + ",total:" + total + "\n";
                        logTextView.setText(logString);
                    }
                });

            }

            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() { // RUNS ON MAIN THREAD
                    @Override
                    public void run() {
                        logString = logTextView.getText().toString();
                        //逐条显示
                        logString += "success:ok\n";
                        logTextView.setText(logString);
                    }
                });
            }

            @Override
            public void onFailed(String reason) {
                runOnUiThread(new Runnable() { // RUNS ON MAIN THREAD
                    @Override
                    public void run() {
                        logString = logTextView.getText().toString();
                        //逐条显示
                        logString += "failed:" + reason + "\n";
                        logTextView.setText(logString);
                    }
                });
            }
        }).build();
    }

    /**
     * openUpdate is true from connectToDevice until the first notification. openSend is true from
     * yModem.start until the first merged ACK and 'C'. sendFinish is true from the first EOT chunk
     * until the final merged ACK and 'C'.
     */
    public boolean openUpdate = false;
    public boolean openSend = false;
    public boolean sendFinish = false;

    /**
     * openUpdate is set before the connection request, so the first notification after subscribing
     * triggers the start command rather than reaching YModem. The MAC address is read from the
     * "measurement" preferences written elsewhere.
     */
    public final void connectToDevice(){
        openUpdate = true;
        String mac = prefs.getString("mac", "");
        d.e.a.a_2.k().b(mac, new d.e.a.c.b_2() {
            @Override
            public void d() {
            }

            @Override
            public void a(b_2 device, a_2 exception) {
            }

            @Override
            public void b(b_2 device, BluetoothGatt gatt, int status) {
                runOnUiThread(new Runnable() { // RUNS ON MAIN THREAD
                    @Override
                    public void run() {
                        logString = logTextView.getText().toString();
                        //逐条显示
                        logString += "ble_status:"+status+"\n";
                        logTextView.setText(logString);
                    }
                });
                // bleDevice is stored here because writeBytes reads it, and gatt supplies the
                // services scanned below.
                bleDevice=device;
                UpdateActivity.this.gatt = d.e.a.a_2.k().h(device);
                List<BluetoothGattService> services = UpdateActivity.this.gatt.getServices();
                // The scan keeps the last match it sees. service_uuid ends up as the UUID of the
                // service holding the matched characteristics.
                for (BluetoothGattService service : services
                ) {
                    for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()
                    ) {
                        // Properties are compared for equality, not tested bit by bit. A
                        // characteristic reporting exactly 0x0C (write 0x08 | write without
                        // response 0x04) becomes the write target, and one reporting exactly 0x10
                        // becomes the notify target. One reporting 0x1C matches neither.
                        int characteristic_properties = characteristic.getProperties();
                        // write | write without response
                        if(characteristic_properties==(BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)){
                            service_uuid = service.getUuid();
                            UpdateActivity.this.write_uuid=characteristic.getUuid();
                        }

                        // notify
                        if(characteristic_properties==BluetoothGattCharacteristic.PROPERTY_NOTIFY){
                            service_uuid = service.getUuid();
                            UpdateActivity.this.notify_uuid=characteristic.getUuid();
                        }
                    }
                }

                // service_uuid and notify_uuid must have been set by the scan, since both are
                // converted to strings here. The handler passed in receives each notification's
                // bytes.
                d.e.a.a_2.k().u(device, service_uuid.toString(), notify_uuid.toString(),
                        new e_2() {
                            @Override
                            public void e(byte[] data) {
                                String notify_receive = new String(data);
                                // A notification equal to this exact text stops the sender, calls
                                // c() on the instance and logs success. Handling then continues
                                // into the branches below with the same bytes.
                                if(notify_receive.equals("*#u,1#*")){
                                    yModem.stop();
                                    d.e.a.a_2.k().c();

                                    runOnUiThread(new Runnable() { // RUNS ON MAIN THREAD
                                        @Override
                                        public void run() {
                                            logString = logTextView.getText().toString();
                                            //逐条显示
                                            logString += "success:ok\n";
                                            logTextView.setText(logString);
                                        }
                                    });
                                }

                                // The first notification after subscribing, whatever its content,
                                // sends the start command and starts YModem instead of being
                                // passed to it. openSend then arms the ACK and 'C' merge for the
                                // first handshake.
                                if(openUpdate){
                                    openUpdate = false;
                                    writeBytes("*#u#*".getBytes());
                                    yModem.start();
                                    openSend = true;
                                }
                                else{
                                    // an ACK (0x06) followed by a separate 'C' (0x43) is handed to YModem as one packet
                                    if(data[0]== YModem.ACK && openSend){
                                        UpdateActivity.this.data[0]=YModem.ACK;
                                    }
                                    // Trace: after the start command, the device sends {0x06}.
                                    // This sets the buffer to {0x06, 0}, and the single byte is
                                    // still passed on alone. A later {0x43} finds the stored ACK,
                                    // so the buffer becomes {0x06, 0x43}, and that array is passed
                                    // to YModem instead of the notification.
                                    if(data[0]== YModem.CRC_REQUEST && UpdateActivity.this.data[0]== YModem.ACK && openSend){
                                        openSend = false;
                                        UpdateActivity.this.data[1]= YModem.CRC_REQUEST;
                                        data = UpdateActivity.this.data;
                                    }


                                    // The same merge is repeated for the reply to the final EOT,
                                    // gated by sendFinish instead of openSend. Clearing sendFinish
                                    // lets only one merged packet through.
                                    if(data[0]== YModem.ACK && sendFinish){
                                        UpdateActivity.this.data[0]=YModem.ACK;
                                    }
                                    if(data[0]== YModem.CRC_REQUEST && UpdateActivity.this.data[0]== YModem.ACK && sendFinish){
                                        UpdateActivity.this.data[1]= YModem.CRC_REQUEST;
                                        data = UpdateActivity.this.data;
                                        sendFinish = false;
                                    }

                                    // Every notification except the first reaches YModem here,
                                    // merged or not.
                                    yModem.onReceiveData(data);
                                }
                            }

                            @Override
                            public void g() {
                            }

                            @Override
                            public void f(a_2 exception) {
                            }
                        });
            }

            @Override
            public void c(boolean isActiveDisconnect, b_2 device, BluetoothGatt gatt, int status) {
                // Only status 8 is logged; disconnects with any other status produce no output.
                if(status==8){
                    runOnUiThread(new Runnable() { // RUNS ON MAIN THREAD
                        @Override
                        public void run() {
                            logString = logTextView.getText().toString();
                            //逐条显示
                            logString += "ble status=8 quit\n";
                            logTextView.setText(logString);
                        }
                    });
                }
            }
        });
    }

    /**
     * r is given the application before the k() instance is configured, and connectToDevice runs
     * last so the connection uses these settings. When s() returns false, d() is called before
     * connecting.
     */
    public final void initBle() {
        d.e.a.a_2.k().r(getApplication());
        d.e.a.a_2 manager = d.e.a.a_2.k();
        manager.e(true);
        manager.y(1, 500L);
        manager.z(20);
        manager.w(10000L);
        manager.x(5000);

        if (!d.e.a.a_2.k().s()) {
            d.e.a.a_2.k().d();
        }

        connectToDevice();
    }

    /**
     * Needs bleDevice, service_uuid and write_uuid, which are set in the connection callback;
     * before that, the toString calls fail on null. The progress and error callbacks are empty, so
     * write failures are not reported.
     */
    public final void writeBytes(byte[] data) {
        d.e.a.a_2.k().A(bleDevice, service_uuid.toString(), write_uuid.toString(),
                data, new h_2() {
                    @Override
                    public void f(int current, int total, byte[] justWrite) {
                    }

                    @Override
                    public void e(a_2 exception) {
                    }
                });
    }
}
