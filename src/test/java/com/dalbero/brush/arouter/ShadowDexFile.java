package com.dalbero.brush.arouter;

import dalvik.system.DexFile;

import java.util.Collections;
import java.util.Enumeration;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A Robolectric shadow (Robolectric's extension API, not ARouter's): makes ARouter's dex scan
 * (new DexFile(sourceDir).entries()) list the route classes found on the JVM class path.
 */
@Implements(DexFile.class)
public class ShadowDexFile {
    @Implementation
    protected void __constructor__(String fileName) {}

    @Implementation
    protected Enumeration<String> entries() throws Exception {
        return Collections.enumeration(RouteClasses.onClassPath());
    }

    @Implementation
    protected void close() {}
}
