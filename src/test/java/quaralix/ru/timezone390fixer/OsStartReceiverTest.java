/*
 * Checks that the receiver declared in the manifest answers a boot broadcast by appending exactly
 * one timestamped line to log_java_tz390.txt in external storage.
 */
package quaralix.ru.timezone390fixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OsStartReceiverTest
{
    @Test
    public void bootIsLoggedByTheManifestReceiver() throws Exception
    {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // sendBroadcast only queues delivery on the main looper. Idling runs the receiver, so the
        // log exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        File log = new File(Environment.getExternalStorageDirectory(), "log_java_tz390.txt");
        List<String> lines = Files.readAllLines(log.toPath());
        assertEquals(1, lines.size());
        // The message must match exactly, spelling included, as the receiver writes it.
        assertTrue(lines.get(0).matches("\\d\\d:\\d\\d:\\d\\d\\.\\d{3}: BOOT BRODCAST received"));
    }
}
