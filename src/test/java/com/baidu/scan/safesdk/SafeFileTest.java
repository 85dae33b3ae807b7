/*
 * Tests SafeFile's upload, download and delete in a temporary folder. Limits come from the shared
 * test properties loaded in @BeforeClass: 12-character names, 16-byte content, extensions txt and
 * JPG, and no extensionless names. Uploads arrive either as a Spring MultipartFile, stubbed by a
 * dynamic proxy, or as a raw InputStream.
 */
package com.baidu.scan.safesdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.baidu.scan.safesdk.exceptions.InvalidFileException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.web.multipart.MultipartFile;

public class SafeFileTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void loadConfig() throws Exception {
        TestConfig.load();
    }

    @Test
    public void uploadsDownloadsAndDeletes() throws Exception {
        String dir = folder.getRoot().getPath();
        // validateFileName returns nothing; passing means no exception was thrown.
        SafeFile.validateFileName("a.txt");
        SafeFile.uploadFile(multipart("hello".getBytes()), "a.txt", dir);
        SafeFile.uploadFile(new ByteArrayInputStream("world".getBytes()), "b.JPG", dir);
        try (InputStream in = SafeFile.downloadInputStream("a.txt", dir)) {
            assertArrayEquals("hello".getBytes(), in.readAllBytes());
        }
        assertTrue(SafeFile.deleteFile("b.JPG", dir));
        // A second delete of the same name returns false rather than throwing.
        assertFalse(SafeFile.deleteFile("b.JPG", dir));
    }

    @Test
    public void fileNameRules() throws Exception {
        // Only the text after the last dot is taken as the extension, so ".tar" does not matter,
        // and ".txt" passes with an empty base name.
        SafeFile.validateFileName("x.tar.JPG");
        SafeFile.validateFileName(".txt");
        // Each fails for one reason: a parent reference, a backslash, a NUL byte, a colon, 13
        // characters against the 12 limit, no extension, an empty extension, an extension outside
        // the whitelist.
        String[] invalid = {"../a.txt", "a\\b.txt", "a.txt\0.jsp", "a:b.txt", "abcdefghi.txt", "README", "a.", "a.exe"};
        for (String name : invalid) {
            try {
                SafeFile.validateFileName(name);
                fail(name);
            } catch (InvalidFileException expected) {
            }
        }
    }

    @Test
    public void oversizedContentIsRejected() throws Exception {
        String dir = folder.getRoot().getPath();
        // 17 bytes is one over the 16-byte limit, and both upload forms must refuse it.
        byte[] big = new byte[17];
        try {
            SafeFile.uploadFile(multipart(big), "a.txt", dir);
            fail();
        } catch (InvalidFileException expected) {
        }
        try {
            SafeFile.uploadFile(new ByteArrayInputStream(big), "b.txt", dir);
            fail();
        } catch (InvalidFileException expected) {
        }
        // Neither refused upload leaves a file behind.
        assertEquals(0, folder.getRoot().list().length);
    }

    @Test
    public void failedReadClosesTheFile() throws Exception {
        File file = new File(folder.getRoot(), "c.txt");
        try {
            // A stream whose first read fails; the IOException must reach the caller.
            SafeFile.uploadFile(new InputStream() {
                @Override
                public int read() throws IOException {
                    throw new IOException("connection reset");
                }
            }, file.getName(), folder.getRoot().getPath());
            fail();
        } catch (IOException expected) {
        }
        // Scans this process's open descriptors under Linux /proc, so no descriptor may still
        // point at the file being written.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertNotEquals(file.getCanonicalPath(), fd.getCanonicalPath());
        }
    }

    /**
     * The proxy supports only getSize and transferTo(File). Any other call throws, so the test
     * also fails if SafeFile calls another MultipartFile method.
     */
    private static MultipartFile multipart(byte[] content) {
        return (MultipartFile) Proxy.newProxyInstance(SafeFileTest.class.getClassLoader(),
                new Class<?>[] {MultipartFile.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getSize")) {
                        return (long) content.length;
                    }
                    if (method.getName().equals("transferTo")) {
                        Files.write(((File) args[0]).toPath(), content);
                        return null;
                    }
                    throw new UnsupportedOperationException(method.getName());
                });
    }
}
