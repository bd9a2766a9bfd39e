/*
 * Custom permission string used for receiving JPush messages.
 */
package com.zennovia.client;

public final class Permissions {
  public static final class JPush {
    public static final String JPUSH_MESSAGE_PERMISSION = "com.zennovia.client.permission.JPUSH_MESSAGE";
  }
}
