/*
 * Carries an app update check result: a boolean saying whether an update applies, plus two
 * strings, apk and read, which are held exactly as given.
 */
package com.zennovia.client.model;

public class APPUpdateInfo extends BaseInfo {

    private boolean update;

    private String apk;

    private String read;

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    public String getApk() {
        return apk;
    }

    public void setApk(String apk) {
        this.apk = apk;
    }

    public String getRead() {
        return read;
    }

    public void setRead(String read) {
        this.read = read;
    }
}
