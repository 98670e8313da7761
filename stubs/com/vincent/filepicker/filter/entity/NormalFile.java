// Stand-in for MultiType-FilePicker's NormalFile (the library is not served): a picked document,
// as NormalFilePickActivity returns it. Not the real library.
package com.vincent.filepicker.filter.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class NormalFile extends BaseFile {
    public static final Parcelable.Creator<NormalFile> CREATOR = new Parcelable.Creator<NormalFile>() {
        @Override
        public NormalFile createFromParcel(Parcel in) {
            return new NormalFile(in);
        }

        @Override
        public NormalFile[] newArray(int size) {
            return new NormalFile[size];
        }
    };

    public NormalFile() {
    }

    protected NormalFile(Parcel in) {
        super(in);
    }
}
