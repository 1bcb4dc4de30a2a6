/*
 * Static file helpers: existence checks, directory creation, free-space and size queries, size
 * formatting, stream reading and copying, string writing, type sniffing from leading bytes, name
 * splitting, and recursive size and delete. The methods are independent of each other. The stream
 * helpers close the streams they are handed once done, so callers must not reuse them. getMimeType
 * reads the first 12 bytes and tests them against the header arrays in a fixed order, and
 * getImageExtension maps that result to a file suffix.
 */
package solid.util;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.system.Os;
import android.text.TextUtils;

import com.ss.android.common.util.MiscHelpers;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Locale;

/**
 * 功能： 文件处理工具
 */
@SuppressWarnings("ConstantConditions")
public final class FileUtils2 {
    /**
     * Signatures tested by getMimeType. Each is compared from offset 0, except webpHeader, whose
     * halves are compared at offsets 0-3 and 8-11, and mp4Header, of which only the entries at
     * offsets 4-7 are compared.
     */
    private static final byte[] gifHeader89 = new byte[]{'G', 'I', 'F', '8', '9', 'a'};
    private static final byte[] gifHeader87 = new byte[]{'G', 'I', 'F', '8', '7', 'a'};
    private static final byte[] jpegHeader = new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF};
    private static final byte[] pngHeader = new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};
    private static final byte[] webpHeader = new byte[]{'R', 'I', 'F', 'F', 'W', 'E', 'B', 'P'};
    private static final byte[] mp4Header = new byte[]{0x00, 0x00, 0x00, 0x00, 0x66, 0x74, 0x79, 0x70};

    // ///////////
    // path
    // ///////////
    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String path = Environment.getExternalStorageDirectory().toString();
            try {
                android.system.StructStatVfs info = Os.statvfs(path);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 原样返回传入的字符串
     */
    public static String identity(String word) {
        return word;
    }

    // /////////////
    // basic validation
    // /////////////

    /**
     * 文件是否存在
     */
    public static boolean fileExists(@Nullable String filePath) {
        // A null or empty path returns false without touching the file system.
        if (TextUtils.isEmpty(filePath)) return false;

        File file = new File(filePath);
        return file.exists();
    }


    /**
     * 文件是否存在，且不为空文件
     */
    public static boolean fileExistsNonEmpty(@Nullable String filePath) {
        if (TextUtils.isEmpty(filePath)) return false;
        File file = new File(filePath);
        // A directory also passes exists(), and File.length() is unspecified for directories, so
        // the non-empty test is meaningful only for regular files.
        return file.exists() && file.length() != 0;
    }

    // ///////////////
    // basic operations
    // ///////////////

    /**
     * 检查目录存在，不存在则自动创建
     */
    public static boolean ensureDir(String dir) {
        File file = new File(dir);
        // Also returns true when a regular file already sits at that path, so true does not
        // guarantee a directory. mkdirs creates any missing parents.
        return file.exists() || file.mkdirs();
    }

    /**
     * @return bytes available the external storage.
     */
    public static long availableStorageBytes() {
        long storage;
        String externalDir = Environment.getExternalStorageDirectory().toString();
        LogUtils.logDebug("FileUtils");
        try {
            StatFs stats = new StatFs(externalDir);
            // The long getters exist from API 18. On older versions the int getters are widened
            // before multiplying so the product cannot overflow int. For example, 1,000,000 free
            // blocks of 4096 bytes give 4,096,000,000 bytes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                storage = stats.getAvailableBlocksLong() * stats.getBlockSizeLong();
            } else {
                storage = (long) stats.getAvailableBlocks() * stats.getBlockSize();
            }
            LogUtils.logDebug("FileUtils");
        } catch (RuntimeException e) {
            LogUtils.logError("FileUtils", "getAvailableStorage - exception. return 0");
            storage = 0;
        }
        return storage;
    }

    /**
     * 文件大小，根据大小自动添加后缀 GB MB KB 。
     */
    public static String formatSize(long length) {
        String baseFormat = "%.0f";
        // The bounds are strict. Zero prints as "0 MB". Exactly 1024 prints as "1024 B", and
        // exactly 1073741824 as "1024 MB". 1536 is 1.5 KB, which %.0f rounds to "2 KB". 1572864
        // gives "2 MB". A negative length falls through to the byte branch.
        if (0 == length) {
            return "0 MB";
        } else if (length > 1073741824) {
            baseFormat = "%.2f";
            return String.format(Locale.getDefault(), baseFormat,
                    (float) length / 1024 / 1024 / 1024) + " GB";
        } else if (length > 1048576) {
            // MB
            baseFormat = "%.0f";
            return String.format(Locale.getDefault(), baseFormat, (float) length / 1024 / 1024) + " MB";
        } else if (length > 1024) {
            // KB
            baseFormat = "%.0f";
            return String.format(Locale.getDefault(), baseFormat, (float) length / 1024) + " KB";
        } else {
            baseFormat = "%d";
            return String.format(Locale.getDefault(), baseFormat, length) + " B";
        }
    }

    /**
     * @return 检测外置存储是否挂载 see {@link Environment#MEDIA_MOUNTED}
     */
    public static boolean isExternalStorageMounted() {
        final String state = Environment.getExternalStorageState();
        // Compares with the literal "mounted", which is the value of Environment.MEDIA_MOUNTED.
        return state.equals("mounted");
    }

    // ///////////
    // streams
    // ///////////

    /**
     * @param input 输入流
     * @return 将 inputStream 内容读取为 String 后关闭 inputStream.
     */
    @NonNull
    public static String readString(InputStream input) {
        // Decodes with the platform default charset in 8 KB chunks until read returns -1. An
        // IOException returns whatever text was read so far.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(input));
        StringBuilder result = new StringBuilder();
        char[] buffer = new char[8 * 1024];
        int readLength;
        try {
            while ((readLength = bufferedReader.read(buffer, 0, buffer.length)) > 0) {
                result.append(buffer, 0, readLength);
            }
        } catch (IOException e) {
            LogUtils.logWarn("FileUtils");
        } finally {
            MiscHelpers.closeQuietly(bufferedReader);
        }
        return result.toString();
    }

    /**
     * @return 获取文件的 mime type.
     */
    @NonNull
    public static String getMimeType(String filePath) {
        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(new File(filePath)));
            // Bytes the read does not fill stay zero, so a file shorter than a signature cannot
            // match it at the compared offsets.
            byte[] byteHead = new byte[12];
            in.read(byteHead); // we assume don't past the `12` restriction.
            // Checks run in order: GIF, JPEG, PNG, WebP, then MP4. The first match wins.
            if (startsWith(byteHead, gifHeader89) || startsWith(byteHead, gifHeader87)) {
                return "image/gif";
            } else if (startsWith(byteHead, jpegHeader)) {
                return "image/jpeg";
            } else if (startsWith(byteHead, pngHeader)) {
                return "image/png";
            } else if (isWebp(byteHead)) {
                return "image/webp";
            } else if (isMp4(byteHead)) {
                return "video/avc";
            }
            // Unrecognised headers return here. The log line below is reached only after a caught
            // exception, such as a missing file.
            return "";
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            MiscHelpers.closeQuietly(in);
        }
        // 返回空字符串，告诉调用方，我们不认识此文件。
        LogUtils.logError("FileUtils", "unknown mime: " + filePath);
        return "";
    }

    /**
     * @return 获取图片文件扩展名。
     */
    public static String getImageExtension(String filePath) {
        // Anything that is not a recognised image type, including an empty result and video/avc,
        // falls back to ".jpg".
        String mime = getMimeType(filePath);
        if ("image/gif".equals(mime)) {
            return ".gif";
        } else if ("image/png".equals(mime)) {
            return ".png";
        } else if ("image/webp".equals(mime)) {
            return ".webp";
        } else if ("image/jpeg".equals(mime)) {
            return ".jpg";
        } else {
            return ".jpg";
        }
    }

    /**
     * 将文件写到 outputStream.
     *
     * @return 返回是否成功
     */
    public static boolean copyStream(InputStream inputStream, OutputStream outputStream) {
        // Returns false on an IOException. In both cases transfer has closed both streams.
        try {
            transfer(inputStream, outputStream);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 将文件复制到另一个路径
     *
     * @param from 源文件
     * @param to   目标路径
     * @throws IOException 读写错误
     */
    public static void copyFile(File from, File to) throws IOException {
        // Opening the output stream creates or truncates the destination, so its parent directory
        // must already exist.
        FileInputStream inputStream = new FileInputStream(from);
        FileOutputStream outputStream = new FileOutputStream(to);
        transfer(inputStream, outputStream);
    }

    /**
     * @param inputStream  将输入流填充到 outputStream
     * @param outputStream 目标流
     */
    private static void transfer(InputStream inputStream, OutputStream outputStream) throws IOException {
        // Copies in 32 KB chunks until read returns -1, then flushes before the finally block
        // closes both streams.
        byte[] buffer = new byte[32 * 1024];
        try {
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                outputStream.write(buffer, 0, read);
            }
            outputStream.flush();
        } finally {
            MiscHelpers.closeQuietly(inputStream);
            MiscHelpers.closeQuietly(outputStream);
        }
    }

    // ///////////
    // string && file
    // ///////////

    /**
     * 将 `src` String 写入到 `dst` 文件。
     *
     * @return 返回是否成功
     */
    public static boolean writeString(String src, File dst) {
        try {
            // FileWriter without an append flag replaces any existing content and uses the default
            // charset.
            BufferedWriter writer = new BufferedWriter(new FileWriter(dst));
            writer.write(src);
            MiscHelpers.closeQuietly(writer);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * @return 检测 bytes 的前几个字节，是否包含 prefix 指定的字节数组
     */
    private static boolean startsWith(byte[] bytes, byte[] prefix) {
        // Returns false for a null prefix or an input shorter than the prefix. Otherwise every
        // prefix byte must equal the byte at the same index.
        if (prefix == null || bytes.length < prefix.length) {
            return false;
        }

        for (int i = 0; i < prefix.length; i++) {
            if (bytes[i] != prefix[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * @return 是否是 WEBP 图片
     */
    private static boolean isWebp(byte[] bytes) {
        byte[] header = webpHeader;
        int byteCount = 4;
        // The second loop walks both arrays from the end. With i = 0, bytes[11] is compared to
        // webpHeader[7]; with i = 3, bytes[8] is compared to webpHeader[4]. bytes must therefore
        // hold at least 12 entries, as getMimeType provides.
        for (int i = 0; i < byteCount; i++) {
            if (bytes[i] != header[i]) {
                return false;
            }
        }
        for (int i = 0; i < byteCount; i++) {
            if (bytes[12 - i - 1] != header[8 - i - 1]) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return {@code true} when bytes is equal to mp4 header
     */
    private static boolean isMp4(byte[] bytes) {
        int byteCount = 8;
        // Starts at index 4, skipping the first four bytes, so bytes must hold at least 8 entries.
        for (int i = 4; i < byteCount; i++) {
            if (bytes[i] != mp4Header[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * 获取 扩展名.
     */
    public static String getExtension(File file) {
        String realName = file.getName();
        // The extension excludes the dot. "photo.tar.gz" gives "gz", "README" gives "", "name."
        // gives "", and ".imei" gives "imei", because a dot at index 0 still counts.
        int split = realName.lastIndexOf(".");
        if (split < 0) split = realName.length();
        else split++;
        return realName.substring(split);
    }

    /**
     * 获取没有扩展名的 fileName
     */
    public static String getNameWithoutExtension(File file) {
        String realName = file.getName();
        int split = realName.lastIndexOf(".");
        // Unlike getExtension, split <= 0 keeps a leading-dot name whole, so ".imei" stays
        // ".imei". "photo.tar.gz" gives "photo.tar".
        if (split <= 0) split = realName.length();
        return realName.substring(0, split);
    }

    // 返回上一级目录的名字
    public static String getParentDirName(String path) {
        if (TextUtils.isEmpty(path)) return "";
        // split takes a regex and drops trailing empty parts. With a slash separator,
        // "/sdcard/DCIM/a.jpg" gives ["", "sdcard", "DCIM", "a.jpg"].
        String[] parent = path.trim().split(File.separator);
        boolean isDir = false;
        String newPath = path.trim();
        if (!TextUtils.isEmpty(newPath)) {
            File file = new File(newPath);
            if (file.exists() && file.isDirectory()) {
                isDir = true;
            }
        }
        String parentPath = "";
        // An existing directory names itself, so "/sdcard/DCIM" gives "DCIM". Anything else,
        // including a missing path, gives the segment before the last: "/sdcard/DCIM/a.jpg" gives
        // "DCIM". A single segment such as "a.jpg" gives "".
        if (isDir) {
            parentPath = parent[parent.length - 1];
        } else {
            if (parent.length >= 2)
                parentPath = parent[parent.length - 2];
        }

        return parentPath;
    }

    public static long getDirSize(File dir) {
        long dirSize = 0;
        try {
            // listFiles returns null for a regular file or an unreadable directory. The loop then
            // throws a NullPointerException, which is caught below, so that level contributes only
            // what it summed before the failure (0 for a file).
            File[] files = dir.listFiles();
            for (File file : files) {
                if (file.isDirectory()) {
                    dirSize += getDirSize(file);
                } else {
                    dirSize += file.length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dirSize;
    }

    /**
     * 删除指定文件
     *
     * @param flag true 同时删除 path 本身（文件夹需为空），false 是不删除
     * @return true 成功 false 失败
     */
    public static boolean deleteFile(String path, boolean flag) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        try {
            File file = new File(path);
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                // Children are always deleted with flag true, so flag only affects the top path:
                // false empties a directory but keeps it.
                for (File chidFlie : files) {
                    deleteFile(chidFlie.getAbsolutePath(), true);
                }
            }
            if (flag) {
                if (!file.isDirectory()) {
                    file.delete();
                } else if (file.listFiles().length == 0) {
                    file.delete();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // True means only that no exception was thrown. The results of the individual delete()
        // calls are not checked, so some entries may remain.
        return true;
    }

}
