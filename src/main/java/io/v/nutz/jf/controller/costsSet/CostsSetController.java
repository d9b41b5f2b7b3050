package io.v.nutz.jf.controller.costsSet;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.utils.DateUtil;
import io.v.nutz.jf.model.CostsSet;
import io.v.nutz.jf.model.jf_club;
import io.v.nutz.jf.model.jf_yjgh;
import io.v.nutz.jf.service.CostsSetService;
import io.v.nutz.jf.service.jfClubService;
import io.v.nutz.jf.service.jfYjghService;
import io.v.nutz.sys.models.Sys_club;
import io.v.nutz.sys.models.Sys_union;
import io.v.nutz.sys.services.SysClubService;
import io.v.nutz.sys.services.SysUnionService;

import java.util.Calendar;
import java.util.List;

import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

@IocBean
@At("/platform/jf/costsSet/costsSet")
@Ok("json:full")
public class CostsSetController {
    @Inject
    private jfYjghService jfYjghService;
    @Inject
    private SysUnionService sysUnionService;
    @Inject
    private jfClubService jfClubService;
    @Inject
    private SysClubService sysClubService;
    @Inject
    private CostsSetService costsSetService;

    private int year = Calendar.getInstance().get(Calendar.YEAR);

    @At("")
    @Ok("beetl:/platform/jf/costsSet/costsSet.html")
    public void index() {
    }

    @At
    @ViReturn
    public Object set(Float avglocalUnion, Float avgAssociation) {
        year = DateUtil.getYear();
        int costsSet = costsSetService.count(Cnd.where("year", "=", DateUtil.getYear()));
        if (costsSet == 0) {
            CostsSet costsSet1 = new CostsSet();
            costsSet1.setYear(DateUtil.getYear());
            costsSetService.insert(costsSet1);
        }
        if (avglocalUnion != null) {
//        保存本地工会费
//           查询上缴工会费表是否存在该年度
            List<jf_yjgh> count = jfYjghService.query(Cnd.where("year", "=", year));
            if (count.size() == 0) {
                List<Sys_union> query = sysUnionService.query();
                jf_yjgh jf_yjgh1 = new jf_yjgh();
                for (Sys_union sys_union : query) {
                    jf_yjgh1.setUnionId(sys_union.getId());
                    jf_yjgh1.setYear(year);
                    jfYjghService.insert(jf_yjgh1);
                }
            }
            costsSetService.update(Chain.make("union_avg", avglocalUnion),
                    Cnd.where("year", "=", year));
        }
        if (avgAssociation != null) {
            List<jf_club> count = jfClubService.query(Cnd.where("year", "=", year));
            if (count.size() == 0) {
                List<Sys_club> Sys_clubs = sysClubService.query();
                jf_club jf_club1 = new jf_club();
                Sys_clubs.forEach(s -> {
                    jf_club1.setClub_id(s.getId());
                    jf_club1.setYear(year);
                    jfClubService.insert(jf_club1);
                });
            }
            costsSetService.update(Chain.make("club_avg", avgAssociation),
                    Cnd.where("year", "=", year));
        }
        return null;
    }

    @At
    @ViReturn
    public Object echo() {
        year = DateUtil.getYear();
        return costsSetService.fetch(Cnd.where("year", "=", year));
    }
}
