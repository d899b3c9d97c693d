package com.evtanix.plat.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

public class FileUtil {
    public static final String ODEX_FILE_FORMAT = "odex";
    public static final String VDEX_FILE_FORMAT = "vdex";
    public static final String DEX_FILE_FORMAT = "dex";
    public static final String ODEX_FLOCK_FILE_FORMAT = ".flock";

    public static final String LOAD_OK_TAG = "/dex/load";

    public static final String UNCAUGHT_INFO_PATH = "/dex/.uncaught";

    public static final int CREATE_ERROR_FILE = 1;
    public static final int POST_ERROR_FILE = 2;

    public static final String USE_DISABLE_DEX2OAT_HOOK = "useDisableDex2oatHook";

    //MIUI系统
    private static final String SP_KEY_SYSTEM_MIUI_CODE = "sp_key_system_miui_code";
    //某些不可读的系统，通过这个SP映射到系统
    private static final String SP_KEY_SYSTEM_PROPERTY_STR = "sp_key_system_property_str";
    //系统属性是否已读取的标记
    private static final String SP_KEY_SYSTEM_PROPERTY_STR_FLAG = "system_key_property_str_flag";
    private static final String SP_SYSTEM_PROPERTY = "sp_system_property";
    private static final String SYSTEM_EMUI = "huawei_emui";
    private static final String SYSTEM_MIUI = "xiaomi_miui";


