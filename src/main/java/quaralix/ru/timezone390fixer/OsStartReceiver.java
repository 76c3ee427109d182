/*
 * On any broadcast it receives, it only appends one line to the tz390 log file and logcat through
 * GhLogger.
 */
package quaralix.ru.timezone390fixer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OsStartReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        GhLogger.addLogString("tz390", "BOOT BRODCAST received");
    }

}
