package com.evtanix.plat.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import dalvik.system.PathClassLoader;

@RunWith(RobolectricTestRunner.class)
public class ErrorReportTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void reportIsPostedToTheServerOfTheManifestAndThenDeleted() throws Exception {
        FileUtil.copyAsset2FileAndCheck(context, 1);
        FileUtil.uncaughtFile(context, "crash: boom", FileUtil.CREATE_ERROR_FILE);
        assertTrue(FileUtil.checkErrorFileExist(context));

        File reports = File.createTempFile("reports", ".txt");
        // The port is the one that src/test/AndroidManifest.xml names.
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/ReportServer.java", "18765", reports.getPath()).redirectErrorStream(true).start();
        try {
            new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
            FileUtil.uncaughtFile(context, null, FileUtil.POST_ERROR_FILE);
        } finally {
            server.destroy();
        }

        assertFalse(FileUtil.checkErrorFileExist(context));
        String report = new String(Files.readAllBytes(reports.toPath()), StandardCharsets.UTF_8);
        assertTrue(report, report.contains("type javaException\ncrash: boom"));
        assertTrue(report, report.contains("classes.dex addFileInfo"));
        assertTrue(report, report.contains(" ram:files is null or size == 0"));
    }

    @Test
    public void reportStaysWhenNoServerAnswers() {
        FileUtil.uncaughtFile(context, "crash: boom", FileUtil.CREATE_ERROR_FILE);
        FileUtil.uncaughtFile(context, null, FileUtil.POST_ERROR_FILE);
        assertTrue(FileUtil.checkErrorFileExist(context));
    }

    @Test
    public void ramDexStringListsTheDexFilesOfThePathClassLoader() {
        FileUtil.copyAsset2FileAndCheck(context, 1);
        FileUtil.copyAsset2FileAndCheck(context, 2);
        String dex1 = FileUtil.getDexFileAbsolutePath(context, 1);
        String dex2 = FileUtil.getDexFileAbsolutePath(context, 2);
        ClassLoader loader = new PathClassLoader(dex1 + File.pathSeparator + dex2, getClass().getClassLoader());
        Context app = new ContextWrapper(context) {
            @Override
            public ClassLoader getClassLoader() {
                return loader;
            }
        };

        String ram = FileUtil.getRamDexString(app);

        assertTrue(ram, ram.contains(dex1 + " length: 8\n"));
        assertTrue(ram, ram.contains(dex2 + " length: 10\n"));
    }
}
