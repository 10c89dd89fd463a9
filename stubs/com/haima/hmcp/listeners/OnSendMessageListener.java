// Stand-in for the cloud-game SDK's callback of a sent message.
package com.haima.hmcp.listeners;

public interface OnSendMessageListener {

    void result(boolean isSuccess, String messageID);
}
