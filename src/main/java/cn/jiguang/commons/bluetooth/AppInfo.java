/*
 * Holds one installed app's details as public mutable fields, with equality decided by package
 * name and version code alone, and a debug string that lists every field.
 */
package cn.jiguang.commons.bluetooth;

import java.util.Arrays;

/**
 * AppInfo统一封装
 */
public final class AppInfo {
    public String appName;
    public String packageName;
    public String versionName;
    public int versionCode;
    public int installType;
    public int thirdSdkType;
    public String signMd5;
    public String signSha1;
    public String signSha256;
    public long firstInstallTime;
    public long lastUpdateTime;
    public String[] requestedPermissions;


    /**
     * Names, signatures, install times and permissions are ignored, so two records of the same
     * package at the same versionCode are equal even when those fields differ.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            AppInfo other = (AppInfo) o;
            if (this.versionCode != other.versionCode) {
                return false;
            } else {
                // A null packageName equals only another null packageName.
                return this.packageName != null ? this.packageName.equals(other.packageName) : other.packageName == null;
            }
        } else {
            return false;
        }
    }

    @Override
    public final String toString() {
        // Arrays.toString prints the permission list, or null when the array is unset.
        return "JAppInfo{appName='" + this.appName + '\'' + ", packageName='" + this.packageName + '\'' + ", versionName='" + this.versionName + '\'' + ", versionCode=" + this.versionCode + ", installType=" + this.installType + ", thirdSdkType=" + this.thirdSdkType + ", signMd5='" + this.signMd5 + '\'' + ", signSha1='" + this.signSha1 + '\'' + ", signSha256='" + this.signSha256 + '\'' + ", firstInstallTime=" + this.firstInstallTime + ", lastUpdateTime=" + this.lastUpdateTime + ", requestedPermissions=" + Arrays.toString(this.requestedPermissions) + '}';
    }
}
