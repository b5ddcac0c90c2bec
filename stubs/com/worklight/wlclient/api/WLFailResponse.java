package com.worklight.wlclient.api;

/**
 * Stand-in for the MobileFirst client's WLFailResponse: an answer other than HTTP 200, or status -1
 * with the error text when the server could not be reached.
 */
public class WLFailResponse extends WLResponse {

    WLFailResponse(int status, String responseText) {
        super(status, responseText);
    }
}
