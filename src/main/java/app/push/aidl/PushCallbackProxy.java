package app.push.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Wraps a remote binder as an IPushCallback; asBinder returns it unchanged.
 */
public final class PushCallbackProxy implements IPushCallback {

  /**
   * The interface token of call; the callback's receiving Binder checks it.
   */
  public static final String DESCRIPTOR = "app.push.aidl.IPushCallback";

  /**
   * Held as a fallback implementation; nothing here reads it.
   */
  public static IPushCallback sDefaultImpl;
  public IBinder mRemote;

  public PushCallbackProxy(IBinder remote) {
    mRemote = remote;
  }

  @Override
  public final IBinder asBinder() {
    return mRemote;
  }

  /**
   * One-way call to the remote callback, written the way PushInvokeProxy writes registerCallback.
   */
  @Override
  public final void call(PushMessage message) {
    Parcel _parcel = Parcel.obtain();
    try {
      _parcel.writeInterfaceToken(DESCRIPTOR);
      if (message != null) {
        _parcel.writeInt(1);
        message.writeToParcel(_parcel, 0);
      } else {
        _parcel.writeInt(0);
      }
      mRemote.transact(IBinder.FIRST_CALL_TRANSACTION, _parcel, null, IBinder.FLAG_ONEWAY);
    } catch (RemoteException e) {
      // The callback's process is gone: there is no one left to deliver to.
    } finally {
      _parcel.recycle();
    }
  }
}
