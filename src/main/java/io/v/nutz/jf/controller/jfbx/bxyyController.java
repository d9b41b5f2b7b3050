/*
 * Serves the reimbursement booking pages: it lists the current user's bookings and creates, edits
 * and deletes them along with their attachments. Attachments follow two routes. add and editYyBx
 * upload to FTP under "jfbxyy" and record sys_file rows whose reid is the booking id. uploadFiles
 * writes to local disk and records jf_bxyy_fj rows, which delFjById removes. showPic, preview and
 * download stream local files through resolveInCurrentDir, and editYyBx and delYyBx compare the
 * stored booking_person_id with the logged-in user before writing. Most handlers catch exceptions
 * and return Result.error.
 */
package io.v.nutz.jf.controller.jfbx;

import cn.wizzer.framework.base.Result;
import cn.wizzer.framework.base.service.BaseService;
import cn.wizzer.framework.page.Pagination;

import io.v.nutz.base.utils.DateUtil;
import io.v.nutz.jf.model.jf_bxyy;
import io.v.nutz.jf.model.jf_bxyy_fj;
import io.v.nutz.jf.service.jfBxYyFjService;
import io.v.nutz.jf.service.jfBxyyService;
import io.v.nutz.sys.models.Sys_file;
import io.v.nutz.sys.models.Sys_user;
import io.v.nutz.web.commons.utils.DocConverter;
import io.v.nutz.web.commons.utils.ShiroUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.boot.starter.ftp.FtpService;
import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.entity.Record;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Strings;
import org.nutz.lang.random.R;
import org.nutz.lang.util.NutMap;
import org.nutz.log.Log;
import org.nutz.log.Logs;
import org.nutz.mvc.annotation.AdaptBy;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;
import org.nutz.mvc.annotation.Param;
import org.nutz.mvc.upload.TempFile;
import org.nutz.mvc.upload.UploadAdaptor;

/**
 * 预约报销申请
 */
@IocBean
@At("/platform/jf/jfbx/bxyy")
@Ok("json:full")
@RequiresAuthentication
public class bxyyController {

	/**
	 * Only data logs through this; the other handlers print stack traces.
	 */
	private static final Log log = Logs.get();
	
	/**
	 * Handles jf_bxyy_fj attachment rows for uploadFiles and delFjById.
	 */
	@Inject
	public jfBxYyFjService jfBxYyFjService;
	
	@Inject
	private jfBxyyService jfBxyyService;

	/**
	 * Holds sys_file attachments remotely; add and editYyBx upload through it, editYyBx and
	 * delYyBx delete through it.
	 */
	@Inject
	private FtpService ftpService;

	/**
	 * Gives generic DAO access to the sys_file table.
	 */
	@Inject
	private BaseService baseService;

	/**
	 * Renders the page only; its rows come from data.
	 */
	@At("")
	@Ok("beetl:/platform/jf/bxyy/bxyy.html")
	@RequiresPermissions("sys.jf.bx.yy")
	public void index() {
	}

	@At
	public Object data(int pageNumber, int pageSize, String searchName, String searchKeyword) {
		try {
			// $condition is replaced by the Cnd built below, so filtering and ordering follow the
			// joins that resolve the booking person, chairman, finance user and unit names.
			Sql sql = Sqls.create("SELECT\n" +
					"	bu.username userName,\n" +
					"	ch.username chName,\n" +
					"	fi.username fiName,\n" +
					"	bu.loginname,\n" +
					"	bn.`name` unit,\n" +
					"	b.* \n" +
					"FROM\n" +
					"	jf_bxyy b\n" +
					"	LEFT JOIN sys_user bu ON bu.id = b.booking_person_id\n" +
					"	LEFT JOIN sys_user ch ON ch.id = b.chairman_id\n" +
					"	LEFT JOIN sys_user fi ON fi.id = b.finance_id\n" +
					"	LEFT JOIN sys_unit bn ON bn.id = bu.unitid $condition");

			Cnd cnd = Cnd.NEW();
			Sys_user user = (Sys_user) ShiroUtil.getPrincipal();
			// Rows are always limited to the caller's own bookings, whatever the search says.
			cnd.and("booking_person_id", "=", user.getId());
			// 查询字段名直接拼入SQL，只允许合法的列名
			if (Strings.isNotBlank(searchName) && Strings.isNotBlank(searchKeyword)
					&& searchName.matches("[A-Za-z0-9_.]+")) {
				// searchName passed the pattern above, so "bu.username" is accepted while "name)"
				// silently skips the search; "张" becomes "%张%", a substring match.
				cnd.and(searchName, "like", "%" + searchKeyword + "%");
			}
			// Newest bookings come first.
			cnd.desc("booking_time");
			sql.setCondition(cnd);
			Pagination pagination = jfBxyyService.listPage(pageNumber, pageSize, sql);
			NutMap nutMap = new NutMap();
			nutMap.put("list", pagination);
			// The current user goes back with the page so the view can use it.
			nutMap.put("user", user);
			return Result.success().addData(nutMap);
		} catch (Exception e) {
			log.error(e);
			return Result.error();
		}
	}

