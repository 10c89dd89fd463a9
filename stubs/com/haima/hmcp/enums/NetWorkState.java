// Stand-in for the cloud-game SDK's network states.
package com.haima.hmcp.enums;

public enum NetWorkState {
    ISMOBILE, ISWIFI, NOTHING
}
