// Stand-in for the cloud-game SDK's video view: it streams nothing. It keeps what it was asked
// (calls, the listener, the latency to report), so that a run can play the cloud's part by calling
// the listener and read what the app did.
package com.haima.hmcp.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.haima.hmcp.enums.MessageType;
import com.haima.hmcp.listeners.HmcpPlayerListener;
import com.haima.hmcp.listeners.OnSendMessageListener;

import java.util.ArrayList;
import java.util.List;

public class HmcpVideoView extends FrameLayout {

    public HmcpPlayerListener listener;

    public final List<String> calls = new ArrayList<>();

    public long latency;

    public HmcpVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHmcpPlayerListener(HmcpPlayerListener listener) {
        this.listener = listener;
    }

    public void play() {
        calls.add("play");
    }

    public void entryQueue() {
        calls.add("entryQueue");
    }

    public void resetInputTimer() {
        calls.add("resetInputTimer");
    }

    public void release() {
        calls.add("release");
    }

    public void sendMessage(String payload, MessageType type, OnSendMessageListener listener) {
        calls.add("sendMessage " + payload);
        listener.result(true, String.valueOf(calls.size()));
    }

    /** The latency of the stream in milliseconds. */
    public long getLatency() {
        return latency;
    }
}
