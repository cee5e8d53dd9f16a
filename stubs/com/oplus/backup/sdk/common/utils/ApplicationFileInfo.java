/*
 * Stand-in for the backup SDK's application file info: one app a plugin hands to the host, with
 * where its data goes and the extra files that go with it.
 */
package com.oplus.backup.sdk.common.utils;

import android.content.pm.ApplicationInfo;
import android.os.Parcel;
import android.os.Parcelable;

public class ApplicationFileInfo implements Parcelable {
    public String mPackageName;
    public String mBackupPath;
    public ApplicationInfo mApplicationInfo;
    public String[] mExFolder;

    public ApplicationFileInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPackageName);
        dest.writeString(mBackupPath);
        dest.writeTypedObject(mApplicationInfo, flags);
        dest.writeStringArray(mExFolder);
    }

    public static final Creator<ApplicationFileInfo> CREATOR = new Creator<ApplicationFileInfo>() {
        @Override
        public ApplicationFileInfo createFromParcel(Parcel in) {
            ApplicationFileInfo info = new ApplicationFileInfo();
            info.mPackageName = in.readString();
            info.mBackupPath = in.readString();
            info.mApplicationInfo = in.readTypedObject(ApplicationInfo.CREATOR);
            info.mExFolder = in.createStringArray();
            return info;
        }

        @Override
        public ApplicationFileInfo[] newArray(int size) {
            return new ApplicationFileInfo[size];
        }
    };
}
