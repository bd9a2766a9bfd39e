/*
 * Wraps one password string behind a getter and a setter.
 */
package com.zennovia.client.model;

/**
 * 密码.
 */
public class PwdInfo extends BaseInfo {

    private String pwd;

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
