/*
 * Converts a document to SWF by running external commands. A file that is not a PDF first goes
 * through soffice to a PDF in the same folder, then pdf2swf writes the SWF beside the source.
 * Command names come from configuration keys with plain defaults, and getSwfPath gives the output
 * path as soon as the object is built.
 */
package io.v.nutz.web.commons.utils;

import java.io.File;
import java.io.IOException;

import org.nutz.boot.AppContext;
import org.nutz.ioc.impl.PropertiesProxy;
import org.nutz.lang.Files;

/**
 * 文档转换：Office 文件用 LibreOffice 转为 PDF，PDF 再用 pdf2swf 转为 SWF，命令取自配置
 */
public class DocConverter {
    private final File file;
    private final String swfPath;

    public DocConverter(String path) {
        this.file = new File(path);
        // The output takes the source's base name, so a.docx gives a.swf in the same folder.
        this.swfPath = new File(file.getParentFile(), Files.getMajorName(file) + ".swf").getPath();
    }

    public void convert() throws IOException {
        PropertiesProxy conf = AppContext.getDefault().getConfigureLoader().get();
        File pdf = file;
        if (!"pdf".equalsIgnoreCase(Files.getSuffixName(file))) {
            run(conf.get("docconverter.soffice", "soffice"), "--headless", "--convert-to", "pdf", "--outdir", file.getParent(), file.getPath());
            // soffice names its output after the source's base name, so a.docx becomes a.pdf in
            // that folder.
            pdf = new File(file.getParentFile(), Files.getMajorName(file) + ".pdf");
        }
        run(conf.get("docconverter.pdf2swf", "pdf2swf"), pdf.getPath(), "-o", swfPath);
        // Only an intermediate PDF is deleted, and a source that was already a PDF is kept. A
        // failed run throws before this point, so the PDF is then left in place.
        if (pdf != file)
            pdf.delete();
    }

    public String getSwfPath() {
        return swfPath;
    }

    private static void run(String... cmd) throws IOException {
        try {
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
            // A nonzero exit code becomes an IOException naming the command.
            if (p.waitFor() != 0)
                throw new IOException("转换失败: " + cmd[0]);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }
}
