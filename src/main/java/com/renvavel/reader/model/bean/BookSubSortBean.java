/*
 * Parcelable pair of a string major and a list of strings mins. writeToParcel writes major and
 * then mins, and the Parcel constructor reads them back in that same order, so the two must change
 * together. CREATOR is what Android uses to rebuild instances from a Parcel.
 */
package com.renvavel.reader.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class BookSubSortBean implements Parcelable {

    private String major;
    private List<String> mins;


    /**
     * The only constructor; it is protected and reached through CREATOR.
     */
    protected BookSubSortBean(Parcel in) {
        major = in.readString();
        mins = in.createStringArrayList();
    }




    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public List<String> getMins() {
        return mins;
    }

    public void setMins(List<String> mins) {
        this.mins = mins;
    }




    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(major);
        parcel.writeStringList(mins);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }

    public static final Creator<BookSubSortBean> CREATOR = new Creator<BookSubSortBean>() {
        @Override
        public BookSubSortBean createFromParcel(Parcel in) {
            return new BookSubSortBean(in);
        }

        @Override
        public BookSubSortBean[] newArray(int size) {
            return new BookSubSortBean[size];
        }
    };
}
