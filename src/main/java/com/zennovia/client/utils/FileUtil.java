/*
 * Static file helpers: building and testing dir/name paths, reading and writing whole files as
 * bytes or text, copying, measuring and clearing directories, hashing a file with MD5, re-encoding
 * an image at a reduced sample size, and resolving a picked image's uri to a path. The dir/name
 * helpers go through joinPath, and readText goes through readStream. Several methods print caught
 * exceptions and return null, false or zero instead of throwing; readText, readStream, writeText,
 * copyFile and getDirectorySize let exceptions reach the caller.
 */
package com.zennovia.client.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.text.DecimalFormat;

/**
 * 文件IO工具类
 */
public class FileUtil {
    private static final String tag = "FileUtil";
    /**
     * Chunk size for copyFile's read and write loop: 8 KiB.
     */
    private final static int bufferSize = 8 * 1024;

    /**
     * Always inserts "/", so a dir already ending in one gives a doubled separator, which File
     * collapses when the path is used.
     */
    public static String joinPath(String dir, String fileName) {
        return dir + "/" + fileName;
    }

    public static boolean existsInDir(String dir, String fileName) {
        File file = new File(joinPath(dir, fileName));
        return file.exists();
    }

    public static boolean exists2(String filePath) {
        File file2 = new File(filePath);
        return file2.exists();
    }

    // 删除目录下的指定文件
    public static boolean existsInDirChecked(String dir, String fileName) {
        String filePath = joinPath(dir, fileName);
        return deleteFile(filePath);
    }

