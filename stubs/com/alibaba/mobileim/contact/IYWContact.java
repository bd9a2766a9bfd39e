// Stand-in for the Alibaba mobileim (OpenIM) SDK, which no registry serves: only the members this app calls.
package com.alibaba.mobileim.contact;

public interface IYWContact {
    String getUserId();

    String getAppKey();

    /** The name to show, or null when no profile gives one. */
    String getShowName();
}
