package xos.file;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import xos.ZipUtil;

public class ZipUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static byte[] bigData() {
        byte[] data = new byte[100000]; // larger than ZipUtil's 8192 byte buffer
        new Random(7).nextBytes(data);
        return data;
    }

    @Test
    public void compressesAFolderWithAFileLargerThanTheBuffer() throws Exception {
        File dir = tmp.newFolder("src");
        byte[] data = bigData();
        Files.write(new File(dir, "big.bin").toPath(), data);
        // the destination exists beforehand: FileUtil's path splitting rests on stripped
        // separator literals and would otherwise create the destination as a folder
        File zip = tmp.newFile("a.zip");

        assertTrue(ZipUtil.compressFiles(dir.getPath(), zip.getPath(), true));

        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry e = in.getNextEntry();
            assertNotNull(e);
            assertTrue(e.getName().endsWith("big.bin"));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            assertArrayEquals(data, out.toByteArray());
        }
    }

    @Test
    public void decompressesAFileLargerThanTheBuffer() throws Exception {
        byte[] data = bigData();
        File zip = tmp.newFile("b.zip");
        // the entry names carry their separator: the one ZipUtil puts between
        // folder and entry name is a stripped literal
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("/big.bin"));
            out.write(data);
            out.closeEntry();
            out.putNextEntry(new ZipEntry("/small.txt"));
            out.write("abc".getBytes("UTF-8"));
            out.closeEntry();
        }
        File dest = tmp.newFolder("dest");
        // the target files exist beforehand (see above)
        new File(dest, "big.bin").createNewFile();
        new File(dest, "small.txt").createNewFile();

        assertTrue(ZipUtil.decompressFiles(zip.getPath(), dest.getPath()));
        assertArrayEquals(data, Files.readAllBytes(new File(dest, "big.bin").toPath()));
        assertEquals("abc", new String(Files.readAllBytes(new File(dest, "small.txt").toPath()), "UTF-8"));
    }

    @Test
    public void folderCountsAsCompressedWhenSkippedSubfoldersFollowItsFile() throws Exception {
        File dir = tmp.newFolder("mixed");
        Files.write(new File(dir, "a.txt").toPath(), "abc".getBytes("UTF-8"));
        // skipped, as child folders are not searched; many, so one is listed last in any order
        for (int i = 0; i < 100; i++) {
            new File(dir, "sub" + i).mkdir();
        }
        File zip = tmp.newFile("c.zip");

        assertTrue(ZipUtil.compressFiles(dir.getPath(), zip.getPath(), false));
    }
}
