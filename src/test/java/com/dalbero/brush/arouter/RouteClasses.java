/*
 * Collects the names of classes that sit directly in ARouter's route root package, from every
 * class-path root that holds that package's directory. A directory root is listed for files ending
 * in .class. A jar root is walked for entries under that directory with no further slash, so
 * subpackages are skipped. The TreeSet keeps the names sorted and drops duplicates found in more
 * than one root.
 */
package com.dalbero.brush.arouter;

import com.alibaba.android.arouter.utils.Consts;

import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/** The class names ARouter would find in the APK's dex files, found on the JVM class path instead. */
public final class RouteClasses {
    private RouteClasses() {}

    public static Set<String> onClassPath() throws Exception {
        // Turns the package into path form, so a.b.c becomes a/b/c, which matches resource and jar
        // entry names.
        String dir = Consts.ROUTE_ROOT_PAKCAGE.replace('.', '/');
        Set<String> names = new TreeSet<>();
        Enumeration<URL> roots = RouteClasses.class.getClassLoader().getResources(dir);
        while (roots.hasMoreElements()) {
            URL url = roots.nextElement();
            // Only file and jar URLs are read; roots with any other protocol add nothing.
            if ("file".equals(url.getProtocol())) {
                File[] files = new File(url.toURI()).listFiles();
                // listFiles returns null when the path can't be listed as a directory, and that
                // root is skipped.
                if (files == null) continue;
                for (File f : files) {
                    if (f.getName().endsWith(".class")) {
                        names.add(Consts.ROUTE_ROOT_PAKCAGE + "." + f.getName().replace(".class", ""));
                    }
                }
            } else if ("jar".equals(url.getProtocol())) {
                // try-with-resources closes the jar once its entries have been read.
                try (JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile()) {
                    for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                        String n = e.nextElement().getName();
                        // For dir a/b, a/b/X.class passes, while a/b/c/Y.class fails because
                        // another slash follows the prefix.
                        if (n.startsWith(dir + "/") && n.endsWith(".class") && n.indexOf('/', dir.length() + 1) < 0) {
                            names.add(n.replace('/', '.').replace(".class", ""));
                        }
                    }
                }
            }
        }
        return names;
    }
}
