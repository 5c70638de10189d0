/*
 * Thin wrappers over fastjson that turn an object into JSON text or parse JSON text back into a
 * single bean, a typed list or a list of string-keyed maps.
 */
package com.obnevio.utils

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference

object JsonUtils {
    fun beanToJstring(bean: Any): String = JSON.toJSONString(bean)

    fun <T> jstringToBean(jsonString: String?, clazz: Class<T>?): T =
        JSON.parseObject(jsonString, clazz)

    /**
     * Each array element is bound to clazz, giving a list of that type.
     */
    fun <T> jstringToList(jsonString: String?, clazz: Class<T>?): List<T>? =
        JSON.parseArray(jsonString, clazz)

    fun jstringToListMap(jsonString: String?): List<Map<String, Any>>? =
        // Anonymous subclass so fastjson can read the full generic type
        JSON.parseObject(jsonString, object : TypeReference<List<Map<String, Any>>>() {})
}
