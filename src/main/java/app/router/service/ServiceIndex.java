/*
 * Finds the router's annotated classes at run time by scanning class files. It locates the
 * class-path roots that contain this class, then walks each folder or jar. It keeps every class
 * file whose bytes contain the type descriptor of @RouterService or @ServiceInitializer. The
 * matching names are sorted and loaded without running static initializers, so ServiceRegistry can
 * read their annotations.
 */
package app.router.service;

import android.util.Log;

import com.heytap.cdo.component.annotation.RouterService;
import com.heytap.cdo.component.annotation.ServiceInitializer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Finds the app's @RouterService and @ServiceInitializer classes, the work an annotation processor
 * does at build time for this router: it reads the class files of the class-path root that holds
 * the app's classes (a folder or a jar), keeps those whose constant pool names one of the two
 * annotations, and loads them (without initialising them) to read the annotation.
 */
final class ServiceIndex {

    private static final String TAG = "CdoRouter";
    /**
     * A class file's constant pool names an annotation type by its descriptor: L, the
     * slash-separated name and a semicolon. These byte patterns therefore find classes that carry
     * the annotation. A class that merely refers to the annotation type also matches;
     * ServiceRegistry skips it when getAnnotation returns null.
     */
    private static final byte[] SERVICE_DESC =
            ("L" + RouterService.class.getName().replace('.', '/') + ";").getBytes();
    private static final byte[] INITIALIZER_DESC =
            ("L" + ServiceInitializer.class.getName().replace('.', '/') + ";").getBytes();

    private ServiceIndex() {
    }

    /** Annotated classes found, in name order. */
    static List<Class<?>> findAnnotatedClasses(ClassLoader loader) {
        // A set, so a class found under two roots is loaded only once.
        Set<String> names = new LinkedHashSet<>();
        for (URL root : findRoots(loader)) {
            try {
                if ("file".equals(root.getProtocol())) {
                    // URL paths escape characters such as spaces as %20, so the path is decoded
                    // first. The prefix skips the root path and its trailing separator, leaving a
                    // relative path such as app/Foo.class.
                    File dir = new File(URLDecoder.decode(root.getPath(), "UTF-8"));
                    scanDir(dir, dir.getAbsolutePath().length() + 1, names);
                } else if ("jar".equals(root.getProtocol())) {
                    scanJar(((JarURLConnection) root.openConnection()).getJarFile(), names);
                }
            } catch (IOException e) {
                // A root that cannot be read is logged and skipped; names already found in it are
                // kept.
                Log.e(TAG, "cannot read class path root " + root, e);
            }
        }
        List<String> sorted = new ArrayList<>(names);
        // Sorting fixes the order of loading and registration, so when two classes claim the same
        // key, the one whose name sorts later wins.
        Collections.sort(sorted);
        List<Class<?>> classes = new ArrayList<>();
        for (String name : sorted) {
            try {
                // With false, the class is loaded but not initialized, so its static code does not
                // run during the scan. A class that fails to load is logged and left out.
                classes.add(Class.forName(name, false, loader));
            } catch (Throwable t) {
                Log.e(TAG, "cannot load annotated class " + name, t);
            }
        }
        return classes;
    }

    /** The roots (folder or jar URL) holding the app's router classes. */
    private static Set<URL> findRoots(ClassLoader loader) {
        Set<URL> roots = new LinkedHashSet<>();
        // This class's own class file acts as a marker: every root that holds it is treated as a
        // root of the router's classes. Roots that do not contain it are not scanned.
        String marker = ServiceIndex.class.getName().replace('.', '/') + ".class";
        try {
            Enumeration<URL> urls = loader.getResources(marker);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                String s = url.toString();
                // Stripping the marker leaves the root URL. For example,
                // jar:file:/app.jar!/app/router/service/ServiceIndex.class becomes
                // jar:file:/app.jar!/.
                String root = s.substring(0, s.length() - marker.length());
                roots.add(new URL(root));
            }
        } catch (IOException e) {
            Log.e(TAG, "cannot find class path roots", e);
        }
        return roots;
    }

    private static void scanDir(File dir, int prefix, Set<String> names) throws IOException {
        File[] files = dir.listFiles();
        // listFiles returns null when the path is not a folder or cannot be listed; nothing is
        // added in that case.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                scanDir(file, prefix, names);
            } else if (file.getName().endsWith(".class")) {
                try (InputStream in = new FileInputStream(file)) {
                    if (isAnnotated(readAll(in))) {
                        names.add(toClassName(file.getAbsolutePath().substring(prefix)));
                    }
                }
            }
        }
    }

    private static void scanJar(JarFile jar, Set<String> names) throws IOException {
        Enumeration<JarEntry> entries = jar.entries();
        while (entries.hasMoreElements()) {
            JarEntry entry = entries.nextElement();
            if (!entry.isDirectory() && entry.getName().endsWith(".class")) {
                try (InputStream in = jar.getInputStream(entry)) {
                    if (isAnnotated(readAll(in))) {
                        names.add(toClassName(entry.getName()));
                    }
                }
            }
        }
    }

    private static String toClassName(String path) {
        // Folder paths use the platform separator and jar entries use '/', so both become dots.
        // For example, app/router/Foo.class gives app.router.Foo, and nested classes keep their $.
        return path.substring(0, path.length() - ".class".length())
                .replace(File.separatorChar, '.').replace('/', '.');
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        // read returns -1 at the end. Under the InputStream contract, read returns 0 only for an
        // empty buffer, so the loop stops only at the end.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static boolean isAnnotated(byte[] bytes) {
        return indexOf(bytes, SERVICE_DESC) >= 0 || indexOf(bytes, INITIALIZER_DESC) >= 0;
    }

    private static int indexOf(byte[] data, byte[] pattern) {
        outer:
        for (int i = 0; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
