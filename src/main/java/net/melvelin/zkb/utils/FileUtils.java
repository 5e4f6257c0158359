/*
 * Static and instance helpers for local file work: listing, reading text or bytes, writing text in
 * a chosen encoding, copying, moving and recursive deletion, plus a classpath resource reader and
 * a path-merging rule. Most methods catch their own IOExceptions, log them and return false, null,
 * an empty string or nothing, so callers must check results instead of expecting exceptions. The
 * copy paths chain together: move builds a FileUtils instance to call copy and then deletes the
 * source, while copyFile hands both streams to writeStream, which also closes them. The
 * two-argument write appends a newline before the content, whereas writeNoBr writes the content
 * exactly as given.
 */
package net.melvelin.zkb.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.melvelin.zkb.log.Logger;

import org.apache.commons.lang.StringUtils;

/**
 * 文件操作
 */
public class FileUtils {
    /**
     * Used by readFileContent to anchor a resource name at the classpath root.
     */
    public static final String SEPARATOR = "/"; // 所属系统文件路径分隔符
    private static final Logger log = Logger.getLogger(FileUtils.class);
    /**
     * 读取文件列表
     *
     * @param File 文件路径
     * @return
     */
    public static ArrayList<File> getFileList(File File) {
        // A path that is not a directory, even one that does not exist, comes back as a
        // one-element list; a directory yields its direct children only, not grandchildren.
        ArrayList<File> list = new ArrayList<>();
        File file = File;
        // 不是目录时只返回该文件本身，否则返回目录下的文件
        if (!file.isDirectory()) {
            list.add(file);
        } else {
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                list.add(fileList[i]);
            }
        }
        return list;
    }

    /**
     * 支持追加内容
     *
     * @param content 要写入的内容
     * @param path    文件路径
     */
    public static void write(String content, String path) {
        FileWriter out = null;
        try {
            File file = new File(path);
            out = new FileWriter(file, true);
            // The newline is written before the content and the writer opens in append mode, so
            // each call starts a new line and a new file begins with an empty first line.
            out.write("\n" + content);
        } catch (IOException e) {
            log.error(e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    log.error(e);
                }
            }
        }
    }

    public static void writeNoBr(String content, String path, boolean Appendflag) {
        // Passing an empty code makes _writeNoBr fall back to its default GB2312 encoding.
        _writeNoBr(content, path, Appendflag, "");
    }

    public ByteArrayOutputStream readToByte(String filePathName) throws Exception {
        FileInputStream fileIn = null;
        ByteArrayOutputStream out = null;
        int i = 0;
        try {
            fileIn = new FileInputStream(filePathName);

            out = new ByteArrayOutputStream();
            while (true) {
                // Reads one byte per call until read returns -1 at end of file.
                i = fileIn.read();
                if (i != -1) {
                    out.write(i);
                } else {
                    break;
                }
            }
        } catch (Exception e) {
            log.error(e.toString());
            e.printStackTrace();
            // Any failure is logged and rethrown as a bare Exception with no message or cause.
            throw new Exception();
        } finally {
            if (null != fileIn) {
                fileIn.close();
            }
            if (null != out) {
                // Closing a ByteArrayOutputStream has no effect, so the returned stream still
                // holds every byte that was read.
                out.close();
            }
        }
        return out;
    }

    /**
     * 读取文件列表
     *
     * @param path    地址
     * @param Charset 编码
     * @return
     */
    public List<String> readWithLine(String path, String Charset) {
        BufferedReader reader = null;
        List<String> ContentList = new ArrayList<>(10);
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), Charset));
            String tempString;
            while ((tempString = reader.readLine()) != null) {
                ContentList.add(tempString);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
            log.error(e.toString());
            // On an IOException the whole result becomes null rather than the lines read so far.
            ContentList = null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    log.error(e.toString());
                }
            }
        }
        return ContentList;
    }

    /**
     * 读取文件内容
     *
     * @param path 文件路径
     * @return
     */
    public String read(String path) {
        // Delegates with UTF-8 as the charset.
        return read(path, "UTF-8");
    }

    /**
     * 读取文件内容
     *
     * @param path 文件路径
     * @param Code 编码
     * @return
     */
    public String read(String path, String Code) {
        BufferedReader reader = null;
        StringBuffer content = new StringBuffer();
        try {
            int line = 1;
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), Code));
            String tempString;
            while ((tempString = reader.readLine()) != null) {
                // Lines are appended with no separator, so a file holding "a" and "b" on two lines
                // reads back as "ab".
                content.append(tempString);
                line++;
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
            log.error(e.toString());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    log.error(e.toString());
                }
            }
        }
        return content.toString();
    }

    /**
     * 读取文件
     *
     * @param path
     */
    public String readFileContent(String path) {
        BufferedReader reader = null;
        StringBuffer content = new StringBuffer();
        try {
            int line;
            // The leading separator makes getResourceAsStream resolve from the classpath root, so
            // "cfg/x.json" is looked up as "/cfg/x.json".
            path = SEPARATOR + path;
            InputStream inputstream = getClass().getResourceAsStream(path);
            if (inputstream == null) {
                // A missing resource is turned into an IOException, which the catch below only
                // logs, so the method returns an empty string.
                throw new FileNotFoundException(path);
            }
            reader = new BufferedReader(new InputStreamReader(inputstream, "UTF-8"));
            line = 1;
            // 一次读入一行，直到读入null为文件结束
            String tempString;
            while ((tempString = reader.readLine()) != null) {
                content.append(tempString);
                line++;
            }
            reader.close();
        } catch (IOException e) {
            log.error(e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    log.error(e);
                }
            }
        }
        return content.toString();
    }

    /**
     * 拷贝文件
     *
     * @param fileFrom
     * @param fileTo
     */
    public boolean copy(String fileFrom, String fileTo) {
        FileInputStream in = null;
        FileOutputStream out = null;
        boolean restlt = false;
        try {
            in = new FileInputStream(fileFrom);
            // The target is truncated or created; it is not appended to.
            out = new FileOutputStream(fileTo);
            byte[] bt = new byte[1024];
            int count;
            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            while ((count = in.read(bt)) > 0) {
                out.write(bt, 0, count);
            }
            in.close();
            out.close();
            // Set only after both streams closed without error, so true means the whole content
            // was written.
            restlt = true;
        } catch (IOException ex) {
            log.error(ex);
        } finally {
            try {
                if (null != in) {
                    in.close();
                }
                if (null != out) {
                    out.close();
                }
            } catch (Exception ee) {
                log.error(ee);
            }
        }
        return restlt;
    }

    public static void main(String[] args) {
        // Writes "TEST" in UTF-8 to a nested path, with the missing parent directories created by
        // _writeNoBr.
        writeNoBr("TEST", "d:/a/b/c/d/test.xml", false, "UTF-8");
    }

    /**
     * 写文件不换行
     *
     * @param content
     * @param path
     * @param appendflag
     * @param fileCode
     */
    public static void writeNoBr(String content, String path, boolean appendflag, String fileCode) {
        _writeNoBr(content, path, appendflag, fileCode);
    }

    /**
     * 写文件不换行
     *
     * @param content
     * @param path
     * @param appendflag 是否追加
     */
    private static void _writeNoBr(String content, String path, boolean appendflag, String fileCode) {
        FileOutputStream fos = null;
        Writer out = null;
        try {
            if (fileCode == null || StringUtils.isEmpty(fileCode.trim())) {
                // A null, empty or whitespace-only code selects GB2312.
                fileCode = "GB2312";
            }
            // Backslashes are normalized so the parent-directory split below works for
            // Windows-style paths too.
            path = path.replace("\\", "/");
            // 判断要保存文件的父目录是否存在，不存在则创建
            String[] pathList = path.split("/");
            String FilePath = "";
            // Joins every segment but the last; for "d:/a/b/c/d/test.xml" this gives "d:/a/b/c/d/"
            // as the directory to create.
            for (int i = 0; i < pathList.length - 1; i++) {
                FilePath += pathList[i] + "/";
            }
            File TempFile = new File(FilePath);
            if (!TempFile.isDirectory()) {
                TempFile.mkdirs();
            }
            // appendflag chooses between appending to and overwriting an existing file.
            fos = new FileOutputStream(path, appendflag);
            out = new BufferedWriter(new OutputStreamWriter(fos, fileCode));
            out.write(content.toString());
        } catch (IOException e) {
            log.error(e);
        } finally {
            try {
                if (out != null) {
                    // Flushing and closing the buffered writer comes before closing fos, so
                    // buffered characters reach the file before the underlying stream is closed.
                    out.flush();
                }
                if (out != null) {
                    out.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                log.error(e);
            }
        }
    }

    /**
     * 递归删目录下所有子文件目录
     *
     * @param File
     * @return
     */
    public static boolean deleteDir(File File) {
        // Children are removed first because File.delete only removes an empty directory.
        if (File.isDirectory()) {
            String[] Children = File.list();
            for (int i = 0; i < Children.length; i++) {
                boolean Success = deleteDir(new File(File, Children[i]));
                // Stops at the first child that cannot be deleted, leaving the rest of the tree in
                // place.
                if (!Success) {
                    return false;
                }
            }
        }
        return File.delete();
    }

    /**
     * 移动文件
     *
     * @param SourceFilePath 源文件
     * @param TargetPath     目标路径
     */
    public static boolean move(String SourceFilePath, String TargetPath) {
        boolean flag = true;
        try {
            File SourceFile = new File(SourceFilePath);
            // The name is joined by plain concatenation, so TargetPath needs a trailing separator,
            // as in "/tmp/" + "a.txt" giving "/tmp/a.txt".
            String MovePath = TargetPath + SourceFile.getName();
            if (log.isInfo()) {
                log.info("【移动的路径】" + MovePath);
            }
            FileUtils Utils = new FileUtils();
            boolean Falg = Utils.copy(SourceFilePath, MovePath);
            if (Falg) {
                // The result of deleting the source is not checked, so true from this method
                // reflects the copy only.
                SourceFile.delete();
            } else {
                flag = false;
            }
        } catch (Exception e) {
            log.error(e);
            flag = false;
        }
        return flag;
    }

    /**
     * 把数组写入文件，使用BufferedWriter写入
     *
     * @param FilePath
     */
    public static void write(String FilePath, String[] ContentArr) {
        BufferedWriter bfw = null;
        try {
            // Opens in overwrite mode with FileWriter's default encoding.
            bfw = new BufferedWriter(new FileWriter(FilePath, false));
            if (ContentArr != null && ContentArr.length > 0) {
                int Line = 1;
                for (String LineText : ContentArr) {
                    bfw.write(LineText);
                    // A line break goes between entries but not after the last, so {"a","b"}
                    // produces "a", a line separator, then "b". A null or empty array leaves an
                    // empty file.
                    if (Line < ContentArr.length) {
                        bfw.newLine();
                    }
                    Line++;
                }
            }
        } catch (Exception e) {
            log.error(e);
        } finally {
            if (bfw != null) {
                try {
                    bfw.close();
                } catch (IOException e) {
                    log.error(e);
                }
            }
        }
    }

    /**
     * 是否文件
     *
     * @param Path 路径
     * @return
     */
    public static boolean checkIsFile(String Path) {
        File file = new File(Path);
        // False for directories and for paths that do not exist.
        return file.isFile();
    }

    /**
     * 获取文件真实路径
     * <p>
     * 因基础路径带有部分文件路径信息，对两个路径中同层级名一致的文件路径去掉
     *
     * @param BasePath
     * @param FilePath
     * @return
     */
    public static String getFilePath(String BasePath, String FilePath) {
        // 基础路径非空，去掉重复路径
        if (!StringUtils.isBlank(BasePath)) {
            // A blank FilePath is replaced by the whole BasePath.
            if (StringUtils.isBlank(FilePath)) {
                FilePath = BasePath;
            } else {
                String[] PathArr = BasePath.split("/");
                String[] FilePathArr = FilePath.split("/");
                // Windows
                if (PathArr.length < 2) {
                    // With fewer than two segments, the base is taken to use backslashes, so
                    // "C:\x\" splits into "C:" and "x".
                    PathArr = BasePath.split("\\\\");
                }
                List<String> PathList = Arrays.asList(PathArr);
                StringBuilder RealPath = new StringBuilder();
                RealPath.append(BasePath);
                // 截取两个路径都有的路径，只保留一个
                for (String PathName : FilePathArr) {
                    // Segments of FilePath already present anywhere in BasePath are dropped. For
                    // base "/data/app/" and file "app/img/a.png", "app" is skipped and the result
                    // is "/data/app/img/a.png".
                    if (!StringUtils.isBlank(PathName) && !PathList.contains(PathName)) {
                        RealPath.append(PathName).append("/");
                    }
                }
                // Removes the slash appended after the last kept segment; if no segment was kept,
                // it removes the base's own last slash.
                RealPath.deleteCharAt(RealPath.lastIndexOf("/"));
                if (log.isInfo()) {
                    log.info("【文件路径】" + RealPath.toString());
                }
                FilePath = RealPath.toString();
            }
        }
        return FilePath;
    }

    /***
     * 将一个文件拷贝到指定目录下
     *
     * @param sourcePath
     *            拷贝出文件的路径
     * @param destinationPath
     *            拷贝到的目录 (文件名沿用源文件名)
     * @return boolean
     */
    public static boolean copyFile(String sourcePath, String destinationPath) {
        boolean result = false;
        try {
            File fileIn = new File(sourcePath);
            if (fileIn.exists()) {
                // destinationPath is treated as a directory, and the source's file name is reused
                // inside it.
                File fileOut = new File(destinationPath, fileIn.getName());

                // 判断文件夹是否存在
                if (!fileOut.getParentFile().exists()) {
                    fileOut.getParentFile().mkdirs();
                }
                FileInputStream in = new FileInputStream(fileIn);
                FileOutputStream out = new FileOutputStream(fileOut);
                // writeStream closes both streams and reports -1 on failure, so result is true
                // only for a completed copy. A missing source leaves result false.
                result = writeStream(in, out) != -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 删除文件
     *
     * @param filePath 文件路径
     * @return 删除是否成功
     */
    public static boolean deleteFile(String filePath) {
        boolean result = false;
        File destinationFile = new File(filePath);
        // A path that does not exist counts as already deleted and returns true.
        if (destinationFile.exists()) {
            if (destinationFile.isDirectory()) { // 删除子目录
                // Contents are deleted depth first so that the directory is empty before its own
                // delete call.
                for (File file : destinationFile.listFiles()) {
                    if (!deleteFile(file.getAbsolutePath())) {
                        return false;
                    }
                }
            }
            if (destinationFile.delete()) {
                result = true;
            }

        } else {
            result = true;
        }
        return result;
    }

    /**
     * 删除目录下的所有文件
     *
     * @param dirPath
     * @return
     */
    public static boolean cleanDirectory(String dirPath) {
        File destinationDir = new File(dirPath);
        // Missing paths and plain files are both reported as success without doing anything.
        if (!destinationDir.exists() || !destinationDir.isDirectory()) {
            return true; // 目录不存在，也算清空成功
        }
        // 删除所有文件
        for (File file : destinationDir.listFiles()) {
            // The directory itself is kept; only its entries are removed, and the method stops at
            // the first failure.
            if (!deleteFile(file.getAbsolutePath())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Copies until end of stream through 8 KB buffers and closes both in and out. Returns the
     * number of bytes written, or -1 on an IOException, whose error is printed.
     */
    public static int writeStream(InputStream in, OutputStream out) {
        // transfer
        byte[] buffer = new byte[8 * 1024];
        // Both wrappers use the same 8 KB size as the transfer buffer, and closing them later also
        // closes the caller's streams.
        BufferedInputStream bis = new BufferedInputStream(in, buffer.length);
        BufferedOutputStream bos = new BufferedOutputStream(out, buffer.length);
        int count = 0;
        int n = 0;
        try {
            while (-1 != (n = bis.read(buffer, 0, buffer.length))) {
                bos.write(buffer, 0, n);
                // count is the running total of bytes written; a 20 KB input, for example, gives
                // reads of 8192, 8192 and 4096 bytes, totalling 20480.
                count += n;
            }
            bos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            count = -1;
        } finally {
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                bis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return count;
    }
}
