/*
 * Robolectric tests of MainActivity's startup on the real host file system. When tzdata is absent,
 * the activity copies the tzdata390 asset there and reports the result in lbStatus. After its
 * timer fires, the log and permission checks below must hold. Setup records the highest folder it
 * had to create, so that teardown removes only what the test added. Three cases are covered: a
 * successful copy, a copy into a removed folder, and a tzdata file that is already present.
 */
package quaralix.ru.timezone390fixer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The update screen on the device path that it names (runs are root). Each test waits for the 5 s
 * timer, as it is not a daemon and the test's external storage goes with the test.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    private static final File ZONEINFO = new File("/data/misc/zoneinfo");
    private static final File TZDATA = new File(ZONEINFO, "tzdata");

    /**
     * Highest ancestor of ZONEINFO that was missing before setup, or null if ZONEINFO already
     * existed. JUnit makes a new instance per test, so it starts null each time.
     */
    private File madeFolder = null;

    @Before
    public void makeZoneinfoWithoutTzdata()
    {
        // Climbs from ZONEINFO while folders are missing. If /data exists but /data/misc does not,
        // madeFolder ends as /data/misc.
        for (File f = ZONEINFO; !f.exists(); f = f.getParentFile())
        {
            madeFolder = f;
        }
        ZONEINFO.mkdirs();
        // A tzdata left from an earlier run would send the activity down the "already present"
        // path.
        TZDATA.delete();
    }

    @After
    public void removeWhatTheTestMade()
    {
        TZDATA.delete();
        // Deletes from ZONEINFO upward and stops at madeFolder's parent. With madeFolder
        // /data/misc this deletes zoneinfo, then misc, and keeps /data. With null, only tzdata is
        // removed.
        for (File f = ZONEINFO; madeFolder != null && !f.equals(madeFolder.getParentFile()); f = f.getParentFile())
        {
            f.delete();
        }
    }

    @Test
    public void copiesTheAssetAndAsksForAReboot() throws Exception
    {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        byte[] asset = activity.getAssets().open("tzdata390").readAllBytes();
        assertArrayEquals(asset, Files.readAllBytes(TZDATA.toPath()));
        assertTrue(status(activity).startsWith("Часовые пояса обновлены."));

        // The permission and log checks wait past the 5 s timer, since that work happens only
        // after it fires.
        Thread.sleep(6500);
        assertEquals("rw-r--r--", PosixFilePermissions.toString(Files.getPosixFilePermissions(TZDATA.toPath())));
        assertTrue(Files.readString(maLog().toPath()).contains("reboot requested"));
    }

    @Test
    public void failedCopyAsksForNoReboot() throws Exception
    {
        // ZONEINFO is empty after setup, so deleting it succeeds and leaves the copy no target
        // folder.
        assertTrue(ZONEINFO.delete());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(status(activity).startsWith("Часовые пояса обновлены."));

        Thread.sleep(6500);
        assertFalse(Files.readString(maLog().toPath()).contains("reboot requested"));
    }

    @Test
    public void presentTzdataRunsNoShellCommand() throws Exception
    {
        // One byte is enough: the file's presence, not its content, selects this path.
        Files.write(TZDATA.toPath(), new byte[] {1});

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(status(activity).startsWith("Часовые пояса уже обновлены."));

        Thread.sleep(6500);
        // The ma log must not exist at all, not merely lack the reboot line.
        assertFalse(maLog().exists());
    }

    private static String status(MainActivity activity)
    {
        return ((TextView) activity.findViewById(R.id.lbStatus)).getText().toString();
    }

    private static File maLog()
    {
        return new File(Environment.getExternalStorageDirectory(), "log_java_ma.txt");
    }
}
