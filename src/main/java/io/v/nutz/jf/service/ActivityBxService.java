/*
 * Saves reimbursement records together with their goods rows, and updates records field by field,
 * on top of the BaseServiceImpl CRUD built with the container's dao.
 */
package io.v.nutz.jf.service;

import cn.wizzer.framework.base.service.BaseServiceImpl;

import io.v.nutz.jf.model.ActivityBx;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean(args = "refer:dao")
public class ActivityBxService extends BaseServiceImpl<ActivityBx> {
    public ActivityBxService(Dao dao) {
        super(dao);
    }

    /**
     * 保存报销单及其费用明细
     */
    public ActivityBx doAdd(ActivityBx activityBx) {
        // Goods are written after the parent insert and take its id as reid, so each row points at
        // the saved record; a null goods list saves only the parent.
        insert(activityBx);
        if (activityBx.getGoods() != null) {
            activityBx.getGoods().forEach(goods -> {
                goods.setReid(activityBx.getId());
                dao().insert(goods);
            });
        }
        return activityBx;
    }

    public int doEdit(ActivityBx activityBx) {
        // Only non-null fields are written, so a partial object leaves the other columns as they
        // were.
        return updateIgnoreNull(activityBx);
    }
}
