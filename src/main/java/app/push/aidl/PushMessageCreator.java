/*
 * Parcelable creator that rebuilds PushMessage through its Parcel constructor and allocates
 * PushMessage arrays of the requested size.
 */
package app.push.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public final class PushMessageCreator implements Parcelable.Creator {

  @Override
  public final Object createFromParcel(Parcel in) {
    return new PushMessage(in);
  }

  @Override
  public final Object[] newArray(int size) {
    return new PushMessage[size];
  }
}