	@At
	@AdaptBy(type = UploadAdaptor.class, args = {"ioc:fileUpload"})
	public Object add(jf_bxyy jf_bxyy, @Param("files") TempFile[] files) {
		try {
			// Booking time, audit status 1 and owner are set on the server, overriding client
			// values.
			jf_bxyy.setBooking_time(DateUtil.getDate());
			jf_bxyy.setAudit_status(1);
			jf_bxyy.setBooking_person_id(ShiroUtil.getPrincipalProperty("id").toString());
			// The booking row is written before its attachments, and each sys_file row points back
			// through reid = jf_bxyy.getId().
			jfBxyyService.insert(jf_bxyy);
			for (TempFile file : files) {
				String rid = R.UU32();
				// The extension runs from the last dot and is lowercased, so "Scan.PDF" gives
				// ".pdf". A name without a dot throws here and ends in the error result.
				String suffixName = file.getSubmittedFileName().substring(file.getSubmittedFileName().lastIndexOf(".")).toLowerCase();
				String savepath = "jfbxyy";
				// The stored name is random, so the original name survives only in
				// sys_file.filename.
				String fName = rid + suffixName;
				ftpService.upload(savepath, fName, file.getInputStream());
				Sys_file sys_file = new Sys_file();
				sys_file.setId(R.UU32());
				sys_file.setReid(jf_bxyy.getId());
				sys_file.setFilename(file.getSubmittedFileName());
				// editYyBx and delYyBx later hand this path to ftpService.delete.
				sys_file.setFilepath("/" + savepath + "/" + rid + suffixName);
				baseService.insert("sys_file", Chain.from(sys_file));
			}
			return Result.success();
		} catch (Exception e) {
			e.printStackTrace();
			return Result.error().addMsg("提交失败！");
		}
	}

	@At
	@AdaptBy(type = UploadAdaptor.class, args = {"ioc:fileUpload"})
	public Object editYyBx(jf_bxyy jf_bxyy,
	                       @Param("files") TempFile[] files,
	                       String[] delFiles) {
		try {
			// Loads the stored row and compares its owner with the current user; a mismatch
			// returns before any write.
			if (!ShiroUtil.getUserId().equals(jfBxyyService.fetch(jf_bxyy.getId()).getBooking_person_id())) {// 只能修改自己的预约
				return Result.error();
			}
			// Any edit sets the audit status back to 1.
			jf_bxyy.setAudit_status(1);
			// Null fields are skipped, so anything the form omits keeps its stored value.
			jfBxyyService.updateIgnoreNull(jf_bxyy);
			for (TempFile file : files) {
				String rid = R.UU32();
				String suffixName = file.getSubmittedFileName().substring(file.getSubmittedFileName().lastIndexOf(".")).toLowerCase();
				String savepath = "jfbxyy";
				String fName = rid + suffixName;
				ftpService.upload(savepath, fName, file.getInputStream());
				Sys_file sys_file = new Sys_file();
				sys_file.setId(R.UU32());
				sys_file.setReid(jf_bxyy.getId());
				sys_file.setFilename(file.getSubmittedFileName());
				sys_file.setFilepath("/" + savepath + "/" + rid + suffixName);
				baseService.insert("sys_file", Chain.from(sys_file));
			}

			// delFiles is optional and null counts as empty; for each id the remote file goes
			// first, then its row.
			for (String s : delFiles == null ? new String[0] : delFiles) {
				Sys_file file = baseService.dao().fetch(Sys_file.class, Cnd.where("id", "=", s));
				ftpService.delete(file.getFilepath());
				baseService.dao().delete(Sys_file.class, s);
			}
			return Result.success();
		} catch (Exception e) {
			e.printStackTrace();
			return Result.error();
		}
	}

