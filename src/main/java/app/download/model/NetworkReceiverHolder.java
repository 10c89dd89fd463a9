/*
 * Holds one NetworkChangeReceiver in a public field; it starts as null.
 */
package app.download.model;

import com.micro.cloud.game.receiver.NetworkChangeReceiver;

import app.cloud.game.client.base.arch.BaseModel;

public class NetworkReceiverHolder implements BaseModel {
    public NetworkChangeReceiver receiver;
}
