/*
 * Latest version info: the version text, the update log and the APK download address.
 */
package com.caltatia.ttx.models;

/**
 * 最新版本信息
 */
public class Version {
    public String newVersion;

    public String updateLog;

    public String apkUrl;
}
