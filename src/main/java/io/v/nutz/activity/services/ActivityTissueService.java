/*
 * Dao service for ActivityTissue, registered in Ioc under the name "ActivityTissue" and built with
 * the Ioc bean named dao.
 */
package io.v.nutz.activity.services;

import io.v.nutz.activity.models.ActivityTissue;
import io.v.nutz.service.ViService;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean(name = "ActivityTissue", args = "refer:dao")
public class ActivityTissueService extends ViService<ActivityTissue> {
    public ActivityTissueService(Dao dao) {
        super(dao);
    }
}
