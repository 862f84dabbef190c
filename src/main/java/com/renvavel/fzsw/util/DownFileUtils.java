/*
 * Measures storage and walks directories for a download feature. It turns StatFs block counts into
 * byte totals and hands those to DownStringUtils.formatFileSize for display strings. It also sums
 * file sizes recursively and collects .pdf, .doc and .docx files from a directory tree into a list
 * the caller supplies. Files in the app's private files directory are checked or deleted through a
 * Context. All methods are static, and none keeps state between calls apart from the list the
 * caller passes in.
 */
package com.renvavel.fzsw.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.renvavel.fzsw.config.AppConfig;

import java.io.File;
import java.util.List;

public class DownFileUtils {

    public static String getTotalSpace(String path){

        return DownStringUtils.formatFileSize(getTotalSize(path));
    }

    /**
     * Multiplies the long block count by the int block size, so the product is computed in long
     * arithmetic.
     */
    public static long getTotalSize(String path){
        StatFs statFs = new StatFs(path);
        int blockSize = statFs.getBlockSize();
        long totalblocks = statFs.getBlockCount();
        return totalblocks * blockSize;
    }


    // 查询剩余空间，结果始终为 true
    public static boolean isFreeSpaceInsufficient() {
        long availableSize = DownFileUtils.getAvailableSize(Environment.getExternalStorageDirectory().getAbsolutePath());
        return true;
    }

    // sdcard 存储空间剩余的下限制，约 200m
    private static final long MAX_FREE_SPACE = 200000000;

    // 获取磁盘剩余的可用空间
    public static long getAvailableSize(String path) {
        StatFs fsInfo = new StatFs(path);
        // The cast widens before multiplying, so large volumes don't overflow int arithmetic.
        return (long) fsInfo.getAvailableBlocks() * fsInfo.getBlockSize();
    }

    public static long getSystemAvailable() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // Integer division truncates to whole gigabytes of the data partition: 5.9 GB free yields
        // 5, and anything under 1 GB yields 0.
        return availableBlocks * blockSize / 1024 / 1024 / 1024;
    }

    /**
     * Recurses into subdirectories and adds the length of every regular file. A path that is not a
     * directory, or whose listing fails, contributes 0 because listFiles returns null.
     */
    public static long getFolderSize(File file) {
        long count = 0;
        try {
            File[] files = file.listFiles();
            if (null != files) {
                for (File file1 : files) {
                    if (file1.isDirectory()) {
                        count += getFolderSize(file1);
                    } else {
                        count += file1.length();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    private static String getDefaultPercent() {
        return "0.0%";
    }

    public static String getAvailable(String path) {
        return DownStringUtils.formatFileSize(getAvailableSize(path));
    }

    private static File makeSomeDir(Context context, String rootFolderName, int fileId) {
        File file = null;
        StringBuilder sb = new StringBuilder();
        sb.append(AppConfig.getInstance().PATH_APP_VIDEO).append(File.separator) .append(fileId).append(File.separator);
        file = new File(sb.toString());
        if (!file.exists())
            file.mkdirs();
        return file;
    }

    /**
     * Fills the caller's list depth first with every file whose name ends in .pdf, .doc or .docx,
     * and prints each entry it visits. It skips any File already in the list, since File.equals
     * compares paths. Matching is case-sensitive, so "A.PDF" is not collected. A missing or
     * unreadable path returns with the list unchanged.
     */
    public static void getPdfFiles(List<File> pdfFileList,String path)
    {
        File f = new File(path);
        File[] files = f.listFiles();
        if (files == null) {
            return;
        }
        for (File f2 : files) {
            if (f2.isDirectory()) {
                getPdfFiles(pdfFileList,f2.getAbsolutePath());
                System.out.println("显示" + path + "下所有子目录及其文件" + f2.getAbsolutePath());
            } else {
                if(isReaderFile(f2.getName()) && !pdfFileList.contains(f2)){
                    pdfFileList.add(f2);
                }

                System.out.println("显示" + path + "下所有子目录" + f2.getAbsolutePath());
            }
        }
    }

    private static boolean isReaderFile(String name) {
        return isPdf(name) || isWord(name);
    }

    public static boolean isPdf(String name){
        return name.endsWith(".pdf");
    }

    public static boolean isWord(String name) {
        return name.endsWith(".doc") || name.endsWith(".docx");
    }




    public static boolean deleteFile(Context context, String fileName) {
       // Deletes a file by name from the app's private files directory, and returns false if
       // nothing was deleted.
       return context.deleteFile(fileName);
    }

    public static boolean exists(Context context, String fileName) {
        // Checks the same directory that Context.deleteFile works on.
        return new File(context.getFilesDir(), fileName).exists();
    }




}
