/*
 * Writes two text files through AppFileAction into the current app's file storage, reads them
 * back, and checks that an empty path is refused. The finally block resets the current app and
 * deletes the files and folders the test made.
 */
package xos.app.action;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.Test;

import xos.Util;
import xos.app.AppConfig;

public class AppFileActionTest {
    /**
     * AppFileAction's jobs, through FileAjaxBase, on the current app's file storage. That storage
     * lands in the working directory (see the README's Known limits).
     */
    @Test
    public void textFilesOfTheCurrentAppReadBackAndAnEmptyPathIsRefused() throws Exception {
        // Setting the app ID first decides the storage folder, FileStorage/apptest, which the
        // finally block removes.
        AppConfig.setCurrentAppID("apptest", "App test");
        AppFileAction action = new AppFileAction();
        try {
            assertTrue(action.SetFileByText("docs/a", "first", "UTF-8", false).bResult);
            assertTrue(action.SetFileByText("docs/b", "second", "UTF-8", false).bResult);
            assertEquals("first", action.GetFileToText("docs/a").oResult);
            assertEquals("second", action.GetFileToText("docs/b").oResult);
            assertFalse(action.SetFileByText("", "x", "UTF-8", false).bResult);
        } finally {
            AppConfig.setCurrentAppID("", "");
            File folder = new File(Util.addDataFilePathToFileName("FileStorage/apptest"));
            try (Stream<Path> paths = Files.walk(folder.toPath())) {
                // Reverse order deletes files before the folders that hold them, since File.delete
                // removes only empty folders.
                paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
            folder.getParentFile().delete(); // FileStorage/, when nothing else is in it
        }
    }
}
