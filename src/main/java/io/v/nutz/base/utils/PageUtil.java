/*
 * Maps any sort word that starts with desc, in any case, to desc, and maps null and everything
 * else to asc.
 */
package io.v.nutz.base.utils;

public class PageUtil {

    /**
     * 前端的排序方式（ascending/descending、asc/desc）转为 asc/desc
     */
    public static String getOrder(String orderBy) {
        return orderBy != null && orderBy.toLowerCase().startsWith("desc") ? "desc" : "asc";
    }
}