	@At
	public Object delYyBx(String id) {
		try {
			// Same ownership check as editYyBx, done before anything is removed.
			if (!ShiroUtil.getUserId().equals(jfBxyyService.fetch(id).getBooking_person_id())) {// 只能删除自己的预约
				return Result.error().addMsg("删除失败！");
			}
			// Attachment rows are found by reid; each remote file and row is removed before the
			// booking itself is cleared last.
			List<Record> files = baseService.dao().query("sys_file", Cnd.where("reid", "=", id));
			files.forEach(file -> {
				ftpService.delete(file.getString("filepath"));
				baseService.dao().delete(Sys_file.class, file.getString("id"));
			});
			jfBxyyService.clear(Cnd.where("id", "=", id));
			return Result.success().addMsg("成功删除预约报销申请！");
		} catch (Exception e) {
			e.printStackTrace();
			return Result.error().addMsg("删除失败！");
		}
	}

	@At("/uploadFiles")
	@AdaptBy(type = UploadAdaptor.class, args = "ioc:fileUpload")
	@Ok("json:full")
	public Object uploadFiles(Map map) {
		try {
			// The multipart map carries "file", the upload, and "id", the booking it belongs to.
			TempFile tempFile = (TempFile) map.get("file");
			String booking_id = map.get("id").toString();
			String fileLocalName = tempFile.getMeta().getFileLocalName();
			String fjid = R.UU32();
			// Unlike add, the extension keeps its original case.
			String wjkzm = fileLocalName.substring(fileLocalName.lastIndexOf("."));
			// This relative folder resolves against the working directory, on local disk rather
			// than FTP.
			String filepath = "upload/yybx/";
			// 保存图片操作
			savePic(tempFile.getInputStream(), fjid + wjkzm, filepath);
			// delFjById later joins the stored url to the working directory to find the file.
			jfBxYyFjService.insert("jf_bxyy_fj",
					Chain.make("id", fjid)
							.add("booking_id", booking_id)
							.add("name", fileLocalName)
							.add("url", filepath + "/" + fjid + wjkzm)
							.add("time", DateUtil.getDate()));
			return Result.success();
		} catch (Exception e) {
			e.printStackTrace();
			return Result.error();
		}
	}

	/**
	 * 保存图片
	 *
	 * @param inputStream inputStream
	 * @param fileName    fileName
	 */

	private void savePic(InputStream inputStream, String fileName, String path) throws IOException {
		// os stays null if the folder or file cannot be opened, so finally closes only what
		// exists; the input stream is closed in every case.
		OutputStream os = null;
		try {
			// 保存到本地文件
			// 1K的数据缓冲
			byte[] bs = new byte[1024];
			// 读取到的数据长度
			int len;
			// 输出的文件流保存到本地文件
			File tempFile = new File(path);
			// mkdirs creates missing parents; its result is unchecked, and a failure shows up when
			// the output stream opens.
			if (!tempFile.exists()) {
				tempFile.mkdirs();
			}
			os = new FileOutputStream(tempFile.getPath() + File.separator + fileName);
			// 开始读取
			while ((len = inputStream.read(bs)) != -1) {
				os.write(bs, 0, len);
			}
		} finally {
			// 完毕，关闭所有链接
			inputStream.close();
			if (os != null) {
				os.close();
			}
		}
	}

	/**
	 * 查看附件列表
	 *
	 * @param booking_id booking_id
	 * @return 附件列表
	 */
	@At
	public Object ViewFjList(String booking_id) {
		try {
			// Lists the sys_file attachments made by add and editYyBx, not the jf_bxyy_fj ones.
			return Result.success(baseService.dao().query("sys_file", Cnd.where("reid", "=", booking_id)));
		} catch (Exception e) {
			e.printStackTrace();
			return Result.error("文件列表加载失败!");
		}
	}

	/**
	 * 删除图片附件
	 */
	@At
	public Object delFjById(@Param("fjid") String fjid) {
		try {
			// num counts files actually removed from disk.
			int num = 0;
			//附件id
			String[] ids = fjid.split(",");
			for (int i = 0; i < ids.length; i++) {
				jf_bxyy_fj jfBxyyFj = jfBxYyFjService.fetch(ids[i]);
				String url = jfBxyyFj.getUrl();
				File file = new File("");
				// The canonical path of an empty File is the working directory, the same base
				// resolveInCurrentDir uses.
				String path = file.getCanonicalPath();
				File delfile = new File(path + "/" + url);
				if (delfile.exists() && delfile.isFile()) {
					if (delfile.delete()) {
						num += 1;
					}
				}
				// The row is cleared even when no file was deleted.
				jfBxYyFjService.clear("jf_bxyy_fj", Cnd.where("id", "=", ids[i]));
			}
			// Success needs every listed file removed; for "a,b" with b missing on disk, both rows
			// go but the error result is returned.
			if (num == ids.length) {
				return Result.success();
			} else {
				return Result.error();
			}
		} catch (Exception e) {
			return Result.error();
		}
	}

