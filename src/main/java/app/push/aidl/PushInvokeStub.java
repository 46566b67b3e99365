/*
 * Server-side base for IPushInvoke: a subclass supplies registerCallback, and onTransact turns
 * incoming code-2 transactions into that call. asInterface returns the local object when the
 * binder lives in the same process, and otherwise wraps it in PushInvokeProxy. The descriptor
 * string must match on both sides.
 */
package app.push.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class PushInvokeStub extends Binder implements IPushInvoke {

  public PushInvokeStub() {
    // Lets asInterface find this object in its own process.
    attachInterface(this, "cn.asus.push.IAIDLInvoke");
  }

  @Override
  public IBinder asBinder() {
    return this;
  }

  /**
   * Reads what PushInvokeProxy writes for code 2 and calls registerCallback with a proxy to the
   * caller's callback binder.
   */
  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    // Answers the standard descriptor query with the same token the proxy writes.
    if (code == INTERFACE_TRANSACTION) {
      reply.writeString("cn.asus.push.IAIDLInvoke");
      return true;
    }
    // Any other code goes to Binder's default handling.
    if (code != 2) {
      return super.onTransact(code, data, reply, flags);
    }
    data.enforceInterface("cn.asus.push.IAIDLInvoke");
    // The 1 or 0 flag decides whether a message is unparceled or null is passed.
    PushMessage message = data.readInt() != 0 ? (PushMessage) PushMessage.CREATOR.createFromParcel(data) : null;
    IBinder callback = data.readStrongBinder();
    registerCallback(message, callback != null ? new PushCallbackProxy(callback) : null);
    return true;
  }

  /**
   * Reads PushInvokeProxy.sDefaultImpl, so assigning that field is how a fallback is installed.
   */
  public static IPushInvoke getDefaultImpl() {
    return PushInvokeProxy.sDefaultImpl;
  }

  public static IPushInvoke asInterface(IBinder binder) {
    if (binder == null) {
      return null;
    }

    IInterface iinterface = binder.queryLocalInterface("cn.asus.push.IAIDLInvoke");
    if ((iinterface != null) && (iinterface instanceof IPushInvoke)) {
      return (IPushInvoke) iinterface;
    }
    return new PushInvokeProxy(binder);
  }
}
