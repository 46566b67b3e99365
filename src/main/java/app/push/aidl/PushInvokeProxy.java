/*
 * Client-side IPushInvoke that turns registerCallback into a one-way Binder transaction with code
 * 2, which PushInvokeStub.onTransact reads back in the same order.
 */
package app.push.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class PushInvokeProxy implements IPushInvoke {

  public IBinder mRemote;
  public static IPushInvoke sDefaultImpl;

  public PushInvokeProxy(IBinder remote) {
    mRemote = remote;
  }

  @Override
  public final IBinder asBinder() {
    return mRemote;
  }

  @Override
  public final void registerCallback(PushMessage message, IPushCallback callback) throws RemoteException {
    Parcel _parcel = Parcel.obtain();
    try {
      _parcel.writeInterfaceToken("cn.asus.push.IAIDLInvoke");
      // The leading 1 or 0 tells the receiver whether a message follows before the callback
      // binder.
      if (message != null) {
        _parcel.writeInt(1);
        message.writeToParcel(_parcel, 0);
      } else {
        _parcel.writeInt(0);
      }
      _parcel.writeStrongBinder((callback != null) ? callback.asBinder() : null);
      // One-way with no reply Parcel, so this returns without waiting; a false result hands the
      // call to the default implementation, which comes from this class's sDefaultImpl.
      boolean status = mRemote.transact(2, _parcel, null, IBinder.FLAG_ONEWAY);
      if (!status && PushInvokeStub.getDefaultImpl() != null) {
        PushInvokeStub.getDefaultImpl().registerCallback(message, callback);
      }
    } finally {
      _parcel.recycle();
    }
  }
}