	/**
	 * 获取附件列表信息
	 *
	 * @param booking_id booking_id
	 * @return Result
	 */
	@At
	public Object viewFjInfoById(String booking_id) {
		try {
			// Same sys_file query as ViewFjList.
			return Result.success(baseService.dao().query("sys_file", Cnd.where("reid", "=", booking_id)));
		} catch (Exception e) {
			return Result.error("获取附件失败");
		}
	}

	/**
	 * 浏览图片
	 *
	 * @param url
	 * @param response
	 */
	@At
	@Ok("void")
	public void showPic(String url, HttpServletResponse response) throws Exception {
		// The content type is always JPEG, whatever the file's extension.
		response.setContentType("image/jpeg");
		// A path outside the working directory throws IOException, which propagates because this
		// method has no catch.
		File file = resolveInCurrentDir(url);
		FileInputStream is = new FileInputStream(file);          //输入的文件流对象
		try {
			ServletOutputStream out = response.getOutputStream();    //1、获取响应对象中的输出流对象
			byte[] buffer = new byte[1024];  //搬运的临时数据
			int len = 0;      //读取到的数据长度
			while ((len = is.read(buffer)) != -1) {    //2、将文件内容写入输出流
				out.write(buffer, 0, len);
			}
			out.flush();
			out.close();
		} finally {
			is.close();      //关闭流对象
		}
	}

	/**
	 * 预览附件，转换后输出
	 * filePath      文件相对路径
	 */
	@At
	public void preview(HttpServletRequest request, HttpServletResponse response, @Param("filePath") String filePath) throws IOException {
		// The resolved absolute path goes to DocConverter; after convert, getSwfPath names the
		// output file streamed below.
		filePath = resolveInCurrentDir(filePath).getPath();
		DocConverter doc = new DocConverter(filePath);
		doc.convert();
		String newUrl = doc.getSwfPath();
		File file = new File(newUrl);
		FileInputStream is = new FileInputStream(file);  //输入的文件流对象
		try {
			ServletOutputStream out = response.getOutputStream();    //1、获取响应对象中的输出流对象
			byte[] buffer = new byte[1024];  //搬运的临时数据
			int len = 0;      //读取到的数据长度
			while ((len = is.read(buffer)) != -1) {    //2、将文件内容写入输出流
				out.write(buffer, 0, len);
			}
			out.flush();
			out.close();
		} finally {
			is.close();      //关闭流对象
			// The converted file is deleted even if streaming fails; the source stays.
			new File(newUrl).delete();
		}
	}

	/**
	 * 文件下载
	 *
	 * @param path
	 * @param filename
	 * @param fname
	 * @param response
	 */
	@At
	public void download(String path, String filename, String fname, HttpServletResponse response) {
		try {
			// If the file is missing, nothing is written and the response is empty.
			File file = resolveInCurrentDir(path);
			if (file.exists()) {
				// The UTF-8 bytes of fname are re-read as ISO-8859-1, so the header carries those
				// raw bytes unchanged.
				response.setHeader("content-disposition", "attachment;filename=" + new String(fname.getBytes("utf-8"), "ISO8859-1"));
				FileInputStream fis = new FileInputStream(file);
				try {
					OutputStream os = response.getOutputStream();
					int len = -1;
					// Copies in 100 KB chunks.
					byte[] b = new byte[1024 * 100];
					while ((len = fis.read(b)) != -1) {
						os.write(b, 0, len);
					}
					os.flush();
					os.close();
				} finally {
					fis.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将相对路径解析到当前文件夹下，路径不能超出当前文件夹
	 */
	private File resolveInCurrentDir(String relativePath) throws IOException {
		// The base is the process's working directory.
		File base = new File("").getCanonicalFile();//设定为当前文件夹
		File file = new File(base, relativePath).getCanonicalFile();
		// Canonicalizing resolves ".." and links before a whole-element prefix check, so "a/../b"
		// passes as base/b while "a/../../x" is rejected.
		if (!file.toPath().startsWith(base.toPath())) {
			throw new IOException("文件路径无效");
		}
		return file;
	}


}