    public static long getMd5CheckTime() {
        long time = 0;
        try {
            // Collections.max throws on an empty list, which is the case before any
            // copyAsset2FileAndCheck call; the catch turns that into 0.
            time = Collections.max(md5CheckTimes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }





    /**
     * Creates an empty marker file; the dex directory must exist first or createNewFile fails. An
     * existing marker is left as it is.
     */
    public static void createLoadingOkTagFile(Context context) {
        if (context == null) {
            return;
        }
        File file = new File(context.getFilesDir(), "dex");
        if (!file.exists()) {
            file.mkdirs();
        }
        File f = new File(context.getFilesDir() + LOAD_OK_TAG);
        try {
            f.createNewFile();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized so that writing and posting the error file do not interleave. A type other than
     * CREATE_ERROR_FILE or POST_ERROR_FILE does nothing.
     */
    public static synchronized void uncaughtFile(Context context, String errorInfo, int type) {
        if (context == null) {
            return;
        }
        if (CREATE_ERROR_FILE == type) {
            createErrorFile(context, errorInfo);
        } else if (POST_ERROR_FILE == type) {
            postErrorFile(context);
        }
    }
    public static void createErrorFile(Context context, String errorInfo) {
        if (context == null) {
            return;
        }
        File file = new File(context.getFilesDir(), "dex");
        if (!file.exists()) {
            file.mkdirs();
        }
        File f = new File(context.getFilesDir() + UNCAUGHT_INFO_PATH);
        try {
            f.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        FileOutputStream outputStream = null;
        try {
            // FileOutputStream truncates, so only the latest error is kept. errorInfo must not be
            // null, since only IOExceptions are caught. getBytes uses the platform default
            // charset.
            outputStream = new FileOutputStream(f);
            outputStream.write(errorInfo.getBytes());
            String info = PostInfo.getStepString();
            outputStream.write(info.getBytes());
            outputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != outputStream) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static void postErrorFile(Context context) {
        if (context == null) {
            return;
        }
        File fileErr = new File(context.getFilesDir(), UNCAUGHT_INFO_PATH);
        if (fileErr.exists()) {
            FileInputStream fi = null;
            // A single read takes at most 1 MiB of the report. An empty file makes read return -1
            // and the String constructor throw; the catch then leaves the file in place.
            byte[] bytes = new byte[1024 * 1024];
            try {
                fi = new FileInputStream(fileErr);
                int size = fi.read(bytes);
                String errInfo = new String(bytes, 0, size);
                errInfo += "\n" + getStringPath(new File(context.getFilesDir(), "dex").getPath(), true);
                errInfo += "\n" + PostInfo.getStepString();
                errInfo += "\n ram:" + getRamDexString(context);
                boolean isSend = PostInfo.postInfo(context, errInfo, "javaException");
                // The file is deleted only after a successful post, so an unsent report is tried
                // again on the next call.
                if (isSend) {
                    fileErr.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != fi) {
                    try {
                        fi.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public static boolean checkErrorFileExist(Context context) {
        if (context == null) {
            return false;
        }
        File fileErr = new File(context.getFilesDir(), UNCAUGHT_INFO_PATH);
        return fileErr.exists();
    }


    /**
     * Counts the assets RS/rs.rc, RS/rs2.rc, ... and stops at the first one that cannot be opened,
     * so a gap ends the count: with rs.rc, rs2.rc and rs4.rc present the result is 2.
     */
    public static int getFileNum(Context context) {
        if (context == null) {
            return 0;
        }

        int index = 1;
        while (true) {

            String name = getAssetsFileName(index);
            InputStream inputStream = null;
            try {
                inputStream = context.getAssets().open(name);
                index++;
            } catch (IOException e) {
                return index - 1;
            } finally {
                if (null != inputStream) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    /**
     * Index 1 carries no number: 1 gives "RS/rs.rc", 3 gives "RS/rs3.rc".
     */
    public static String getAssetsFileName(int index) {

        if (index == 1) {
            return "RS" + "/" + "rs" + ".rc";
        }
        return String.format("RS/rs%d.rc", index);
    }

    /**
     * Index 1 carries no number: 1 with "dex" gives "classes.dex", 2 gives "classes2.dex".
     */
    public static String getClassesName(int index, String type) {
        if (index == 1) {
            return "classes" + "." + type;
        }
        return String.format("classes%d." + type, index);
    }

    /**
     * Backup names put "_2" before the extension: 1 gives "classes_2.dex", 3 gives
     * "classes3_2.dex".
     */
    private static String getCopyFileNameBackPlan(int index, String type) {
        if (index == 1) {
            return "classes" + "_2" + "." + type;
        }
        return String.format("classes%d_2." + type, index);
    }

    public static final String abi64Type = "arm64";
    public static final String abi64Name = "arm64-v8a";
    public static boolean getAbiType = false;
    public static String abiType = "arm";

    /**
     * The result is cached after the first check on API 21 and above. It is "arm64" only if
     * Build.SUPPORTED_ABIS lists "arm64-v8a", otherwise the default "arm". Below API 21 it is
     * always "arm".
     */
    public static String getAbiType(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !getAbiType) {
            String[] abis = Build.SUPPORTED_ABIS;
            for (String abi : abis) {
                if (abi64Name.equals(abi)) {
                    abiType = abi64Type;
                    getAbiType = true;
                    break;
                }
            }
            getAbiType = true;
        }
        return abiType;
    }

    public static final String FILE_PATH = "/dex/";
    public static final String FILE_OAT_PATH = "/dex/oat/";

    /**
     * Filled by getProcessDirPath: suffix "push" gives "/dex_push/". An empty suffix would give
     * "/dex_/", so callers check for empty and use FILE_PATH instead.
     */
    public static final String FILE_PATH_PROCESS = "/dex_%s/";
    public static final String DIR = "dex";

    public static String getDexFileAbsolutePath(Context context, int index) {
        if (context == null) {
            return "";
        }
        return context.getFilesDir() + FILE_PATH + getClassesName(index, DEX_FILE_FORMAT);
    }

    public static String getDexFileAbsolutePathBackPlan(Context context, int index, String dirName) {
        if (context == null) {
            return "";
        }
        String path = "";
        if (TextUtils.isEmpty(dirName)) {
            path = context.getFilesDir() + FILE_PATH
                    +  getCopyFileNameBackPlan(index, DEX_FILE_FORMAT);
        } else {
            path = context.getFilesDir() + getProcessDirPath(dirName)
                    + getCopyFileNameBackPlan(index, DEX_FILE_FORMAT);
        }
        return path;
    }

    public static String getOdexFileAbsolutePath(Context context, int index) {
        if (context == null) {
            return "";
        }
        String path;
        // Before API 26 the odex sits next to the dex. From API 26 on it is under dex/oat/<abi>/,
        // e.g. files/dex/oat/arm64/classes2.odex.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            path = context.getFilesDir() + FILE_PATH + getClassesName(index, ODEX_FILE_FORMAT);
        } else {
            path = context.getFilesDir() + FILE_OAT_PATH
                    + getAbiType(context) + "/" + getClassesName(index, ODEX_FILE_FORMAT);
        }
        return path;
    }

    /**
     * Always the flat pre-API-26 location, whatever the SDK level.
     */
    public static String getCreateOdexFileAbsolutePath(Context context, int index) {
        if (context == null) {
            return "";
        }
        return context.getFilesDir() + FILE_PATH + getClassesName(index, ODEX_FILE_FORMAT);
    }

    public static String getCreateOdexFileAbsolutePathBackPlan(Context context, int index, String dirName) {
        if (context == null) {
            return "";
        }
        String path;
        if (TextUtils.isEmpty(dirName)) {
            path = context.getFilesDir() + FILE_PATH
                    +  getCopyFileNameBackPlan(index, ODEX_FILE_FORMAT);
        } else {
            path = context.getFilesDir() + getProcessDirPath(dirName)
                    + getCopyFileNameBackPlan(index, ODEX_FILE_FORMAT);
        }
        return path;
    }

    public static String getVdexFileAbsolutePath(Context context, int index) {
        if (context == null) {
            return "";
        }
        // No SDK check here; this path always uses the per-ABI oat layout.
        return context.getFilesDir() + FILE_OAT_PATH + getAbiType(context)
                + "/" + getClassesName(index, VDEX_FILE_FORMAT);
    }

    public static String getFlockFileAbsolutePath(Context context, int index) {
        return getFlockFileAbsolutePath(context, index, "");
    }



    public static String getFlockFileAbsolutePath(Context context, int index, String dirName) {
        if (context == null) {
            return "";
        }
        if (TextUtils.isEmpty(dirName)) {
            // Lock names for index 2: before API 26 "classes2.odex.flock", from API 26
            // "classes2.dex.arm64.flock" on a 64-bit ABI.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return context.getFilesDir() + FILE_PATH
                        + getClassesName(index, ODEX_FILE_FORMAT) + ODEX_FLOCK_FILE_FORMAT;
            } else {
                return context.getFilesDir() + FILE_PATH
                        + getClassesName(index, DEX_FILE_FORMAT) + "." + getAbiType(context)
                        + ODEX_FLOCK_FILE_FORMAT;
            }
        } else {

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return context.getFilesDir() + getProcessDirPath(dirName)
                        + getClassesName(index, ODEX_FILE_FORMAT) + ODEX_FLOCK_FILE_FORMAT;
            } else {
                return context.getFilesDir() + getProcessDirPath(dirName)
                        + getClassesName(index, DEX_FILE_FORMAT) + "." + getAbiType(context)
                        + ODEX_FLOCK_FILE_FORMAT;
            }
        }
    }

    /**
     * 获取文件大小
     *
     * @param size bytes
     */
    public static String getUnit(float size) {
        // Divides by 1024 while the size is above 1024, at most four times so index stays inside
        // units: 1536 gives " 1.50 KB", while exactly 1024 stays " 1024.00 B".
        int index = 0;
        while (size > 1024 && index < 4) {
            size /= 1024;
            index++;
        }
        return String.format(Locale.getDefault(), " %.2f %s", size, units[index]);
    }

    public static String[] units = {"B", "KB", "MB", "GB", "TB"};

    public static long getStorage() {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        return getPathStorage(root);
    }

    public static long getRomTotal() {
        String dir = Environment.getDataDirectory().getAbsolutePath();
        return getPathStorage(dir);
    }

    /**
     * Returns the total size of the file system holding root, not the free space. Both branches
     * multiply in long, because the int getters are widened on assignment, so large volumes do not
     * overflow.
     */
    private static long getPathStorage(String root) {
        StatFs sf = new StatFs(root);
        long blockSize, blockCount;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = sf.getBlockSizeLong();
            blockCount = sf.getBlockCountLong();
            return blockCount * blockSize;
        } else {
            blockSize = sf.getBlockSize();
            blockCount = sf.getBlockCount();
            return blockCount * blockSize;
        }
    }

    public static String getFileContent(String filePath, int readSize) {
        // A missing file has length 0, so "" is returned without opening it.
        if (TextUtils.isEmpty(filePath) || new File(filePath).length() == 0) {
            return "";
        }
        FileInputStream fileInputStream = null;
        byte[] bytes = new byte[readSize];
        StringBuilder stringBuffer = new StringBuilder();
        try {
            fileInputStream = new FileInputStream(filePath);
            // A file shorter than readSize leaves the rest of bytes at 0, and those zeros are
            // still printed.
            fileInputStream.read(bytes);
            for (byte c : bytes) {
                // Each byte is appended as a signed decimal followed by ".": bytes 0x64 0x0A give
                // "100.10.", and values above 0x7F print negative.
                stringBuffer.append(c);
                stringBuffer.append(".");
            }
        } catch (IOException e) {
            // On an IOException the message is returned in place of the content.
            return e.getMessage() + " path read ";
        } finally {
            if (null != fileInputStream) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return stringBuffer.toString();
    }

    public static String getRamDexString(Context context) {
        if (context == null) {
            return "";
        }
        List<File> files = ReflectUtils.getListDex(context);
        if (null == files || files.size() == 0) {
            return "files is null or size == 0";
        }
        StringBuilder stringBuffer = new StringBuilder();
        for (File file : files) {
            if (null != file) {
                stringBuffer.append(file.getPath() + " length: " + file.length() + "\n");
            }
        }

        return stringBuffer.toString();
    }

    public static String getStringPath(String parentPath, boolean readSrc) {
        if (null == parentPath || TextUtils.isEmpty(parentPath)) {
            return "";
        }
        File parentFile = new File(parentPath);
        if (!parentFile.exists()) {
            return "";
        } else {
            return getDirPaths(parentFile, readSrc);
        }
    }

    public static String getDirPaths(File parentPath, boolean readSrc) {
        String allPath = "";
        if (null == parentPath) return allPath;
        File list[] = parentPath.listFiles();
        if (null != list) {
            for (int i = 0; i < list.length; i++) {
                File item = list[i];
                if (item == null) {
                    continue;
                }
                // A directory whose listing is null is printed like a file, with its length; other
                // directories are walked recursively. Every entry starts with "\n".
                if (item.isDirectory() && item.listFiles() != null) {
                    allPath = allPath + "\n" + getDirPaths(item, readSrc);
                } else {
                    allPath = allPath + "\n" + item.getPath() + (readSrc ? (" addFileInfo " + getFileContent(item.getPath(), 10)) : "") + " length: " + item.length();
                }
            }
        }
        return allPath;
    }

    /***
     * @return 返回该目录下第一个以value开头的文件名称
     */
    public static String getPathInDir(File parentPath, String value) {
        if (null == parentPath || TextUtils.isEmpty(value)) {
            return "";
        }
        // listFiles has no fixed order, so which match counts as first depends on the file system.
        File[] fileList = parentPath.listFiles();
        if (null != fileList) {
            for (int i = 0; i < fileList.length; i++) {
                File item = fileList[i];
                if (item.getName().startsWith(value)) {
                    return item.getName();
                }
            }
        }
        return "";
    }

    /**
     * Returns the hashCode of the first signing signature, or -1 when the context, package info or
     * signatures are missing or the lookup throws.
     */
    public static int getSignature(Context context) {
        if (context == null) {
            return -1;
        }
        PackageInfo packageInfo = null;
        try {
            if (context.getPackageManager() != null) {
                packageInfo = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), PackageManager.GET_SIGNATURES);
            }
            if (null != packageInfo && null != packageInfo.signatures && packageInfo.signatures.length > 0) {
                Signature signature = packageInfo.signatures[0];
                return signature.hashCode();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    //删除文件夹下的所有文件
    public static boolean delAllFile(Context context, String path) {
        if (context == null) {
            return false;
        }
        boolean flag = false;
        File file = new File(path);
        if (!file.exists()) {
            return flag;
        }
        if (!file.isDirectory()) {
            return flag;
        }
        String[] tempList = file.list();
        if (tempList == null) {
            return flag;
        }
        // The uncaught error report is never deleted, so a pending report survives a cleanup. The
        // match is by path string, so path must be spelled in the same form as getFilesDir.
        File errFile = new File(context.getFilesDir() + UNCAUGHT_INFO_PATH);
        File temp = null;
        for (int i = 0; i < tempList.length; i++) {
            if (path.endsWith(File.separator)) {
                temp = new File(path + tempList[i]);
            } else {
                temp = new File(path + File.separator + tempList[i]);
            }
            if (temp.isFile() && !temp.getPath().equals(errFile.getPath())) {
                flag = temp.delete();
            }
            if (temp.isDirectory()) {
                //先删除文件夹里面的文件
                delAllFile(context, temp.getPath());
                // The directory is removed after its contents; it stays if it still holds the
                // error report.
                flag = temp.delete();
            }
        }
        // flag reflects only the last delete attempted, not whether every entry was removed.
        return flag;
    }


    public static boolean copyAsset2FileNoCheck(Context context, int dexIndex) {
        InputStream inputStream = null;
        String fileName = getDexFileAbsolutePath(context, dexIndex);
        try {
            inputStream = context.getAssets().open(getAssetsFileName(dexIndex));

            File file = new File(fileName);

            // Equal length is taken as an up-to-date copy; the content is not compared. A null
            // context makes getAssets throw here, which is logged, and the copy below then fails
            // on its own null check.
            if (file.exists() && inputStream != null && file.length() == inputStream.available()) {
                return true;
            }
        } catch (Exception e) {
            PostInfo.append("copyAsset2FileNoCheck,copy dex index:"
                    + dexIndex + ",failed Exception:" + e.getMessage());
        } finally {
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return FileUtil.copyAssetDex2File(context, dexIndex, fileName);
    }

    public static boolean copyAsset2FileAndCheck(Context context, int dexIndex) {
        if (context == null) {
            return false;
        }
        String fileName = getDexFileAbsolutePath(context, dexIndex);
        //最多尝试 5 次

        for (int i = 0; i < FileUtil.MAX_TRY; i++) {
            long start = System.currentTimeMillis();
            boolean isSuccess = FileUtil.checkMd5(context, dexIndex, fileName);

            long speed = System.currentTimeMillis() - start;
            md5CheckTimes.add(speed);
            if (isSuccess) {
                return true;
            } else {
                File file = new File(fileName);

                if (file.exists()) {
                    file.delete();
                }
                boolean result = FileUtil.copyAssetDex2File(context, dexIndex, fileName);
                PostInfo.append("copyAssetDex2File,copy dex index:" + dexIndex + ",copyIndex:" + i + ",result:" + result);
            }
        }
        return false;
    }

    public static boolean copyAsset2FileAndCheckForR(Context context, int dexIndex) {
        if (context == null) {
            return false;
        }
        String fileName = getDexFileAbsolutePath(context, dexIndex);
        File file = new File(fileName);
        if (file.exists() && checkFile(file.length(), context, dexIndex)) {
            return true;
        }

        // A file that is missing or of another size than the asset is copied again; each
        // attempt overwrites the target.
        //最多尝试复制 5 次
        for (int i = 0; i < MAX_TRY; i++) {
            boolean result = FileUtil.copyAssetDex2File(context, dexIndex, fileName);
            PostInfo.append("copyAsset2FileAndCheckForR,copy dex index:" + dexIndex + ",result:" + result);
            if (result) {
                return true;
            }
        }
        return false;
    }

    private static boolean checkFile(long size, Context context, int dexIndex) {
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(getAssetsFileName(dexIndex));
            if (size == inputStream.available()) {
                return true;
            }
        } catch (Exception e) {
            PostInfo.append("checkMd5,check dex index:" + dexIndex + ",failed Exception:" + e.getMessage());
        } finally {
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }


    /**
     * Overwrites fileName from the start. Only the "dex" directory under getFilesDir is created,
     * so fileName must lie in it. Returns true once all bytes are written and flushed; any
     * exception is logged and gives false.
     */
    private static boolean copyAssetDex2File(Context context, int dexIndex, String fileName) {
        InputStream myInput = null;
        FileOutputStream myOutput = null;
        try {
            if (context == null) {
                PostInfo.append("copyAssetDex2File,copy dex index:" + dexIndex + ",failed context is null");
                return false;
            }

            File file = new File(context.getFilesDir(), "dex");
            if (!file.exists()) {
                file.mkdirs();
            }

            myInput = context.getAssets().open(getAssetsFileName(dexIndex));

            File outputFile = new File(fileName);
            myOutput = new FileOutputStream(outputFile);

            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer)) != -1) {
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
            return true;
        } catch (Exception e) {
            PostInfo.append("copyAssetDex2File,copy dex index:" + dexIndex + ",failed Exception:" + e.getMessage());
        } finally {
            if (null != myInput) {
                try {
                    myInput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != myOutput) {
                try {
                    myOutput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }


    private static boolean checkMd5(Context context, int index, String filename) {
        InputStream inputStream = null;
        try {
            String md5File = getMd5(filename);
            if (null == md5File) return false;
            inputStream = context.getAssets().open(getAssetsFileName(index));

            String md5Asset = getMd5(inputStream);
            if (null == md5Asset) return false;
            if (md5Asset.equals(md5File)) {
                return true;
            }
        } catch (Exception e) {
            PostInfo.append("checkMd5,check dex index:" + index + ",failed Exception:" + e.getMessage());
        } finally {
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    private static String getMd5(String filePath) {
        String md5File = null;
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(filePath);
            md5File = getMd5(inputStream);
            if (null == md5File) return null;
        } catch (Exception e) {
        } finally {
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return md5File;
    }


    public static final int MAX_TRY = 5;

    public static ArrayList<Long> md5CheckTimes = new ArrayList<>();


    /**
     * Reads the stream to its end but does not close it; the caller owns the stream. Any read or
     * digest failure returns null.
     */
    private static String getMd5(InputStream inputStream) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
                messageDigest.update(buffer, 0, len);
            }
        } catch (Exception e) {
            return null;
        }

        // toString(16) drops leading zeros, so a hash may be shorter than 32 hex digits. Both
        // sides of checkMd5 come from this method, so equality still holds; do not compare the
        // result with a hash formatted another way.
        BigInteger bigInt = new BigInteger(1, messageDigest.digest());
        return bigInt.toString(16);
    }


    //把assets中的dex复制到备用路径，首块数据做异或处理
    public static boolean copyAssetDex2FileBlckPlan(Context context, int dexIndex, String dir) {
        if (context == null) {
            PostInfo.append("context is null loadDexPlanB copyResult black file:"
                    + dexIndex + " result:" + false);
            return false;
        }
        InputStream myInput = null;
        FileOutputStream myOutput = null;
        boolean copyResult = false;
        try {
            File file = new File(context.getFilesDir(), "dex");
            if (!file.exists()) {
                file.mkdirs();
            }

            myInput = context.getAssets().open(getAssetsFileName(dexIndex));

            // Only the "dex" directory is created above. When dir is not empty, the "dex_" + dir
            // directory must already exist, or FileOutputStream throws and the method returns
            // false.
            File outputFile = new File(getDexFileAbsolutePathBackPlan(context, dexIndex, dir));
            myOutput = new FileOutputStream(outputFile);

            byte[] buffer = new byte[1024];
            int length;
            // Only the first buffer read from the asset, at most 1024 bytes, is transformed. Later
            // blocks are copied unchanged, so the output has the asset's size but not its content
            // or MD5.
            boolean firstBlock = true;
            while ((length = myInput.read(buffer)) != -1) {
                if (firstBlock) {
                    xorBytes(buffer);
                    firstBlock = false;
                }
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
            // copyResult becomes true only when the output exists and is non-empty after the
            // flush.
            if (outputFile.exists() && outputFile.length() > 0) {
                PostInfo.append("loadDexPlanB copyResult black file:"
                        + dexIndex + " result:" + true);
                copyResult = true;
            } else {
                PostInfo.append("loadDexPlanB copyResult black file:"
                        + dexIndex + " result:" + false);

            }
        } catch (Exception e) {
            PostInfo.append("copyAssetDex2File,copy dex index:" + dexIndex + ",failed Exception:" + e.getMessage());
            return false;
        } finally {
            if (null != myInput) {
                try {
                    myInput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != myOutput) {
                try {
                    myOutput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return copyResult;
    }

    /**
     * XORs every byte of the buffer with 100 in place, e.g. 0x00 becomes 0x64 and 0x64 becomes
     * 0x00. XOR with the same constant is its own inverse, so a second call restores the original
     * bytes. The whole array is changed even when the read filled only part of it; only the first
     * length bytes are written.
     */
    private static void xorBytes(byte[] destArray) {
        byte[] array = destArray.clone();
        for (int i = 0; i < array.length; i++) {
            destArray[i] = intToByte(byteToInt(array[i]) ^ 100);
        }
    }

    //byte 与 int 的相互转换
    private static byte intToByte(int x) {
        return (byte) x;
    }

    private static int byteToInt(byte b) {
        //Java 总是把 byte 当做有符处理；我们可以通过将其和 0xFF 进行二进制与得到它的无符值
        return b & 0xFF;
    }

    private static final int SDK_INT_O = 26;

    private static final String KEY_HUAWEI = "Huawei";

    private static final String[] HUAWEI_BRANDS = new String[]{"huawei", "honor"};

    private final static String KEY_XIAOMI = "Xiaomi";

    private final static String KEY_PRODUCT_BRAND = "ro.product.brand";

    private final static String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private final static String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private final static String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";
    private final static String KEY_EMUI_API_LEVEL = "ro.build.hw_emui_api_level";

    private static boolean isOnePlus() {
        return "oneplus".equals(Build.BRAND.toLowerCase());
    }

    /**
     * True when the stored system name is SYSTEM_EMUI, or when getSystemProperty fell back to a
     * brand that matches HUAWEI_BRANDS ignoring case.
     */
    static boolean isHuawei(Context context) {
        String systemProperty = getSystemProperty(context);
        return TextUtils.equals(systemProperty, SYSTEM_EMUI) ||
                isHuaweiBrand(systemProperty);
    }

    /**
     * True only for the brand matched by isOnePlus, compared in lower case, on API 28.
     */
    public static boolean nativeDex2oatCheck() {
        return (isOnePlus() && (Build.VERSION.SDK_INT == Build.VERSION_CODES.P));
    }


    public static String getProcessDir(String dirSuffix) {
        String dir = DIR;
        if (!TextUtils.isEmpty(dirSuffix)) {
            dir = DIR + "_" + dirSuffix;
        }
        return dir;
    }

    public static String getProcessDirPath(String dirSuffix) {

        return String.format(FILE_PATH_PROCESS, dirSuffix);
    }

    /**
     * Returns the text after the first colon of a process name, e.g. "com.x:push" gives "push";
     * with no colon it gives "".
     */
    static String getProcessSuffix(String processName) {
        String dirSuffix = "";
        if (!TextUtils.isEmpty(processName)) {
            if (processName.contains(":")) {
                dirSuffix = processName.substring(processName.indexOf(":") + 1);
            }
        }
        return dirSuffix;
    }


    /**
     * Lookup order: the name stored by SPUtils, then the done flag, then build.prop. A recognised
     * system is stored, and an unrecognised one sets the flag, so build.prop is parsed at most
     * once after success.
     */
    public static String getSystemProperty(Context context) {
        String systemProperty = SPUtils.getStringSPValue(context, SP_SYSTEM_PROPERTY, SP_KEY_SYSTEM_PROPERTY_STR);
        if (!TextUtils.isEmpty(systemProperty)) {
            return systemProperty;
        }

        // The flag is set only after build.prop was read and matched nothing, so the stored empty
        // value is returned.
        if (isObtainSystemProperty(context)) {
            return systemProperty;
        }
        Properties prop = new Properties();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
            prop.load(fis);
        } catch (IOException e) {
            // A read failure returns Build.BRAND without storing anything, so the next call tries
            // build.prop again.
            return Build.BRAND;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {

                }
            }
        }

        String brand = prop.getProperty(KEY_PRODUCT_BRAND);
        String miui_version_code = prop.getProperty(FileUtil.KEY_MIUI_VERSION_CODE);
        String miui_version_name = prop.getProperty(FileUtil.KEY_MIUI_VERSION_NAME);
        String miui_internal_storage = prop.getProperty(FileUtil.KEY_MIUI_INTERNAL_STORAGE);

        // Any one of the three version keys is enough, and the brand comparison is case-sensitive.
        // This test runs before the SYSTEM_EMUI one, so a build carrying keys of both counts as
        // SYSTEM_MIUI.
        boolean isMIUI = (miui_version_code != null || miui_version_name != null || miui_internal_storage != null);
        if (!isMIUI) {
            isMIUI = KEY_XIAOMI.equals(brand);
        }
        if (isMIUI) {
            SPUtils.saveStringSPValue(context, SP_SYSTEM_PROPERTY, SP_KEY_SYSTEM_PROPERTY_STR, SYSTEM_MIUI);
            SPUtils.saveStringSPValue(context, SP_SYSTEM_PROPERTY, SP_KEY_SYSTEM_MIUI_CODE, miui_version_code);
            return SYSTEM_MIUI;
        }

        boolean isEMUI = false;
        if (prop.containsKey(KEY_EMUI_API_LEVEL)) {
            String emui_api_level = prop.getProperty(KEY_EMUI_API_LEVEL);
            // A non-numeric level stays -1 and does not count.
            int value = -1;
            try {
                value = Integer.parseInt(emui_api_level);
            } catch (Exception e) {

            }
            isEMUI = (value > 0);
        }
        if (!isEMUI) {
            isEMUI = KEY_HUAWEI.equals(brand);
        }

        if (isEMUI) {
            SPUtils.saveStringSPValue(context, SP_SYSTEM_PROPERTY, SP_KEY_SYSTEM_PROPERTY_STR, SYSTEM_EMUI);
            return SYSTEM_EMUI;
        }
        setSystemPropertyObtained(context,true);
        return systemProperty;
    }

    private static boolean isObtainSystemProperty(Context context) {
        return SPUtils.getBooleanSPValue(context, SP_SYSTEM_PROPERTY, SP_KEY_SYSTEM_PROPERTY_STR_FLAG, false);
    }

    private static void setSystemPropertyObtained(Context context,boolean obtained) {
        SPUtils.saveBooleanSPValue(context, SP_SYSTEM_PROPERTY, SP_KEY_SYSTEM_PROPERTY_STR_FLAG, obtained);
    }

    private static boolean isHuaweiBrand(String brand) {
        if (TextUtils.isEmpty(brand)) {
            return false;
        }
        brand = brand.toLowerCase();
        for (String b : HUAWEI_BRANDS) {
            if (b.equals(brand)) {
                return true;
            }
        }
        return false;
    }
}
