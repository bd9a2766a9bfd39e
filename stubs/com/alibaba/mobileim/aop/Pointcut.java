// Stand-in for the Alibaba mobileim (OpenIM) SDK, which no registry serves: only the members this app calls.
package com.alibaba.mobileim.aop;

/** A place in the SDK's screens that an app class can customise (see AdviceBinder). */
public interface Pointcut {
}
