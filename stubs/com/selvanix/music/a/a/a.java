// Stand-in for the missing parts of the selvanix music SDK, which no registry serves: only the members this app and the SDK files in the tree call.
package com.selvanix.music.a.a;

import com.selvanix.core.api.ApiResponse;

/** The answer of an asynchronous query, on the query's own thread. */
public interface a {
    /** response is null when the request failed. */
    void onResponse(ApiResponse response);
}
