/*
 * Carries a single Bundle across processes: writeToParcel writes it, and the Parcel constructor
 * reads it back using this class's loader so that the Bundle's values can be rebuilt.
 */
package app.push.aidl;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A push message passed between processes: its data travels as a Bundle.
 */
public class PushMessage implements Parcelable {

  public static final Parcelable.Creator CREATOR = new PushMessageCreator();

  public Bundle data;

  public PushMessage(Bundle data) {
    this.data = data;
  }

  public PushMessage(Parcel in) {
    data = in.readBundle(PushMessage.class.getClassLoader());
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeBundle(data);
  }
}
