/*
 * Saved view state for a side navigation bar. It holds an edit flag and two drawer-state ints, and
 * round-trips them through a Parcel after the base view state. writeToParcel writes the flag as 1
 * or 0 followed by the two ints, and both constructors read them back in that same order after the
 * superclass has consumed its part. The CREATOR builds instances from a parcel, using the
 * class-loader constructor on API 24 and above.
 */
package com.garberex.appcompat.sidenavigation;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import androidx.annotation.RequiresApi;

class COUISideNavigationBar$COUISideNavigationBarSavedState extends View.BaseSavedState {
    /**
     * Lets the base state restore its own parcelled data with the given class loader. Only
     * available from API 24.
     */
    @RequiresApi(api = 24)
    public COUISideNavigationBar$COUISideNavigationBarSavedState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        // Must read in the order writeToParcel writes: flag, implicit state, explicit state. Any
        // non-zero int reads as true.
        this.isEditState = parcel.readInt() != 0;
        this.implicitDrawerState = parcel.readInt();
        this.explicitDrawerState = parcel.readInt();
    }

    public COUISideNavigationBar$COUISideNavigationBarSavedState(Parcel parcel) {
        super(parcel);
        this.isEditState = parcel.readInt() != 0;
        this.implicitDrawerState = parcel.readInt();
        this.explicitDrawerState = parcel.readInt();
    }

    @Override
    public String toString() {
        StringBuilder sb2 = new StringBuilder();
        sb2.append("COUISideNavigationBarSavedState { ");
        // The identity hash, in hex, tells instances apart in logs.
        sb2.append(Integer.toHexString(System.identityHashCode(this)));
        sb2.append(" IsEditStat=");
        sb2.append(this.isEditState);
        sb2.append(" ImplicitDrawerState=");
        sb2.append(this.implicitDrawerState);
        sb2.append(" ExplicitDrawerState=");
        sb2.append(this.explicitDrawerState);
        sb2.append(" }");
        return sb2.toString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        // The boolean is stored as 1 or 0, because this parcel code writes and reads it as an int.
        parcel.writeInt(this.isEditState ? 1 : 0);
        parcel.writeInt(this.implicitDrawerState);
        parcel.writeInt(this.explicitDrawerState);
    }

    public boolean isEditState;
    public int implicitDrawerState;
    public int explicitDrawerState;

    /**
     * Android looks up a Parcelable's static CREATOR field by that name to rebuild it.
     */
    public static final Parcelable.Creator<COUISideNavigationBar$COUISideNavigationBarSavedState> CREATOR = new Parcelable.Creator<COUISideNavigationBar$COUISideNavigationBarSavedState>() {
        @Override
        public COUISideNavigationBar$COUISideNavigationBarSavedState createFromParcel(Parcel source) {
            // On API 24 and above this class's own loader is passed in. Older versions use the
            // constructor without a loader.
            if (Build.VERSION.SDK_INT >= 24) {
                return new COUISideNavigationBar$COUISideNavigationBarSavedState(source, COUISideNavigationBar$COUISideNavigationBarSavedState.class.getClassLoader());
            }
            return new COUISideNavigationBar$COUISideNavigationBarSavedState(source);
        }

        @Override
        public COUISideNavigationBar$COUISideNavigationBarSavedState[] newArray(int size) {
            return new COUISideNavigationBar$COUISideNavigationBarSavedState[size];
        }
    };
}
