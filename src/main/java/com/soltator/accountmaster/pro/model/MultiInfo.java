/*
 * Holds one launchpad row that LitePal stores through LitePalSupport and that Android can carry
 * between components as a Parcel. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, and CREATOR rebuilds instances from that stream. Each boolean travels
 * as a single byte, 1 for true and 0 for false. The remaining methods are plain getters and
 * setters with no checks.
 */
package com.soltator.accountmaster.pro.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.litepal.crud.LitePalSupport;

/**
 * One app on the launchpad: a clone of a device package for one virtual user. Each field is a
 * column of the multiinfo table.
 */
public class MultiInfo extends LitePalSupport implements Parcelable {

    private long id;
    private String pkgName;
    private String appName;
    private String originalAppName;
    private byte[] appIcon;
    private String appVersion;
    private int userId;
    private int type;
    private boolean install;
    private long installTime;
    private boolean isFirstOpen;

    public MultiInfo() {
    }

    /**
     * Must read each field in the same order and with the same type as writeToParcel writes it.
     * Adding or moving a field on one side only shifts every later value; for example, swapping
     * userId and type here would give each the other's number.
     */
    protected MultiInfo(Parcel in) {
        id = in.readLong();
        pkgName = in.readString();
        appName = in.readString();
        originalAppName = in.readString();
        // createByteArray gives null when a null array was written, so a row with no icon stays
        // without one after the trip.
        appIcon = in.createByteArray();
        appVersion = in.readString();
        userId = in.readInt();
        type = in.readInt();
        // Any nonzero byte reads as true, though writeToParcel only ever writes 0 or 1.
        install = in.readByte() != 0;
        installTime = in.readLong();
        isFirstOpen = in.readByte() != 0;
    }

    /**
     * Parcelable requires this static CREATOR field, which is used to rebuild single objects and
     * arrays of them from a Parcel.
     */
    public static final Creator<MultiInfo> CREATOR = new Creator<MultiInfo>() {
        @Override
        public MultiInfo createFromParcel(Parcel in) {
            return new MultiInfo(in);
        }

        @Override
        public MultiInfo[] newArray(int size) {
            return new MultiInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(pkgName);
        dest.writeString(appName);
        dest.writeString(originalAppName);
        dest.writeByteArray(appIcon);
        dest.writeString(appVersion);
        dest.writeInt(userId);
        dest.writeInt(type);
        dest.writeByte((byte) (install ? 1 : 0));
        dest.writeLong(installTime);
        dest.writeByte((byte) (isFirstOpen ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getOriginalAppName() {
        return originalAppName;
    }

    public void setOriginalAppName(String originalAppName) {
        this.originalAppName = originalAppName;
    }

    public byte[] getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(byte[] appIcon) {
        this.appIcon = appIcon;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isInstall() {
        return install;
    }

    public void setInstall(boolean install) {
        this.install = install;
    }

    public long getInstallTime() {
        return installTime;
    }

    public void setInstallTime(long installTime) {
        this.installTime = installTime;
    }

    public boolean isFirstOpen() {
        return isFirstOpen;
    }

    public void setFirstOpen(boolean firstOpen) {
        isFirstOpen = firstOpen;
    }
}
