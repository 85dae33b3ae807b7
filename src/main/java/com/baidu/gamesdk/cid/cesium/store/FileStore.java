/*
 * Manages a private storage area under the app's data directory. Text files are read and written,
 * optionally passed through ByteCodec. StoreDir nodes form a chain of named directories rooted at
 * the .cesium folder. A node built from a name and a parent finds its File lazily by walking to
 * the root, then caches it. resolve() rebases the whole chain onto another root. The static read
 * and write helpers create the target directory before each access.
 */
package com.baidu.gamesdk.cid.cesium.store;

import android.content.Context;

import com.baidu.gamesdk.cid.cesium.crypto.codec.ByteCodec;
import com.baidu.gamesdk.cid.cesium.util.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 归本地存储管理，供内部使用
 */
public class FileStore {

    private Context context;
    private StoreDir store;

    public FileStore(Context context) {
        this.context = context;
        // Creating the default .cesium folder here means it exists under the data directory as
        // soon as a FileStore is built.
        cacheDir().mkdirs();
    }

    public File getDataDir() {
        return new File(context.getApplicationInfo().dataDir);
    }

    /**
     * 默认存储目录
     */
    private File cacheDir() {
        return new File(getDataDir(), ".cesium");
    }

    public static void ensureDir(File dir) {
        dir.mkdirs();
    }

    /**
     * Lazily builds the single root node named .cesium with no parent, so its directory is
     * dataDir/.cesium; synchronized so that concurrent callers share one instance.
     */
    public synchronized StoreDir getStore() {
        if (store == null) {
            store = new StoreDir(".cesium", null);
        }
        return store;
    }

    public static String readText(File dir, String filename, String encoding, boolean decrypt) {
        File finalfile;
        ByteArrayOutputStream outputStream = null;
        FileInputStream fins = null;
        ensureDir(dir);
        finalfile = new File(dir, filename);
        try {
            int len;
            outputStream = new ByteArrayOutputStream();
            fins = new FileInputStream(finalfile);
            byte[] buffer = new byte[8 * 1024];
            // Reads in 8 KB chunks until read stops returning data, collecting the whole file in
            // memory before any decoding.
            while ((len = fins.read(buffer)) > 0) {
                outputStream.write(buffer, 0, len);
            }
            byte[] data = outputStream.toByteArray();
            if (decrypt) {
                data = new ByteCodec().decode(data);
            }
            return new String(data, encoding);
        } catch (Exception e) {
        } finally {
            IoUtils.closeQuietly(fins);
            IoUtils.closeQuietly(outputStream);
        }
        // Any failure, such as a missing file, a decode error or an unknown encoding, is swallowed
        // and yields an empty string, so callers cannot tell an empty file from an unreadable one.
        return "";
    }

    public static boolean writeText(File dir, String filename, String content, String encoding,
                                    boolean encrypt) {
        File finalfile;
        FileOutputStream fons = null;
        ensureDir(dir);
        finalfile = new File(dir, filename);
        try {
            // FileOutputStream truncates an existing file, so each write replaces the whole
            // content.
            fons = new FileOutputStream(finalfile);
            if (encrypt) {
                fons.write(new ByteCodec().encode(content.getBytes()));
            } else {
                fons.write(content.getBytes(encoding));
            }
        } catch (Exception e) {
            // On failure the finally block still closes the stream before false is returned.
            return false;
        } finally {
            IoUtils.closeQuietly(fons);
        }
        return true;
    }

    public final class StoreDir {

        private StoreDir parent;
        private String name;
        /**
         * True only for nodes made by resolve(); such nodes hold a fixed dir, have no parent and
         * cannot be resolved again.
         */
        private boolean isolated = false;
        private File dir;

        /* package */StoreDir(String name, StoreDir parent) {
            this.name = name;
            this.parent = parent;
            this.isolated = false;
        }

        /* package */StoreDir(File dir) {
            this.isolated = true;
            this.dir = dir;
            this.name = dir.getName();
        }

        /**
         * Collects names from this node up to the root, then appends them root first onto rootDir;
         * e.g. root .cesium with child a and grandchild b, resolved on /x, gives /x/.cesium/a/b.
         */
        public StoreDir resolve(File rootDir) {
            File result = rootDir;
            if (isolated) {
                throw new IllegalStateException("isolate session is not support");
            }
            List<String> names = new ArrayList<String>();
            StoreDir element = this;
            do {
                names.add(element.getName());
                element = element.getParent();
            } while (element != null);

            for (int i = names.size() - 1; i >= 0; i--) {
                result = new File(result, names.get(i));
            }
            return new StoreDir(result);
        }

        public StoreDir child(String name) {
            return new StoreDir(name, this);
        }

        public void makeDirs() {
            getDir().mkdirs();
        }

        public boolean writeText(String fileName, String content, boolean encrypt) {
            return FileStore.writeText(getDir(), fileName, content, "UTF-8", encrypt);
        }

        public String readText(String fileName, boolean decrypt) {
            return FileStore.readText(getDir(), fileName, "UTF-8", decrypt);
        }

        /**
         * Returns the cached File when set; otherwise builds it recursively from the parent's
         * directory, or from the app data directory for a root node, and caches it.
         */
        public File getDir() {
            File result;
            if (dir != null) {
                return dir;
            }
            if (parent == null) {
                result = new File(getDataDir(), name);
            } else {
                result = new File(parent.getDir(), name);
            }
            dir = result;
            return result;
        }

        public String getName() {
            return name;
        }

        public StoreDir getParent() {
            return parent;
        }
    }
}
