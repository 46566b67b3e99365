package app.push.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class PushInvokeStub extends Binder implements IPushInvoke {

  /**
   * Fallback used by the proxy when a transact call returns false.
   */
  public static IPushInvoke getDefaultImpl() {
    return PushInvokeProxy.sDefaultImpl;
  }

  public static IPushInvoke asInterface(IBinder obj) {
    if (obj == null) {
      return null;
    }

    // Same-process binders return the local object directly; the descriptor must match the one the
    // proxy writes as its token.
    IInterface iinterface = obj.queryLocalInterface("cn.asus.push.IAIDLInvoke");
    if ((iinterface != null) && (iinterface instanceof IPushInvoke)) {
      return (IPushInvoke) iinterface;
    }
    // Remote binder: every call goes through a proxy that marshals into a parcel.
    return new PushInvokeProxy(obj);
  }
}
