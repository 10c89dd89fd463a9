// Stand-in for the cloud-game SDK's player listener: what the cloud game tells the app.
package com.haima.hmcp.listeners;

import com.haima.hmcp.beans.Message;
import com.haima.hmcp.enums.ErrorType;
import com.haima.hmcp.enums.NetWorkState;

public interface HmcpPlayerListener {

    void onInterceptIntent(String s);

    void onPlayerError(String errorCode, String errorMsg);

    void onError(ErrorType errorType, String s);

    void onPlayStatus(int i, long l, String s);

    void onInputMessage(String s);

    void onCloudDeviceStatus(String s);

    void onPermissionNotGranted(String s);

    void onSuccess();

    void onNetworkChanged(NetWorkState netWorkState);

    void onMessage(Message message);

    void onInputDevice(int i, int i1);

    void onExitQueue();

    void onSceneChanged(String s);

    void HmcpPlayerStatusCallback(String s);
}
