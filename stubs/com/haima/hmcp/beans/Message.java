// Stand-in for the cloud-game SDK's message bean: a message the cloud game sends to the app.
package com.haima.hmcp.beans;

public class Message {

    public String payload;

    public Message(String payload) {
        this.payload = payload;
    }

    @Override
    public String toString() {
        return "Message{payload=" + payload + "}";
    }
}
