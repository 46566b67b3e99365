/*
 * Binder interface for registering an IPushCallback together with a PushMessage.
 */
package app.push.aidl;

import android.os.IInterface;
import android.os.RemoteException;

public interface IPushInvoke extends IInterface {

  void registerCallback(PushMessage message, IPushCallback callback) throws RemoteException;
}
