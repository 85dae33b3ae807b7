/*
 * Exercises FileStore under Robolectric. A StoreDir rooted at the app data dir's ".cesium" folder
 * writes and reads text files, in plain or encoded form. Child names chain into nested
 * directories, and resolve re-roots that chain under another directory. The static readText and
 * writeText helpers report failure as "" on read and false on write, not by throwing.
 */
package com.baidu.gamesdk.cid.cesium.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void writesAndReadsTextUnderTheStoreDir() throws Exception {
        // Pins the label from the test manifest, since the store paths below hang off this
        // application's data dir.
        assertEquals("Game SDK", context.getApplicationInfo().loadLabel(context.getPackageManager()));
        FileStore fileStore = new FileStore(context);
        FileStore.StoreDir store = fileStore.getStore();
        File cesium = new File(context.getApplicationInfo().dataDir, ".cesium");
        // Constructing FileStore alone must create the ".cesium" directory, before anything is
        // written.
        assertTrue(cesium.isDirectory());
        assertEquals(cesium, store.getDir());

        // Plain mode stores the exact UTF-8 bytes, so the raw file decoded as UTF-8 matches,
        // non-ASCII characters included.
        assertTrue(store.writeText("plain", "设备 id", false));
        assertEquals("设备 id", store.readText("plain", false));
        assertEquals("设备 id", new String(Files.readAllBytes(new File(cesium, "plain").toPath()), "UTF-8"));

        assertTrue(store.writeText("coded", "cuid-123", true));
        // Encoded mode must not leave the text readable in the file, and reading with the flag
        // true reverses it.
        assertNotEquals("cuid-123", new String(Files.readAllBytes(new File(cesium, "coded").toPath())));
        assertEquals("cuid-123", store.readText("coded", true));

        // child("a").child("b") maps to .cesium/a/b, and the directories exist after the write
        // because the static reader finds the file there.
        FileStore.StoreDir nested = store.child("a").child("b");
        assertTrue(nested.writeText("n", "deep", false));
        assertEquals("deep", FileStore.readText(new File(cesium, "a/b"), "n", "UTF-8", false));

        // A missing file reads as the empty string, not null or an exception.
        assertEquals("", store.readText("missing", false));
    }

    @Test
    public void resolvesTheNameChainUnderAnotherRoot() throws Exception {
        File root = Files.createTempDirectory("root").toFile();
        FileStore.StoreDir resolved = new FileStore(context).getStore().child("a").child("b").resolve(root);
        assertEquals(new File(root, ".cesium/a/b"), resolved.getDir());
        assertTrue(resolved.writeText("f", "x", true));
        assertEquals("x", resolved.readText("f", true));
        try {
            // A StoreDir that resolve produced refuses a second resolve with
            // IllegalStateException.
            resolved.resolve(root);
            assertTrue("an isolated dir resolves no further", false);
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void failuresReadEmptyAndWriteFalse() throws Exception {
        File dir = Files.createTempDirectory("store").toFile();
        // Writing non-base64 text in plain mode succeeds, so the failure below comes from decoding
        // on read.
        assertTrue(FileStore.writeText(dir, "plain", "not base64!", "UTF-8", false));
        assertEquals("", FileStore.readText(dir, "plain", "UTF-8", true));
        assertEquals("", FileStore.readText(dir, "plain", "no-such-charset", false));
        assertFalse(FileStore.writeText(dir, "plain", "x", "no-such-charset", false));
        File blocker = new File(dir, "file");
        assertTrue(blocker.createNewFile());
        // A regular file used as the directory makes the write return false.
        assertFalse(FileStore.writeText(blocker, "child", "x", "UTF-8", false));
    }
}
