/*
 * Checks file names and sizes against limits and an extension whitelist that the class loads once
 * from ConfigManager, then writes, deletes or opens files under a directory the caller gives.
 * Every public method first rejects a null path, plus a null source for uploads, and then calls
 * validateFileName. Only after that does it reach the file system through new File(path,
 * filename). Upload size is checked against the configured limit, either up front from the
 * multipart size or while a stream is copied.
 */
package com.baidu.scan.safesdk;

import com.baidu.scan.safesdk.exceptions.InvalidFileException;
import com.baidu.scan.safesdk.exceptions.InvalidParamException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.springframework.web.multipart.MultipartFile;

/**
 *
 * 安全文件类
 * 用于进行服务端的文件上传、下载操作，文件名验证
 */
public class SafeFile {
    /**
     * 上传文件的文件名的最长长度，默认-1，不加限制，设置为负数可以取消限制
     */
    private static int uploadFileNameLength = -1;

    /**
     * 上传文件的内容的最大长度，默认-1，不加限制，设置为负数可以取消限制
     */
    private static long uploadContentLength = -1;

    /**
     * 可使用的文件后缀名白名单，文件后缀名不在白名单内则无法使用
     */
    private static Set<String> extWhitelist;

    /**
     * 是否允许无后缀名的文件上传
     */
    private static boolean allowNoExt;

    /**
     * A match anywhere in the name rejects it: slash, angle brackets, semicolon, colon, asterisk,
     * question mark, backslash, or a NUL character written as an octal escape.
     */
    private static final Pattern INVALID_PATTERN = Pattern.compile("[/<>;:*?\\\\]|(\\00)");
    private static Logger logger = Logger.getLogger(SafeFile.class.getName());

    static {
        // Runs once when the class loads, and nothing else calls loadConfig, so later
        // configuration changes are not seen.
        loadConfig();
    }

    /**
     * 读取配置，设置文件名长度、内容长度、后缀名白名单以及是否允许无后缀名
     */
    private static void loadConfig() {
        uploadFileNameLength = ConfigManager.getFileNameLength();
        uploadContentLength = ConfigManager.getFileContentLength();
        String[] extensions = ConfigManager.getFileExtensionWhitelist();
        // Entries are lower-cased here and the extension is lower-cased in validateFileName, so
        // matching ignores case; with a null or empty list, no extension passes.
        extWhitelist = new HashSet<String>();
        if (extensions != null && extensions.length > 0) {
            for (String extension : extensions) {
                extWhitelist.add(extension.toLowerCase());
            }
        }
        allowNoExt = ConfigManager.getFileAllowNoExtension();
    }

    /**
     * 验证文件名是否合法
     *
     * @param filename 文件名
     * @throws InvalidFileException   当文件名不合法时抛出此异常
     * @throws InvalidParamException  当文件名为null时抛出此异常
     */
    public static void validateFileName(String filename) throws InvalidFileException, InvalidParamException {
        if(filename == null){
            throw new InvalidParamException("null");
        }
        if (INVALID_PATTERN.matcher(filename).find()) {
            throw new InvalidFileException("file name contain invalid character: " + filename);
        }

        // A negative limit turns the check off; with a limit of 20, a 21-character name is
        // rejected and a 20-character one passes.
        if(uploadFileNameLength >= 0 && filename.length() > uploadFileNameLength){
            throw new InvalidFileException(String.format("length of file name > %d: %s",uploadFileNameLength, filename));
        }

        // Split drops trailing empty pieces, so "report.tar.gz" is checked as "gz", ".htaccess"
        // gives "" and "htaccess" and is checked as "htaccess", and "readme" gives one piece and
        // counts as having no extension.
        String[] segment = filename.split("\\.");//按点分割，根据后缀名判断文件格式
        if (segment.length < 2) {//无后缀名
            if(!allowNoExt){
                throw new InvalidFileException("no extension: " + filename);
            }
            return;
        }
        String ext = segment[segment.length - 1];
        if (!extWhitelist.contains(ext.toLowerCase())) {
            throw new InvalidFileException("invalid extension: " + ext);
        }
    }

