/*
 * Holds one language entry as a set of strings and lets Android pass it between components by
 * writing each field into a Parcel and reading it back in the same order.
 */
package org.teltevik.IntroGlobal.POJO;

import android.os.Parcel;
import android.os.Parcelable;

public class LanguageInformation implements Parcelable {
    public String lang_id;
    public String LANG_KOR;
    public String LANG_ENG;
    public String LANG_ETC;
    public String SORT_SEQ;
    public String SHORT_FILE_NM;
    public String LANG_YN;
    public String MEDIA_YN;

    /**
     * Reads fields in exactly the order writeToParcel writes them. A new field must be added at
     * the same position in both methods, or every later field is read shifted by one.
     */
    public LanguageInformation(Parcel src){
        this.lang_id = src.readString();
        LANG_KOR = src.readString();
        LANG_ENG = src.readString();
        LANG_ETC = src.readString();
        SORT_SEQ = src.readString();
        SHORT_FILE_NM = src.readString();
        LANG_YN = src.readString();
        MEDIA_YN = src.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(lang_id);
        dest.writeString(LANG_KOR);
        dest.writeString(LANG_ENG);
        dest.writeString(LANG_ETC);
        dest.writeString(SORT_SEQ);
        dest.writeString(SHORT_FILE_NM);
        dest.writeString(LANG_YN);
        dest.writeString(MEDIA_YN);
    }

    /**
     * Lets Parcel and the typed-list helpers rebuild single entries and arrays of entries, as
     * Languages does for its list.
     */
    public static final Creator<LanguageInformation> CREATOR = new Creator<LanguageInformation>() {
        @Override
        public LanguageInformation createFromParcel(Parcel src) {
            return new LanguageInformation(src);
        }

        @Override
        public LanguageInformation[] newArray(int size) {
            return new LanguageInformation[size];
        }
    };
}
