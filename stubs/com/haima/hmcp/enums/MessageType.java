// Stand-in for the cloud-game SDK's message kinds.
package com.haima.hmcp.enums;

public enum MessageType {
    PAY_TYPE
}
