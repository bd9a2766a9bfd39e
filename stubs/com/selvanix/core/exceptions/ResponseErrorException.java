// Stand-in for the missing parts of the selvanix music SDK, which no registry serves: only the members this app and the SDK files in the tree call.
package com.selvanix.core.exceptions;

/** The music service answered with an HTTP error. */
public class ResponseErrorException extends Exception {
    public ResponseErrorException(String message) {
        super(message);
    }
}
