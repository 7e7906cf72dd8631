/*
 * Exercises LocalFileStorage against a temporary folder as its data root. The first test goes
 * through the FileStorage interface, which refuses work until open succeeds. The other two call
 * the data-level helpers (replaceFileBytes, copyFileContent, moveFileData, deleteEmptyDirs,
 * removeFolderDir) directly, and these work without open.
 */
package xos.file;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LocalFileStorageTest {
    /**
     * Gives each test a fresh, empty root that is deleted afterwards, so the folder counts below
     * start from nothing.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The file records go to DBAccess, which reaches no server here; the file
     * data needs none. Names carry no extension: FileUtil's path split rests on
     * stripped separator literals, and FileStorage refuses a path with a point.
     */
    @Test
    public void fileJobsWorkOnTheDataFolderWithoutADatabase() throws Exception {
        File root = tmp.getRoot();
        FileStorage fs = new LocalFileStorage(root.getPath());
        // Before open, setFile returns false and writes nothing.
        assertFalse(fs.setFile("docs/a", new byte[] { 1 }, false)); // not open yet
        assertTrue(fs.open("u", "db", "", ""));

        assertTrue(fs.setFile("docs/a", "hello".getBytes("UTF-8"), false));
        assertTrue(fs.appendFile("docs/a", " world".getBytes("UTF-8"), false));
        // Writing at offset 0 overwrites bytes in place: "hello world" becomes "Jello world" and
        // the length stays 11.
        assertTrue(fs.writeFile("docs/a", 0, "J".getBytes("UTF-8"), false));
        assertEquals("Jello world", fs.getFileToText("docs/a"));
        // Offset 6 with length 100 is cut to the bytes that exist, 6 to 11, which gives "world".
        assertEquals("world", new String(fs.readFile("docs/a", 6, 100), "UTF-8"));
        // An offset equal to the file length (11) yields an empty array, not null.
        assertEquals(0, fs.readFile("docs/a", 11, 10).length);
        // setFile replaces the whole content: the result is "bye" and not "byeo world", so the
        // file is truncated.
        assertTrue(fs.setFile("docs/a", "bye".getBytes("UTF-8"), false));
        assertEquals("bye", fs.getFileToText("docs/a"));
        // createFile allocates the requested size, checked as exactly 4096 bytes on disk.
        assertTrue(fs.createFile("docs/c", 4096, false));
        assertEquals(4096, new File(root, "docs/c").length());

        assertTrue(fs.createFolder("docs/sub"));
        assertTrue(fs.isExistFolder("docs/sub"));
        // Lists only the direct children of docs, files and folders together.
        assertEquals(3, fs.selectFolder("docs").size()); // a, c, sub
        assertTrue(fs.delFile("docs/a", false));
        assertFalse(new File(root, "docs/a").exists());
        fs.close();
    }

    /** Data steps of the jobs that need a file record first (copy, move, history). */
    @Test
    public void copyMoveAndHistoryCleanupOnTheDataFolder() throws Exception {
        File root = tmp.getRoot();
        LocalFileStorage fs = new LocalFileStorage(root.getPath());
        // replaceFileBytes creates the missing parent folder docs.
        assertTrue(fs.replaceFileBytes("docs/a.txt", "hello".getBytes("UTF-8")));

        // The path splits into the name with extension, the folder "docs", the type without its
        // point, "txt", and the byte length 5.
        SysFileInfo info = fs.getSysFileInfo("docs/a.txt");
        assertEquals("a.txt", info.name);
        assertEquals("docs/a.txt", info.fullName);
        assertEquals("docs", info.path);
        assertEquals("txt", info.type);
        assertEquals(5, info.length);

        // The target's folders his/2026/1 do not exist yet and are created by the copy.
        assertTrue(fs.copyFileContent("docs/a.txt", "his/2026/1/x"));
        assertTrue(fs.moveFileData("docs/a.txt", "docs/sub/b.txt"));
        assertFalse(fs.fileExists("docs/a.txt"));
        // Recursive listing with folders and files: sub and sub/b.txt make 2, since a.txt has
        // moved away.
        assertEquals(2, fs.I_EnumFolder("docs", true, true).size()); // sub, sub/b.txt

        // deleting the history copy also removes its now empty folders, not the root
        assertTrue(fs.deleteFileData("his/2026/1/x"));
        // Walks up from the removed file, deleting each folder left empty; it stops at the root,
        // which must remain a directory.
        assertTrue(fs.deleteEmptyDirs("his/2026/1/x"));
        assertFalse(new File(root, "his").exists());
        assertTrue(root.isDirectory());
    }

    /** MoveFolder and DelFolder end with removeFolderDir: files not moved or deleted stay. */
    @Test
    public void removeFolderDirKeepsAFolderThatHoldsAFile() throws Exception {
        File root = tmp.getRoot();
        LocalFileStorage fs = new LocalFileStorage(root.getPath());
        assertTrue(fs.replaceFileBytes("docs/sub/b.txt", "hello".getBytes("UTF-8")));
        assertTrue(fs.createFolderDir("docs/empty"));

        // Returns false because docs/sub still holds b.txt, yet the empty docs/empty is removed
        // along the way.
        assertFalse(fs.removeFolderDir("docs"));
        assertTrue(new File(root, "docs/sub/b.txt").isFile());
        assertFalse(new File(root, "docs/empty").exists());

        assertTrue(fs.deleteFileData("docs/sub/b.txt"));
        // With the file gone, docs and sub are removed as well, leaving the root with no entries.
        assertTrue(fs.removeFolderDir("docs"));
        assertEquals(0, Files.list(root.toPath()).count());
    }
}