    /**
     * 删除单个文件
     *
     * @param filePath 被删除文件的文件名
     * @return 文件存在并已尝试删除返回true, 否则返回false
     */
    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns null when the file is missing or cannot be opened; otherwise the caller owns the
     * stream and must close it.
     */
    public static InputStream openInputStream(String dir, String fileName) {
        InputStream inputStream = null;
        try {
            if (existsInDir(dir, fileName)) {
                inputStream = new FileInputStream(joinPath(dir, fileName));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            inputStream = null;
        }
        return inputStream;
    }

    /**
     * 读取文件
     */
    public static byte[] readBytes(File file) {
        byte[] data = null;
        if (file != null && file.exists()) {
            InputStream stream = null;
            // The buffer is sized from the file length at this moment, cast to int.
            data = new byte[(int) file.length()];
            int len = 0;
            try {
                stream = new FileInputStream(file);
                int r;
                // read may fill less than asked, so reading resumes at offset len until the array
                // is full; an early -1 stops the loop and leaves the rest zero.
                while (len < data.length) {
                    r = stream.read(data, len, data.length - len);
                    if (r < 0) break;
                    len += r;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // A read failure yields null rather than a partial array; a null or missing file
                // also yields null.
                data = null;
            } catch (IOException e) {
                e.printStackTrace();
                data = null;
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return data;
    }

    public static int getSizeKb(String filePath) {
        File file = new File(filePath);
        int size = 0;
        if (file.exists()) {
            try {
                FileInputStream fis = new FileInputStream(file);
                try {
                    // For a file stream, available() gives the bytes not yet read, here the whole
                    // file. The division is by 1000 and truncates, so 2,500 bytes gives 2. A
                    // missing or unreadable file gives 0.
                    size = fis.available() / 1000;
                } finally {
                    fis.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return size;
    }

    public static String readText(File file) throws IOException {
        // An empty file gives ""; a missing file throws FileNotFoundException from the
        // constructor.
        String data = "";
        InputStream stream = null;
        try {
            stream = new FileInputStream(file);
            data = readStream(stream);
        } finally {
            if (stream != null) stream.close();
        }
        return data;
    }

    /**
     * Decodes with the platform default charset and ends every line, the last included, with CRLF:
     * "a\nb" becomes "a\r\nb\r\n". Closing the reader closes inputStream as well.
     */
    public static String readStream(InputStream inputStream) throws IOException {
        StringBuffer sb = new StringBuffer();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line).append("\r\n");
            }
        } finally {
            if (br != null) br.close();
        }
        return sb.toString();
    }

    public static void writeText(File file, String text) throws IOException {
        DataOutputStream stream = null;
        try {
            stream = new DataOutputStream(new FileOutputStream(file));
            // Bytes are in the platform default charset; FileOutputStream truncates any existing
            // file before the write.
            stream.write(text.getBytes());
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
    }

    public static void copyFile(File src, File dst) throws IOException {
        BufferedInputStream is = null;
        BufferedOutputStream os = null;
        try {
            is = new BufferedInputStream(new FileInputStream(src));
            os = new BufferedOutputStream(new FileOutputStream(dst));
            int actualBytes = 0;
            byte[] buf = new byte[bufferSize];
            // Each chunk is written only up to the count read; -1 marks the end of src.
            while ((actualBytes = is.read(buf)) != -1) {
                os.write(buf, 0, actualBytes);
            }
            os.flush();
        } finally {
            if (is != null) is.close();
            if (os != null) os.close();
        }
    }

    /**
     * Adds file lengths at every depth and counts nothing for the directories themselves. f and
     * every directory below it must be listable, since the array from listFiles is used without a
     * null check.
     */
    public static long getDirectorySize(File f) throws Exception {

        long size = 0;

        File flist[] = f.listFiles();

        for (int i = 0; i < flist.length; i++) {

            if (flist[i].isDirectory()) {

                size = size + getDirectorySize(flist[i]);

            } else {

                size = size + flist[i].length();
            }
        }
        return size;
    }


    /**
     * Thresholds are binary and values get two decimals: 1023 gives "1023.00B", 1536 gives "1.50K"
     * and 1048576 gives "1.00M".
     */
    public static String formatSize(long size) {

        String stringSize = "";

        DecimalFormat df = new DecimalFormat("0.00");

        if (size < 1024) {

            stringSize = df.format((double) size) + "B";

            System.out.println(stringSize);

        } else if (size < 1048576) {

            stringSize = df.format((double) size / 1024) + "K";

        } else if (size < 1073741824) {

            stringSize = df.format((double) size / 1048576) + "M";

        } else {

            stringSize = df.format((double) size / 1073741824) + "G";

        }

        return stringSize;

    }


    /**
     * Deletes every file under path at any depth but leaves the directories. Returns false for a
     * missing or non-directory path; otherwise it returns true only when at least one subdirectory
     * was met, whatever was deleted.
     */
    public static boolean deleteDirectoryContents(String path) {
        File file = new File(path);
        if (!file.exists() || !file.isDirectory())
            return false;
        boolean flag = false;
        String tempList[] = file.list();
        for (int i = 0; i < tempList.length; i++) {
            // Avoids a doubled separator when path already ends in one; the recursive call below
            // joins with "/" regardless.
            if (path.endsWith(File.separator)) {
                file = new File(path + tempList[i]);
            } else
                file = new File(path + File.separator + tempList[i]);
            if (file.isFile())
                file.delete();
            if (file.isDirectory()) {
                deleteDirectoryContents(path + "/" + tempList[i]);
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Returns -1 when the path is not a directory, a missing path included, and -2 when listing
     * fails; otherwise it counts the immediate entries, files and subdirectories alike.
     */
    public static int countFiles(File directory) {
        if (!directory.isDirectory())
            return -1;

        File[] files = directory.listFiles();
        if (files == null)
            return -2;

        return files.length;
    }

    /**
     * Reads the first 16 bytes, the MD5 digest length, and writes two lowercase hex digits per
     * byte, high nibble first: 0x3F gives "3f". Masking with 0xf keeps a sign-extended negative
     * byte inside 0..15.
     */
    private static String toHex(byte[] hash) {
        char[] toDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        char[] result = new char[32];
        int j = 0;
        for (int i = 0; i < 16; i++) {
            byte b = hash[i];
            result[j++] = toDigits[(b >>> 4) & 0xf];
            result[j++] = toDigits[b & 0xf];
        }
        return new String(result);
    }

    /**
     * 获取文件MD5值
     *
     * @param file file
     * @return 文件的MD5值
     */
    public static String md5(File file) {
        // Feeds the file through the digest in 2 KiB chunks, so the file is never held whole in
        // memory; returns null when MD5 is unavailable or the file cannot be read.
        String filemd5 = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(file);
                byte[] buffer = new byte[2048];
                int len = 0;
                long startTime = System.currentTimeMillis();
                while ((len = fileInputStream.read(buffer)) != -1) {
                    digest.update(buffer, 0, len);
                }
                byte[] md5Byte = digest.digest();
                filemd5 = toHex(md5Byte);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filemd5;
    }

    /**
     * 压缩图片到指定文件
     */
    public static String compressImage(File srcFile, String destFileName) {
        String destFilePath = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This pass only fills outWidth and outHeight; no pixels are decoded.
            options.inJustDecodeBounds = true;
            options.inSampleSize = 6;
            FileInputStream fis = new FileInputStream(srcFile);
            BitmapFactory.decodeStream(fis, null, options);
            fis.close();
            // 最终压缩倍数,8,表示压缩为原来的1/8, 2->1/2,4->1/4 ,8->1/8
            int scale = 1;
            // 如果大于所需宽度,或高度,继续压缩0.5倍
            while (options.outWidth / scale / 2 >= 75 && options.outHeight / scale / 2 >= 75) {
                // 最终压缩倍数,8,表示压缩为原来的1/8, 2->1/2,4->1/4 ,8->1/8
                scale *= 2;
            }
            // 加载图片到内存
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            fis = new FileInputStream(srcFile);
            Bitmap bitmap = BitmapFactory.decodeStream(fis, null, o2);
            fis.close();
            // 输出
            File destFile = new File(destFileName);
            FileOutputStream out = new FileOutputStream(destFile);
            try {
                // Writes a full-quality JPEG, replacing any existing destFile.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            } finally {
                out.close();
            }
            // Set only when every step succeeded; any exception is dropped and null is returned.
            destFilePath = destFile.getAbsolutePath();
            Log.e("getAbsolutePath", destFile.getAbsolutePath());
        } catch (Exception e) {

        }
        return destFilePath;
    }

    /**
     * The file behind a picked picture: a file: uri gives its path, a content: uri the file the
     * media store keeps for it (null when it keeps none).
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // Only the DATA column is requested, so it is index 0. A cursor with no rows leaves path
        // null, and the cursor is closed either way.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }
}
