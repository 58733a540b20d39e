// Stands in for the game console's SDK.
package tv.zalvetra.console.api;

import android.os.Parcel;
import android.os.Parcelable;

public class Purchasable
  implements Parcelable
{
  public static final Parcelable.Creator<Purchasable> CREATOR = new Parcelable.Creator<Purchasable>()
  {
    @Override
    public Purchasable createFromParcel(Parcel source)
    {
      return new Purchasable();
    }

    @Override
    public Purchasable[] newArray(int size)
    {
      return new Purchasable[size];
    }
  };

  @Override
  public int describeContents()
  {
    return 0;
  }

  /**
   * Writes no fields here, unlike the SDK's Purchasable, which parcels its data.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags)
  {
  }
}
