package b.b.a;

import platform.device.info.DeviceInfo;

/** Device identity. */
public class o {

    /** The device's id, the account of a user who has none. */
    public static String b() {
        return DeviceInfo.getAndroidId();
    }
}
