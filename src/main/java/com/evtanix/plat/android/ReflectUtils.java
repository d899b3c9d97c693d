package com.evtanix.plat.android;

import android.content.Context;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import dalvik.system.BaseDexClassLoader;
import dalvik.system.DexFile;

public class ReflectUtils {

    /**
     * The dex files that the Context's class loader has loaded, read from its pathList's
     * dexElements; null when the loader is no BaseDexClassLoader or the reflection fails.
     */
    public static List<File> getListDex(Context context) {
        ClassLoader classLoader = context.getClassLoader();
        if (!(classLoader instanceof BaseDexClassLoader)) {
            return null;
        }
        try {
            Object pathList = getField(BaseDexClassLoader.class, "pathList").get(classLoader);
            Object[] dexElements = (Object[]) getField(pathList.getClass(), "dexElements").get(pathList);
            List<File> files = new ArrayList<>();
            for (Object element : dexElements) {
                DexFile dexFile = (DexFile) getField(element.getClass(), "dexFile").get(element);
                if (null != dexFile) {
                    files.add(new File(dexFile.getName()));
                }
            }
            return files;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Field getField(Class<?> clazz, String name) throws NoSuchFieldException {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
