/*
 * Writes debug lines to logcat at verbose level and, with a time-of-day stamp, appends them to a
 * per-tag text file on external storage. Byte arrays are first turned into space-separated hex.
 * baLog and log both end in addLogString, while log2 is a separate copy of that method that writes
 * to a subfolder. Every write error is swallowed, so callers never see a failure.
 */
package quaralix.ru.timezone390fixer;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GhLogger
{
    public static void baLog(String tag, byte[] ba)
    {
        log(tag, byteArrayToString(ba));
    }

    public static void log(String tag, String message)
    {
        addLogString(tag, message);
    }

    /**
     * Opens the file, appends one line and closes it on each call, so lines from earlier calls are
     * kept; the file is named log_java_ plus the tag and sits in the storage root.
     */
    public static void addLogString(String tag, String message)
    {
        try
        {
            android.util.Log.v(tag, "GH_LOGGER: "+ message);

            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS");
            Date resultdate = new Date();
            String str = sdf.format(resultdate);

            String path = Environment.getExternalStorageDirectory().toString();
            FileOutputStream fOut = new FileOutputStream(path + "/log_java_"+tag+".txt",true);
            BufferedWriter bwr = new BufferedWriter(new OutputStreamWriter(fOut));

            bwr.write(str + ": " + message);
            bwr.newLine();
            bwr.close();

            fOut.close();
        }
        catch (Exception e)
        {

        }
    }

    public static void log2(String tag, String message)
    {
        try
        {
            android.util.Log.v(tag, "GH_LOGGER: "+ message);

            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS");
            Date resultdate = new Date();
            String str = sdf.format(resultdate);

            String path = Environment.getExternalStorageDirectory().toString();
            // Writes under quaralix/logs. FileOutputStream does not create that directory, so if it
            // is missing only the logcat line remains.
            FileOutputStream fOut = new FileOutputStream(path + "/quaralix/logs/log_java_"+tag+".txt",true);
            BufferedWriter bwr = new BufferedWriter(new OutputStreamWriter(fOut));

            bwr.write(str + ": " + message);
            bwr.newLine();
            bwr.close();

            fOut.close();
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Joins bytes with single spaces, e.g. {0x0A, -1} gives "A FF"; ba must not be null.
     */
    public static String byteArrayToString(byte[] ba)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ba.length; i++)
        {
            sb.append(i == 0 ? "" : " ").append(byteToString(ba[i]));
        }
        return sb.toString();
    }

    private static String byteToString(byte b)
    {
        // Maps signed bytes to 0..255, e.g. -1 + 256 = 255 gives "FF"; values below 16 give one
        // digit with no padding.
        int v = (b < 0) ? b + 256 : b;
        return Integer.toHexString(v).toUpperCase();
    }


}
