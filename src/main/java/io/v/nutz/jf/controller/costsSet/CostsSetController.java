/*
 * Serves the cost-settings page and two JSON actions for the current year's average fees. set
 * first makes sure a CostsSet row exists for the year. Then, for each average it is given, it
 * seeds that year's per-union jf_yjgh or per-club jf_club records if there are none yet, and
 * writes union_avg or club_avg into the year's row. echo returns that row. Both actions reassign
 * the shared year field from DateUtil.getYear() before querying, so the field holds the year of
 * the latest call.
 */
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

    /**
     * Initial value only; set and echo overwrite it before they use it.
     */
    private int year = Calendar.getInstance().get(Calendar.YEAR);

    @At("")
    @Ok("beetl:/platform/jf/costsSet/costsSet.html")
    public void index() {
    }

    @At
    @ViReturn
    public Object set(Float avglocalUnion, Float avgAssociation) {
        year = DateUtil.getYear();
        // Guarantees the row that the later update calls target; without it those updates would
        // match no row and the averages would not be saved.
        int count = costsSetService.count(Cnd.where("year", "=", DateUtil.getYear()));
        if (count == 0) {
            CostsSet costsSet = new CostsSet();
            costsSet.setYear(DateUtil.getYear());
            costsSetService.insert(costsSet);
        }
        // A null parameter leaves that average and its seed records untouched, so one call can
        // save either average on its own.
        if (avglocalUnion != null) {
//        保存本地工会费
//           查询上缴工会费表是否存在该年度
            List<jf_yjgh> yjghs = jfYjghService.query(Cnd.where("year", "=", year));
            // Seeding runs only when the year has no jf_yjgh rows at all; it then inserts one
            // record per Sys_union with that union's id and the year.
            if (yjghs.size() == 0) {
                List<Sys_union> unions = sysUnionService.query();
                jf_yjgh yjgh = new jf_yjgh();
                for (Sys_union sys_union : unions) {
                    yjgh.setUnionId(sys_union.getId());
                    yjgh.setYear(year);
                    jfYjghService.insert(yjgh);
                }
            }
            costsSetService.update(Chain.make("union_avg", avglocalUnion),
                    Cnd.where("year", "=", year));
        }
        if (avgAssociation != null) {
            List<jf_club> clubs = jfClubService.query(Cnd.where("year", "=", year));
            // Same rule for clubs: one jf_club record per Sys_club, only when the year has none.
            if (clubs.size() == 0) {
                List<Sys_club> sysClubs = sysClubService.query();
                jf_club club = new jf_club();
                sysClubs.forEach(s -> {
                    club.setClub_id(s.getId());
                    club.setYear(year);
                    jfClubService.insert(club);
                });
            }
            costsSetService.update(Chain.make("club_avg", avgAssociation),
                    Cnd.where("year", "=", year));
        }
        // The response carries no data; callers read the saved values back through echo.
        return null;
    }

    @At
    @ViReturn
    public Object echo() {
        year = DateUtil.getYear();
        return costsSetService.fetch(Cnd.where("year", "=", year));
    }
}
