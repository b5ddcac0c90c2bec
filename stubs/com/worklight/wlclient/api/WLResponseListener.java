package com.worklight.wlclient.api;

/** Stand-in for the MobileFirst client's WLResponseListener: the outcome of WLResourceRequest.send. */
public interface WLResponseListener {

    void onSuccess(WLResponse response);

    void onFailure(WLFailResponse response);
}
