/*
 * Ioc calls init after injecting dao, because of create="init". It also offers a BaseService over
 * the same Dao and a per-action upload adaptor.
 */
package io.v.nutz.base;

import cn.wizzer.framework.base.service.BaseService;
import cn.wizzer.framework.base.service.BaseServiceImpl;

import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Files;
import org.nutz.mvc.upload.UploadAdaptor;
import org.nutz.mvc.upload.UploadingContext;

/**
 * 控制器共用的 Ioc 对象；启动时库中没有表则执行 db/schema.sql
 */
@IocBean(create = "init")
public class AppBeans {
    @Inject
    private Dao dao;

    public void init() {
        // Only sys_user is probed, so a database that has this table but lacks others is left
        // unchanged.
        if (!dao.exists("sys_user")) {
            // The script splits at a semicolon followed by optional spaces and a line break, e.g.
            // "A;\nB;\n" runs A and B. A semicolon in the middle of a line does not split.
            for (String sql : Files.read("db/schema.sql").split(";\\s*\n"))
                if (!sql.trim().isEmpty())
                    dao.execute(Sqls.create(sql));
        }
    }

    @IocBean(name = "baseService")
    public BaseService<?> baseService() {
        return new BaseServiceImpl<Object>(dao);
    }

    /**
     * 上传用的 HttpAdaptor，每个动作一个实例
     */
    @IocBean(name = "fileUpload", singleton = false)
    public UploadAdaptor fileUpload() {
        // Uploaded parts are staged in the JVM temp directory.
        return new UploadAdaptor(new UploadingContext(System.getProperty("java.io.tmpdir")));
    }
}
