/*
 * Lets Android rebuild User objects from a Parcel through User's Parcel constructor and allocate
 * User arrays.
 */
package utils;

import android.os.Parcel;
import android.os.Parcelable;

final class UserCreator implements Parcelable.Creator {
    @Override
    public User createFromParcel(Parcel source) {
        return new User(source);
    }

    @Override
    public User[] newArray(int size) {
        return new User[size];
    }
}
