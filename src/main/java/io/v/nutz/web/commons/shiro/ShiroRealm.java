/*
 * Shiro realm that logs users in against sys_user and loads their roles and permissions.
 * Authentication fetches the account by loginname and returns it as the principal together with
 * the stored password, which the SHA-256 matcher compares with the hashed input. Authorization
 * then casts that same Sys_user principal back and runs two joined queries, one for role codes and
 * one for menu permission strings.
 */
package io.v.nutz.web.commons.shiro;

import io.v.nutz.sys.models.Sys_user;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authc.UnknownAccountException;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.authc.credential.HashedCredentialsMatcher;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.subject.PrincipalCollection;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;

/**
 * 登录与授权：密码为 SHA-256 十六进制，角色与权限取自 sys_user_role、sys_role_menu
 */
@IocBean(name = "shiroRealm")
public class ShiroRealm extends AuthorizingRealm {
    @Inject
    private Dao dao;

    public ShiroRealm() {
        // No salt is supplied in the authentication info and the iteration count stays at its
        // default, so the stored value must be the plain SHA-256 hex digest of the password.
        setCredentialsMatcher(new HashedCredentialsMatcher("SHA-256"));
    }

    protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken token) throws AuthenticationException {
        // The token is cast to UsernamePasswordToken, so only username and password logins are
        // handled here.
        Sys_user user = dao.fetch(Sys_user.class, Cnd.where("loginname", "=", ((UsernamePasswordToken) token).getUsername()));
        if (user == null)
            throw new UnknownAccountException();
        // The whole Sys_user becomes the principal; doGetAuthorizationInfo casts it back and
        // ShiroUtil reads its id.
        return new SimpleAuthenticationInfo(user, user.getPassword(), getName());
    }

    protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {
        String userId = ((Sys_user) principals.getPrimaryPrincipal()).getId();
        SimpleAuthorizationInfo info = new SimpleAuthorizationInfo();
        // DISTINCT keeps each role or permission once, even when several of the user's roles grant
        // it.
        info.addRoles(strings("SELECT DISTINCT r.code FROM sys_user_role ur JOIN sys_role r ON r.id = ur.roleId WHERE ur.userId = @id", userId));
        info.addStringPermissions(strings("SELECT DISTINCT m.permission FROM sys_user_role ur JOIN sys_role_menu rm ON rm.roleId = ur.roleId"
                + " JOIN sys_menu m ON m.id = rm.menuId WHERE ur.userId = @id", userId));
        return info;
    }

    private java.util.List<String> strings(String sql, String userId) {
        // queryString reads the first column of each row as a String, so a user without roles ends
        // up with empty lists.
        Sql s = Sqls.queryString(sql).setParam("id", userId);
        dao.execute(s);
        return s.getList(String.class);
    }
}
