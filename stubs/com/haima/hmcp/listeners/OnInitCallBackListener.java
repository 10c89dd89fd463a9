// Stand-in for the cloud-game SDK's init callback.
package com.haima.hmcp.listeners;

public interface OnInitCallBackListener {

    void success();

    void fail(String message);
}
