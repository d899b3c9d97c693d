package com.evtanix.plat.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.Signature;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DiagnosticsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void storageTotalsAreWholeVolumes() {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 10, 5);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 300, 10, 5);
        assertEquals(100L * ShadowStatFs.BLOCK_SIZE, FileUtil.getStorage());
        assertEquals(300L * ShadowStatFs.BLOCK_SIZE, FileUtil.getRomTotal());
        assertEquals(" 1024.00 B", FileUtil.getUnit(1024));
        assertEquals(" 1.50 KB", FileUtil.getUnit(1536));
        assertEquals(" 2048.00 TB", FileUtil.getUnit(2048f * 1024 * 1024 * 1024 * 1024));
    }

    @Test
    public void dexFolderListingShowsEachFileWithItsFirstBytes() throws IOException {
        FileUtil.copyAsset2FileAndCheck(context, 1);
        File dex = new File(context.getFilesDir(), "dex");
        File odex = new File(dex, "oat/arm64/classes.odex");
        odex.getParentFile().mkdirs();
        Files.write(odex.toPath(), new byte[]{(byte) 0x80});

        String listing = FileUtil.getStringPath(dex.getPath(), true);

        assertTrue(listing, listing.contains("\n" + dex + "/classes.dex addFileInfo 100.101.120.10.1.2.3.-2.0.0. length: 8"));
        assertTrue(listing, listing.contains("\n" + odex + " addFileInfo -128.0.0.0.0.0.0.0.0.0. length: 1"));
        listing = FileUtil.getStringPath(dex.getPath(), false);
        assertTrue(listing, listing.contains("\n" + dex + "/classes.dex length: 8") && !listing.contains("addFileInfo"));
        assertEquals("", FileUtil.getStringPath(dex + "/missing", true));
        assertEquals("", FileUtil.getFileContent(dex + "/missing", 10));
    }

    @Test
    public void firstFileOfAPrefix() {
        FileUtil.copyAsset2FileAndCheck(context, 2);
        File dex = new File(context.getFilesDir(), "dex");
        assertEquals("classes2.dex", FileUtil.getPathInDir(dex, "classes"));
        assertEquals("", FileUtil.getPathInDir(dex, "oat"));
    }

    @Test
    public void signatureIsTheHashOfTheFirstOne() {
        assertEquals(-1, FileUtil.getSignature(context));
        Signature signature = new Signature("3082");
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[]{signature, new Signature("00")};
        assertEquals(signature.hashCode(), FileUtil.getSignature(context));
    }
}
