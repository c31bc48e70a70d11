/*
 * Parcelable.Creator that rebuilds CampainHolder objects from a Parcel and sizes arrays for them;
 * the raw-typed overrides only delegate to the typed helpers.
 */
package com.brivirel.appmessages;

import android.os.Parcel;
import android.os.Parcelable;

final class CampainHolderCreator
  implements Parcelable.Creator {

  public CampainHolder createHolder(Parcel parcel)
  {
    return new CampainHolder(parcel);
  }

  public CampainHolder[] newHolderArray(int size)
  {
    return new CampainHolder[size];
  }

  @Override
  public Object createFromParcel(Parcel parcel)
  {
    return createHolder(parcel);
  }

  @Override
  public Object[] newArray(int size)
  {
    return newHolderArray(size);
  }

  CampainHolderCreator() {
    super();
  }
}
