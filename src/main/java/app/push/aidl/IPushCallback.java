/*
 * Binder interface with one method that delivers a PushMessage to a callback.
 */
package app.push.aidl;

import android.os.IInterface;

public interface IPushCallback extends IInterface {

  void call(PushMessage message);
}
