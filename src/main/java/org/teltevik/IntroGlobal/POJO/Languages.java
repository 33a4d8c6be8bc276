/*
 * Wraps a list of language entries so the whole list travels through a Parcel as one object, with
 * each element written and rebuilt through LanguageInformation's CREATOR.
 */
package org.teltevik.IntroGlobal.POJO;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Languages implements Parcelable{
    public List<LanguageInformation> Languages;

    /**
     * Private, so instances come only from CREATOR when a parcel is read.
     */
    private Languages(Parcel src){
        Languages = src.createTypedArrayList(LanguageInformation.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(Languages);
    }

    public static final Creator<Languages> CREATOR = new Creator<Languages>() {
        @Override
        public Languages createFromParcel(Parcel src) {
            return new Languages(src);
        }

        @Override
        public Languages[] newArray(int size) {
            return new Languages[size];
        }
    };
}
