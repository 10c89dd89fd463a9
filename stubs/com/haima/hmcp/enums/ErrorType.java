// Stand-in for the cloud-game SDK's error kinds.
package com.haima.hmcp.enums;

public enum ErrorType {
    OTHER
}
