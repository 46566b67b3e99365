package app.push.aidl;

import android.os.IBinder;

/**
 * Wraps a remote binder as an IPushCallback; asBinder returns it unchanged.
 */
public final class PushCallbackProxy implements IPushCallback {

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
}
