/*
 * Serves the spreadsheet template for bulk budget import and loads a filled-in copy into jf_club
 * rows. downLoadTemp streams a workbook bundled on the classpath to the browser as an attachment.
 * doExport reads the uploaded workbook into jf_club objects and turns each row's club name into a
 * Sys_club id. It then updates the stored row for that year and club, or inserts a new one, and
 * reports how many rows were read and how many were saved.
 */
package io.v.nutz.jf.controller.club;

import cn.afterturn.easypoi.excel.ExcelImportUtil;
import cn.afterturn.easypoi.excel.entity.ImportParams;
import cn.wizzer.framework.base.Result;

import io.v.nutz.jf.model.jf_club;
import io.v.nutz.jf.service.jfClubService;
import io.v.nutz.sys.models.Sys_club;
import io.v.nutz.sys.services.SysClubService;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.util.NutMap;
import org.nutz.mvc.annotation.AdaptBy;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;
import org.nutz.mvc.annotation.POST;
import org.nutz.mvc.upload.TempFile;
import org.nutz.mvc.upload.UploadAdaptor;

/**
 * 批量导入
 */
@IocBean
@Ok("json")
@At("/platform/jf/club/dataInput")
public class ClubDataInputController {

	@Inject
	private jfClubService jfClubService;
	@Inject
	private SysClubService sysClubService;

	@At
	public void downLoadTemp(HttpServletResponse response) throws IOException {
		InputStream fin = null;
		ServletOutputStream out = null;
		try {
			// The template is loaded through the thread's context class loader, so it must be
			// packaged under docTemplate among the application resources.
			fin = Thread.currentThread().getContextClassLoader().getResourceAsStream("docTemplate/clubQuota.xlsx");
			String fileName = "批量导入社团预算分配.xlsx";
			response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(fileName, "UTF-8"));
			out = response.getOutputStream();

			//循环取出流中得数据
			byte[] buffer = new byte[512]; // 缓冲区
			int bytesToRead = -1;
			// 通过循环将读入的文件的内容输出到浏览器中
			while ((bytesToRead = fin.read(buffer)) != -1) {
				out.write(buffer, 0, bytesToRead);
			}
			out.flush();
		} finally {
			if (fin != null) fin.close();
			if (out != null) out.close();
		}
	}

	@At
	@POST
	@AdaptBy(type = UploadAdaptor.class, args = "ioc:fileUpload")
	public Object doExport(TempFile file, String park_id) {
		// These are declared outside the try so the error responses can still report how far the
		// import got.
		int count=0,success_count=0;
		try {
			// Existing rows are loaded once up front and rows inserted by this loop are not added
			// to the list, so two spreadsheet rows with the same year and club are both inserted.
			List<jf_club> jf_clubs = jfClubService.query();
			List<Sys_club> sysClubs = sysClubService.query();
			// Maps club name to id; Collectors.toMap throws IllegalStateException when two clubs
			// share a name, and the outer catch turns that into an error with both counts at 0.
			Map<String, String> collect = sysClubs.stream().collect(Collectors.toMap(v -> v.getName(), v -> v.getId()));
			List<jf_club> list = ExcelImportUtil.importExcel(file.getFile(), jf_club.class, new ImportParams());
			count=list.size();
			for (jf_club obj : list) {
				try {
					obj.setState(1); // 更新状态
					// A name missing from the map gives a null club_id, which matches no stored
					// row below, so that row is inserted as new.
					obj.setClub_id(collect.get(obj.getHistory_clubname()));
					jf_club yj_club = jf_clubs.stream().filter(v -> v.getYear().equals(obj.getYear()) && v.getClub_id().equals(obj.getClub_id())).findFirst().orElse(null);
					if(yj_club != null) {
						yj_club.setClub_id(obj.getClub_id());
						yj_club.setState(1);
						yj_club.setHistory_member(obj.getHistory_member());
						yj_club.setHistory_club_avg(obj.getHistory_club_avg());
						yj_club.setTotal_quota(obj.getTotal_quota());
						jfClubService.update(yj_club);
						success_count++;
					}else {
						jfClubService.insert(obj);
						success_count++;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}catch (Exception e) {
			return Result.error("导入失败").addData(NutMap.NEW().setv("count",count).setv("success_count",success_count));
		} catch (Throwable e) {
			return Result.error("导入失败").addData(NutMap.NEW().setv("count",count).setv("success_count",success_count));
		}
		return Result.success().addData(NutMap.NEW().setv("count",count).setv("success_count",success_count));
	}
}