    /**
     * 上传文件
     *
     * @param file     要上传的文件
     * @param filename 文件名（不含路径）
     * @param path     文件要存放的路径
     * @throws InvalidFileException   当文件名不合法或文件内容过长时抛出此异常
     * @throws InvalidParamException  当file、filename或path为null时抛出此异常
     * @throws IOException            当路径不存在时抛出此异常
     * @throws IllegalStateException  当路径不存在时抛出此异常
     */
    public static void uploadFile(MultipartFile file, String filename, String path) throws InvalidFileException,
            InvalidParamException, IOException, IllegalStateException {
        // A null filename is not tested here because validateFileName throws InvalidParamException
        // for it.
        if (file == null || path == null) {
            throw new InvalidParamException("null");
        }
        validateFileName(filename);
        // The size comes from the multipart data before anything is written, so an upload that is
        // too long leaves no file behind.
        if(uploadContentLength >= 0 && file.getSize() > uploadContentLength){
            throw new InvalidFileException(String.format("length of file content > %d: %d",uploadContentLength, file.getSize()));
        }
        file.transferTo(new File(path, filename));
    }

    /**
     * 根据输入流上传文件
     *
     * @param filename    文件名（不含路径）
     * @param inputStream 生成的文件，从此文件的输入流获取文件的内容
     * @param path        文件要存放的路径
     * @throws InvalidFileException   当文件名不合法或文件内容过长时抛出此异常
     * @throws InvalidParamException  当inputStream、filename或path为null时抛出此异常
     * @throws IOException            当路径不存在时抛出此异常
     */
    public static void uploadFile(InputStream inputStream, String filename, String path) throws InvalidFileException,
            InvalidParamException, IOException {
        if (inputStream == null || path == null) {
            throw new InvalidParamException("null");
        }
        validateFileName(filename);

        File file = new File(path, filename);
        // The file is created, or truncated if it exists, before any byte is read, so it is on
        // disk even when the stream proves too long.
        OutputStream os = new FileOutputStream(file);
        int bytesRead = 0;
        long totalBytes = 0;
        byte[] buffer = new byte[1024];
        try {
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                os.write(buffer, 0, bytesRead);
                totalBytes += bytesRead;
                // Copying stops as soon as the total passes the limit; with a limit of 1000 and a
                // first read of 1024 bytes, the loop ends at 1024 and the extra bytes stay on disk
                // until the delete below.
                if(uploadContentLength >= 0 && totalBytes > uploadContentLength){
                    break;
                }
            }
        } finally {
            // The stream is closed before the delete below, and also when a read or write
            // throws, so no open handle remains on the file.
            os.close();
        }

        // The same test as in the loop tells an over-long copy from a normal end of stream; the
        // partial file is deleted, and a failed delete is only logged before the exception.
        if(uploadContentLength >= 0 && totalBytes > uploadContentLength){
            if(!file.delete()){
                logger.info("delete file failed: " + file.getPath());
            }
            throw new InvalidFileException(String.format("length of file content > %d: %d", uploadContentLength ,totalBytes));
        }
    }

    /**
     * 删除指定路径下指定文件名的文件
     *
     * @param filename 文件名（不含路径）
     * @param path     文件要存放的路径
     * @return 文件删除成功为true，失败或文件不存在为false
     * @throws InvalidFileException   当文件名不合法时抛出此异常
     * @throws InvalidParamException  当filename或path为null时抛出此异常
     */
    public static boolean deleteFile(String filename, String path) throws InvalidFileException, InvalidParamException {
        if (path == null) {
            throw new InvalidParamException("null");
        }
        validateFileName(filename);
        // File.delete returns false rather than throwing when the file is missing or cannot be
        // removed.
        return new File(path, filename).delete();
    }

    /**
     * 从指定路径读取指定的文件，并返回其输入流
     *
     * @param filename 文件名（不含路径）
     * @param path     文件要存放的路径
     * @throws InvalidFileException   当文件名不合法时抛出此异常
     * @throws InvalidParamException  当filename或path为null时抛出此异常
     * @throws FileNotFoundException  当文件不存在时抛出此异常
     */
    public static InputStream downloadInputStream(String filename, String path) throws InvalidFileException,
            InvalidParamException, FileNotFoundException {
        if (path == null) {
            throw new InvalidParamException("null");
        }
        validateFileName(filename);
        // The caller owns the returned stream and must close it.
        return new FileInputStream(new File(path, filename));
    }
}
