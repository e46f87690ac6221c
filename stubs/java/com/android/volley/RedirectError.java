/*
 * Stand-in for com.android.volley.RedirectError, a volley error class that the served volley 1.2.1 lacks (it
 * throws no such error); YUHttpExceptionEngine names it in an instanceof check.
 */
package com.android.volley;

/**
 * Indicates that the server answered with a redirect the request could not follow.
 */
@SuppressWarnings("serial")
public class RedirectError extends VolleyError {

    public RedirectError() {
    }

    public RedirectError(final Throwable cause) {
        super(cause);
    }

    public RedirectError(final NetworkResponse response) {
        super(response);
    }
}
