package io.v.nutz.util;

/**
 * 与 io.v.nutz.web.commons.utils.ShiroUtil 相同
 */
public class ShiroUtil extends io.v.nutz.web.commons.utils.ShiroUtil {
}
