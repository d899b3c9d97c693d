package com.evtanix.plat.android;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host app of example/: it ships RS/rs.rc and RS/rs2.rc and names the report server in its
 * manifest. Run as the README says, with stubs/ReportServer.java listening on port 18766.
 */
@RunWith(RobolectricTestRunner.class)
public class FileUtilExample {

    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();
        int num = FileUtil.getFileNum(context);
        System.out.println("asset dex files: " + num);
        for (int i = 1; i <= num; i++) {
            System.out.println(FileUtil.getAssetsFileName(i) + " copied and checked: "
                    + FileUtil.copyAsset2FileAndCheck(context, i));
            System.out.println("  dex:  " + FileUtil.getDexFileAbsolutePath(context, i));
            System.out.println("  odex: " + FileUtil.getOdexFileAbsolutePath(context, i));
        }
        FileUtil.uncaughtFile(context, "java.lang.IllegalStateException: example crash\n",
                FileUtil.CREATE_ERROR_FILE);
        System.out.println("error report written: " + FileUtil.checkErrorFileExist(context));
        FileUtil.uncaughtFile(context, null, FileUtil.POST_ERROR_FILE);
        System.out.println("error report posted: " + !FileUtil.checkErrorFileExist(context));
    }
}
