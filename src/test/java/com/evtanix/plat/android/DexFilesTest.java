package com.evtanix.plat.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.function.IntPredicate;

/** The tests' host app ships RS/rs.rc (8 bytes), RS/rs2.rc (10 bytes) and, after a gap, RS/rs4.rc (1100 bytes) and
 * an empty RS/rs5.rc. */
@RunWith(RobolectricTestRunner.class)
public class DexFilesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final String files = context.getFilesDir().getPath();

    private byte[] asset(int index) throws IOException {
        try (InputStream in = context.getAssets().open(FileUtil.getAssetsFileName(index))) {
            return in.readAllBytes();
        }
    }

    private static byte[] read(String path) throws IOException {
        return Files.readAllBytes(new File(path).toPath());
    }

    private static void write(String path, String text) throws IOException {
        new File(path).getParentFile().mkdirs();
        Files.write(new File(path).toPath(), text.getBytes());
    }

    @Test
    public void loadOkMarkerIsCreated() {
        FileUtil.createLoadingOkTagFile(context);
        assertTrue(new File(files + "/dex/load").isFile());
    }

    @Test
    public void assetDexAreCountedUpToTheFirstGap() {
        assertEquals(2, FileUtil.getFileNum(context));
        assertEquals("RS/rs.rc", FileUtil.getAssetsFileName(1));
        assertEquals("RS/rs3.rc", FileUtil.getAssetsFileName(3));
        assertEquals("classes.dex", FileUtil.getClassesName(1, FileUtil.DEX_FILE_FORMAT));
        assertEquals("classes2.odex", FileUtil.getClassesName(2, FileUtil.ODEX_FILE_FORMAT));
    }

    @Test
    public void layoutBelowApi26() {
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            assertEquals(files + "/dex/classes2.odex", FileUtil.getOdexFileAbsolutePath(context, 2));
            assertEquals(files + "/dex/classes2.odex.flock", FileUtil.getFlockFileAbsolutePath(context, 2));
            assertEquals(files + "/dex_push/classes.odex.flock", FileUtil.getFlockFileAbsolutePath(context, 1, "push"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void layoutFromApi26OnArm64WithProcessSuffix() {
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[]{"x86_64", "arm64-v8a"});
        FileUtil.getAbiType = false;
        assertEquals("arm64", FileUtil.getAbiType(context));

        assertEquals(files + "/dex/classes2.dex", FileUtil.getDexFileAbsolutePath(context, 2));
        assertEquals(files + "/dex/oat/arm64/classes2.odex", FileUtil.getOdexFileAbsolutePath(context, 2));
        assertEquals(files + "/dex/classes2.odex", FileUtil.getCreateOdexFileAbsolutePath(context, 2));
        assertEquals(files + "/dex/oat/arm64/classes.vdex", FileUtil.getVdexFileAbsolutePath(context, 1));
        assertEquals(files + "/dex/classes2.dex.arm64.flock", FileUtil.getFlockFileAbsolutePath(context, 2));

        String suffix = FileUtil.getProcessSuffix("com.evtanix.host:push");
        assertEquals("push", suffix);
        assertEquals("", FileUtil.getProcessSuffix("com.evtanix.host"));
        assertEquals("dex_push", FileUtil.getProcessDir(suffix));
        assertEquals("dex", FileUtil.getProcessDir(""));
        assertEquals("/dex_push/", FileUtil.getProcessDirPath(suffix));
        assertEquals(files + "/dex_push/classes.dex.arm64.flock", FileUtil.getFlockFileAbsolutePath(context, 1, suffix));
        assertEquals(files + "/dex/classes_2.dex", FileUtil.getDexFileAbsolutePathBackPlan(context, 1, ""));
        assertEquals(files + "/dex_push/classes3_2.dex", FileUtil.getDexFileAbsolutePathBackPlan(context, 3, suffix));
        assertEquals(files + "/dex/classes2_2.odex", FileUtil.getCreateOdexFileAbsolutePathBackPlan(context, 2, null));
        assertEquals(files + "/dex_push/classes_2.odex", FileUtil.getCreateOdexFileAbsolutePathBackPlan(context, 1, suffix));
    }

    @Test
    public void abiWithoutArm64IsArm() {
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[]{"x86_64"});
        FileUtil.getAbiType = false;
        FileUtil.abiType = "arm";
        assertEquals("arm", FileUtil.getAbiType(context));
    }

    @Test
    public void copyWithMd5CheckReplacesADamagedCopy() throws IOException {
        String dex = FileUtil.getDexFileAbsolutePath(context, 2);
        assertTrue(FileUtil.copyAsset2FileAndCheck(context, 2));
        assertArrayEquals(asset(2), read(dex));

        write(dex, "damaged!!!");
        assertTrue(FileUtil.copyAsset2FileAndCheck(context, 2));
        assertArrayEquals(asset(2), read(dex));
        assertTrue(PostInfo.getStepString().contains("copyAssetDex2File,copy dex index:2,copyIndex:0,result:true"));
    }

    @Test
    public void copyWithMd5CheckFailsForAMissingAsset() {
        assertFalse(FileUtil.copyAsset2FileAndCheck(context, 3));
        assertFalse(new File(FileUtil.getDexFileAbsolutePath(context, 3)).exists());
    }

    /** A missing file is copied, a file of the asset's length is kept, a truncated one is copied again. */
    private void assertCopiesUnlessAFileOfTheSameLengthIsThere(IntPredicate copy) throws IOException {
        String dex = FileUtil.getDexFileAbsolutePath(context, 1);
        assertTrue(copy.test(1));
        assertArrayEquals(asset(1), read(dex));

        write(dex, "8 bytes!");
        assertTrue(copy.test(1));
        assertEquals("8 bytes!", new String(read(dex)));

        write(dex, "dex");
        assertTrue(copy.test(1));
        assertArrayEquals(asset(1), read(dex));
    }

    @Test
    public void copyNoCheckKeepsAFileOfTheSameLength() throws IOException {
        assertCopiesUnlessAFileOfTheSameLengthIsThere(index -> FileUtil.copyAsset2FileNoCheck(context, index));
    }

    @Test
    public void copyForRCopiesAMissingFileOrOneOfAnotherSize() throws IOException {
        assertCopiesUnlessAFileOfTheSameLengthIsThere(index -> FileUtil.copyAsset2FileAndCheckForR(context, index));
    }

    @Test
    public void backupPlanCopyXorsTheFirstBlockOnly() throws IOException {
        byte[] asset = asset(4);
        assertTrue(FileUtil.copyAssetDex2FileBlckPlan(context, 4, ""));

        byte[] copy = read(files + "/dex/classes4_2.dex");
        assertEquals(asset.length, copy.length);
        for (int i = 0; i < copy.length; i++) {
            assertEquals("byte " + i, i < 1024 ? asset[i] ^ 100 : asset[i], copy[i]);
        }
    }

    @Test
    public void backupPlanCopyFailsWithoutTheProcessFolderOrForAnEmptyAsset() {
        assertFalse(FileUtil.copyAssetDex2FileBlckPlan(context, 1, "push"));
        assertFalse(FileUtil.copyAssetDex2FileBlckPlan(context, 5, ""));
        assertTrue(PostInfo.getStepString().endsWith("loadDexPlanB copyResult black file:5 result:false\n"));
    }

    @Test
    public void cleaningTheDexFolderKeepsTheErrorReport() throws IOException {
        FileUtil.copyAsset2FileAndCheck(context, 1);
        write(files + "/dex/oat/arm64/classes.odex", "odex");
        FileUtil.uncaughtFile(context, "crash", FileUtil.CREATE_ERROR_FILE);

        FileUtil.delAllFile(context, files + "/dex");

        assertArrayEquals(new String[]{".uncaught"}, new File(files, "dex").list());
        assertTrue(FileUtil.checkErrorFileExist(context));
    }
}
