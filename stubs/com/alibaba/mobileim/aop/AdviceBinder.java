// Stand-in for the Alibaba mobileim (OpenIM) SDK, which no registry serves: only the members this app calls.
package com.alibaba.mobileim.aop;

import java.util.HashMap;
import java.util.Map;

public class AdviceBinder {
    private static final Map<PointCutEnum, Class<?>> ADVICE = new HashMap<>();

    /** Binds an app class (with a constructor taking a Pointcut) to a place in the SDK's screens. */
    public static synchronized void bindAdvice(PointCutEnum pointcut, Class<?> adviceClass) {
        ADVICE.put(pointcut, adviceClass);
    }

    /** A new instance of the bound class, or null when none is bound. */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T getAdvice(PointCutEnum pointcut) {
        Class<?> adviceClass = ADVICE.get(pointcut);
        if (adviceClass == null) {
            return null;
        }
        try {
            return (T) adviceClass.getConstructor(Pointcut.class).newInstance(pointcut);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
