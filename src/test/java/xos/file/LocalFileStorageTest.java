package xos.file;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import xos.lang.XArrayList;

public class LocalFileStorageTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void fileDataOperationsOnTheDataFolder() throws Exception {
        File root = tmp.getRoot();
        LocalFileStorage fs = new LocalFileStorage(root.getPath());

        assertTrue(fs.replaceFileBytes("docs/a.txt", "hello".getBytes("UTF-8")));
        assertTrue(fs.appendFileBytes("docs/a.txt", " world".getBytes("UTF-8")));
        assertTrue(fs.writeFileBytesAt("docs/a.txt", 0, "J".getBytes("UTF-8")));
        assertEquals("Jello world", new String(fs.readFileBytes("docs/a.txt"), "UTF-8"));
        assertEquals("world", new String(fs.readFileBytesRange("docs/a.txt", 6, 100), "UTF-8"));
        assertEquals(0, fs.readFileBytesRange("docs/a.txt", 11, 10).length);

        SysFileInfo info = fs.getSysFileInfo("docs/a.txt");
        assertEquals("a.txt", info.name);
        assertEquals("docs/a.txt", info.fullName);
        assertEquals("docs", info.path);
        assertEquals("txt", info.type);
        assertEquals(11, info.length);

        assertTrue(fs.copyFileContent("docs/a.txt", "his/2026/1/x"));
        assertTrue(fs.moveFileData("docs/a.txt", "docs/sub/b.txt"));
        assertFalse(fs.fileExists("docs/a.txt"));
        assertTrue(fs.createFileSized("docs/c.bin", 4096));
        assertEquals(4096, new File(root, "docs/c.bin").length());

        XArrayList items = fs.I_EnumFolder("docs", true, true);
        assertEquals(3, items.size()); // c.bin, sub, sub/b.txt
        assertEquals(1, fs.I_EnumFolder("docs", false, false).size());

        // deleting the history copy also removes its now empty folders, not the root
        assertTrue(fs.deleteFileData("his/2026/1/x"));
        assertTrue(fs.deleteEmptyDirs("his/2026/1/x"));
        assertFalse(new File(root, "his").exists());
        assertTrue(root.isDirectory());

        assertTrue(fs.removeFolderDir("docs"));
        assertFalse(fs.folderExists("docs"));
        assertNull(fs.getSysFileInfo("docs/sub/b.txt"));
        assertNull(fs.readFileBytes("docs/sub/b.txt"));
        assertEquals(0, Files.list(root.toPath()).count());
    }

    @Test
    public void storageRefusesFileJobsUntilOpened() {
        LocalFileStorage fs = new LocalFileStorage(tmp.getRoot().getPath());
        assertFalse(fs.isOpen());
        assertFalse(fs.setFile("a.txt", new byte[] { 1 }, false));
        assertNull(fs.getFile("a.txt"));
        assertFalse(fs.createFolder("docs"));
        assertEquals(0, tmp.getRoot().list().length);
        // no owner, no storage database: nothing is opened
        assertNull(FileStorageUtil.openFileStorage(null, "db", "", ""));
        assertNull(FileStorageUtil.openFileStorage("u", "", "", ""));
    }
}
