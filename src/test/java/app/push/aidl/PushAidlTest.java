/*
 * Sends a registration through PushInvokeProxy into a PushInvokeStub, then checks that the stub's
 * reply reaches a plain Binder through PushCallbackProxy. Both directions of the call therefore
 * pass through parcels.
 */
package app.push.aidl;

import static org.junit.Assert.assertEquals;

import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushAidlTest {

    @Test
    public void serviceCallsTheRegisteredCallbackBackThroughBinder() throws Exception {
        // The push service answers each registration through the caller's callback.
        PushInvokeStub service = new PushInvokeStub() {
            @Override
            public void registerCallback(PushMessage message, IPushCallback callback) {
                Bundle data = new Bundle();
                // The reply carries the topic back under "registered", which lets the assertion
                // tell that the reply came from this call.
                data.putString("registered", message.data.getString("topic"));
                callback.call(new PushMessage(data));
            }
        };
        final List<String> received = new ArrayList<>();
        Binder callback = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // enforceInterface checks the descriptor written by PushCallbackProxy, so a parcel
                // from another interface fails here.
                data.enforceInterface(PushCallbackProxy.DESCRIPTOR);
                // A nonzero int marks that a PushMessage follows in the parcel; zero stands for a
                // null message, which is recorded as null.
                received.add(data.readInt() != 0 ? new PushMessage(data).data.getString("registered") : null);
                return true;
            }
        };
        Bundle topic = new Bundle();
        topic.putString("topic", "weather");
        // As a client in another process does: every call is written to a parcel and read back.
        new PushInvokeProxy(service).registerCallback(new PushMessage(topic), new PushCallbackProxy(callback));
        // Exactly one reply carrying the sent topic shows that the call made one round trip.
        assertEquals(List.of("weather"), received);
    }
}
