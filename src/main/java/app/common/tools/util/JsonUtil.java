/*
 * Thin wrapper over fastjson that maps JSON text onto the given class.
 */
package app.common.tools.util;

import com.alibaba.fastjson.JSON;

public class JsonUtil {

    public static <T> T parseObject(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }
}
