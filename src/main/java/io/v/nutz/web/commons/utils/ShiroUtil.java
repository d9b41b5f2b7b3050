/*
 * Static helpers over the current Shiro subject: the logged-in principal, its properties and role
 * checks.
 */
package io.v.nutz.web.commons.utils;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;
import org.nutz.lang.Mirror;
import org.nutz.lang.Strings;

public class ShiroUtil {

    public static Object getPrincipal() {
        return SecurityUtils.getSubject().getPrincipal();
    }

    /**
     * 当前登录用户的属性，未登录时为 null
     */
    public static Object getPrincipalProperty(String property) {
        Object principal = getPrincipal();
        // Reads the property by reflection, so with ShiroRealm's Sys_user principal, getUserId
        // returns that user's id.
        return principal == null ? null : Mirror.me(principal).getValue(principal, property);
    }

    public static String getUserId() {
        Object id = getPrincipalProperty("id");
        return id == null ? null : id.toString();
    }

    public static boolean hasRole(String role) {
        return SecurityUtils.getSubject().hasRole(role);
    }

    /**
     * 是否有其中任一角色，每个参数可以是逗号分隔的多个角色
     */
    public static boolean hasAnyRoles(String... roles) {
        Subject subject = SecurityUtils.getSubject();
        for (String role : roles) {
            // Each argument is split on commas with blanks dropped, so ("a, b", "c") checks a,
            // then b, then c and stops at the first role held. With no arguments the result is
            // false.
            for (String r : Strings.splitIgnoreBlank(role)) {
                if (subject.hasRole(r))
                    return true;
            }
        }
        return false;
    }
}
