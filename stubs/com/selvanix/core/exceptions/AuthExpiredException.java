// Stand-in for the missing parts of the selvanix music SDK, which no registry serves: only the members this app and the SDK files in the tree call.
package com.selvanix.core.exceptions;

/** The music service refused the app's key (HTTP 401 or 403). */
public class AuthExpiredException extends Exception {
    public AuthExpiredException(String message) {
        super(message);
    }
}
