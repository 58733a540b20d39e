// Stands in for the game console's SDK.
package tv.zalvetra.console.api;

import android.os.Parcel;
import android.os.Parcelable;

public class Product
  implements Parcelable
{
  public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>()
  {
    @Override
    public Product createFromParcel(Parcel source)
    {
      return new Product();
    }

    @Override
    public Product[] newArray(int size)
    {
      return new Product[size];
    }
  };

  @Override
  public int describeContents()
  {
    return 0;
  }

  /**
   * Writes no fields here, unlike the SDK's Product, which parcels its data.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags)
  {
  }
}
