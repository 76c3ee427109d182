/*
 * Robolectric tests for GhLogger's file logging. log and baLog append one line per call to
 * log_java_<tag>.txt in the root of external storage, and log2 writes the same file name under
 * quaralix/logs. Each line starts with a time-of-day stamp. The exact line counts hold only
 * because each test starts with empty external storage.
 */
package quaralix.ru.timezone390fixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GhLoggerTest
{
    /**
     * Matches a stamp such as "09:41:07.123: " that sits in front of each message: two digits each
     * for hours, minutes and seconds, then three for milliseconds.
     */
    private static final String TIME = "\\d\\d:\\d\\d:\\d\\d\\.\\d{3}: ";

    @Test
    public void logAppendsTimestampedLinesInOrder() throws Exception
    {
        GhLogger.log("t", "first");
        GhLogger.log("t", "second");

        List<String> lines = lines(new File(Environment.getExternalStorageDirectory(), "log_java_t.txt"));
        // Exactly two lines shows that the second call appended to the file rather than replacing
        // it.
        assertEquals(2, lines.size());
        assertTrue(lines.get(0).matches(TIME + "first"));
        assertTrue(lines.get(1).matches(TIME + "second"));
    }

    @Test
    public void log2WritesOnlyIntoAnExistingLogsFolder() throws Exception
    {
        File logs = new File(Environment.getExternalStorageDirectory(), "quaralix/logs");
        File file = new File(logs, "log_java_t.txt");

        // The logs folder is absent here, so the message is dropped and no file, and no folder, is
        // created.
        GhLogger.log2("t", "lost");
        assertFalse(file.exists());

        logs.mkdirs();
        GhLogger.log2("t", "kept");
        List<String> lines = lines(file);
        assertEquals(1, lines.size());
        assertTrue(lines.get(0).matches(TIME + "kept"));
    }

    @Test
    public void baLogWritesTheBytesAsHex() throws Exception
    {
        // 10 is written as "A" and -1 as its unsigned value 0xFF, "FF": uppercase hex, no zero
        // padding, one space between bytes.
        GhLogger.baLog("t", new byte[] {10, -1});

        assertTrue(lines(new File(Environment.getExternalStorageDirectory(), "log_java_t.txt")).get(0).matches(TIME + "A FF"));
    }

    /**
     * Throws if the file was never created, which fails the calling test.
     */
    private static List<String> lines(File file) throws Exception
    {
        return Files.readAllLines(file.toPath());
    }
}
