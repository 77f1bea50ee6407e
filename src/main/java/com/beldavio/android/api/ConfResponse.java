package com.beldavio.android.api;

/**
 * Parsed reply of a conference or user-info request.
 */
public class ConfResponse {
    /** Result code of the server; its meaning depends on the request (e.g. the NAT type). */
    public int result_code;
}
