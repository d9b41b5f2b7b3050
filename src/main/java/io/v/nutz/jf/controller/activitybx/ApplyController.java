/*
 * Creates a new activity reimbursement bill from the apply form. doAdd stamps the bill with the
 * current year, applicant id, apply time and a starting state and activity type chosen by the
 * caller's roles, then saves it through ActivityBxService. A bill starting at 1010 is the one
 * DivisionCon later reviews.
 */
package io.v.nutz.jf.controller.activitybx;

import cn.wizzer.framework.base.service.BaseService;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.utils.DateUtil;
import io.v.nutz.base.utils.Vi;
import io.v.nutz.jf.model.ActivityBx;
import io.v.nutz.jf.service.ActivityBxService;
import io.v.nutz.sys.models.Sys_signature;
import io.v.nutz.sys.services.SysSignatureService;
import io.v.nutz.web.commons.utils.ShiroUtil;

import java.util.Calendar;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Strings;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;
import org.nutz.mvc.annotation.Param;

@IocBean
@Ok("json")
@At("/platform/jf/activity_bx/apply")
public class ApplyController {
	
	@Inject
	private Vi vi;

	@Inject
	private ActivityBxService activityBxService;
	
	@Inject
	private SysSignatureService sysSignatureService;
	
	@Inject
    private BaseService baseService;
	
	@At("")
	@Ok("beetl:/platform/jf/activitybx/apply.html")
	@RequiresPermissions("sys.jf.activity_bx.apply")
	public void index() { 	}
	
	@At
	@ViReturn
	public Object doAdd(@Param("activityBx")ActivityBx activityBx,
		@Param("sign") String sign){
		activityBx.setYear(Calendar.getInstance().get(Calendar.YEAR));
		// Type 2 is kept, starting at 1020, only for holders of xghhdwy or A06. activity_type must
		// be non-null here because equals is called on it.
		if (ShiroUtil.hasAnyRoles("xghhdwy", "A06") && activityBx.getActivity_type().equals(2)) {
			// 联合 普通 活动申请
			activityBx.setState_id("1020");
			activityBx.setActivity_type(2);
		} else if (ShiroUtil.hasAnyRoles("H02") && activityBx.getActivity_type().equals(3)) {
			// 联合 老师的活动申请
			activityBx.setState_id("1020");
			activityBx.setActivity_type(3);
		} else {
			// 普通活动
			activityBx.setState_id("1010");
			// Every other role and type mix falls through to a plain type-1 bill at 1010. For
			// example, a user without H02 who submits type 3 ends up here.
			activityBx.setActivity_type(1);
		}
        activityBx.setApply_time(DateUtil.getDate());
        activityBx.setUser_id(ShiroUtil.getPrincipalProperty("id").toString()); //设置申请人ID
        // The signature is stored as its own record first, and only its generated id goes on the
        // bill. A blank sign leaves user_signature unset.
        if(Strings.isNotBlank(sign)){
            activityBx.setUser_signature(sysSignatureService.insert(new Sys_signature(sign)).getId()); //保存签名返回ID
        }
        activityBxService.doAdd(activityBx);  //执行新增操作
        return null;
	}
}
