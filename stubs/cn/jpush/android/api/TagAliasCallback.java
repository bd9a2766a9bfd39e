// Stand-in for the JPush SDK, which no registry serves: only the members this app calls.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    /** code 0 means the alias or tags were set. */
    void gotResult(int code, String alias, Set<String> tags);
}
