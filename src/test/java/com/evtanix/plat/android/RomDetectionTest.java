package com.evtanix.plat.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/** build.prop lies in Environment.getRootDirectory(), which the build points at target/android-root. */
@RunWith(RobolectricTestRunner.class)
public class RomDetectionTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final File buildProp = new File(Environment.getRootDirectory(), "build.prop");

    @Before
    public void removeBuildProp() {
        buildProp.delete();
    }

    private void writeBuildProp(String text) throws IOException {
        buildProp.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(buildProp)) {
            writer.write(text);
        }
    }

    @Test
    public void miuiIsReadFromBuildPropOnceAndStored() throws IOException {
        writeBuildProp("ro.product.brand=Redmi\nro.miui.ui.version.name=V12\n");
        assertEquals("xiaomi_miui", FileUtil.getSystemProperty(context));
        buildProp.delete();
        assertEquals("xiaomi_miui", FileUtil.getSystemProperty(context));
        assertFalse(FileUtil.isHuawei(context));
    }

    @Test
    public void emuiIsKnownByItsApiLevel() throws IOException {
        writeBuildProp("ro.product.brand=Other\nro.build.hw_emui_api_level=21\n");
        assertEquals("huawei_emui", FileUtil.getSystemProperty(context));
        assertTrue(FileUtil.isHuawei(context));
    }

    @Test
    public void levelThatIsNoNumberMatchesNothingAndBuildPropIsNotReadAgain() throws IOException {
        writeBuildProp("ro.product.brand=Other\nro.build.hw_emui_api_level=abc\n");
        assertEquals("", FileUtil.getSystemProperty(context));
        writeBuildProp("ro.product.brand=Xiaomi\n");
        assertEquals("", FileUtil.getSystemProperty(context));
    }

    @Test
    public void withoutBuildPropTheBrandAnswersAndNothingIsStored() throws IOException {
        ShadowBuild.setBrand("HONOR");
        assertEquals("HONOR", FileUtil.getSystemProperty(context));
        assertTrue(FileUtil.isHuawei(context));
        writeBuildProp("ro.product.brand=Xiaomi\n");
        assertEquals("xiaomi_miui", FileUtil.getSystemProperty(context));
    }

    @Test
    public void dex2oatCheckIsForOnePlusOnApi28() {
        ShadowBuild.setBrand("OnePlus");
        assertFalse(FileUtil.nativeDex2oatCheck());
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            assertTrue(FileUtil.nativeDex2oatCheck());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
