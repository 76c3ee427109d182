/*
 * On launch, installs a bundled time zone data asset at the system zoneinfo path if no file is
 * there yet, then after a delay either reboots the device or sends the app to the background.
 * onCreate binds the status label and calls checkTimezoneUpdate. That method copies the asset with
 * copyFromAssets, runs chmod through executeShellCommand on a Timer thread and schedules
 * ExitAppTask on the same Timer. The shared updateSeccess flag, set only after a successful copy,
 * decides whether that task reboots through su or just moves the task back.
 */
package quaralix.ru.timezone390fixer;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity {

    private TextView lbStatus_ = null;
    /**
     * Set once the asset has been copied; ExitAppTask reads it to choose between rebooting and
     * hiding the app.
     */
    private boolean updateSeccess = false;
    MainActivity m_instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        m_instance = this;

        lbStatus_ = (TextView)findViewById(R.id.lbStatus);

        // Runs after the label and m_instance are set, because checkTimezoneUpdate writes status
        // text and schedules a task that uses m_instance.
        checkTimezoneUpdate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * A single Timer serves both the chmod task and the exit task, so they run in order on one
     * background thread; ExitAppTask cancels it.
     */
    private Timer exitFromAppTimer = null;
    private ExitAppTask exitAppTask = null;

    public void checkTimezoneUpdate(Context context)
    {
        // Only the file's existence is checked, not its contents, so any file already at this path
        // counts as updated and nothing is copied.
        File checkFile = new File("/data/misc/zoneinfo/tzdata");
        if (!checkFile.exists())
        {
            GhLogger.log("tz390", "not foud tzdata update file");

            //copy from assets to /data/misc/zoneinfo/tzdata
            if(copyFromAssets(context, "tzdata390","/data/misc/zoneinfo/tzdata"))
            {
                GhLogger.log("tz390", "copy tzdata success");
                // Mode 644 makes the copied file readable by everyone. It runs through su on the
                // timer's thread, like the reboot and before it, so su's prompt does not hold the UI.
                exitFromAppTimer = new Timer();
                exitFromAppTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        executeShellCommand("chmod 644 /data/misc/zoneinfo/tzdata");
                    }
                }, 0);

                updateSeccess = true;

                if(lbStatus_ != null)
                {
                    lbStatus_.setText("Часовые пояса обновлены. Сейчас будет выполнено выключение устройства.");
                }
            }
            else
            {
                // On a failed copy the status text is left unchanged and updateSeccess stays
                // false, so the exit task only hides the app.
                GhLogger.log("tz390", "ERROR copy tzdata");
            }
        }
        else
        {
            GhLogger.log("tz390", "already exists tzdata");

            if(lbStatus_ != null)
            {
                lbStatus_.setText("Часовые пояса уже обновлены. Перезагрузка не требуется");
            }
        }

        // The null check stops repeated calls from scheduling a second exit task.
        if(exitAppTask == null)
        {
            if(exitFromAppTimer == null)
            {
                exitFromAppTimer = new Timer();
            }
            exitAppTask = new ExitAppTask();
            // The first run comes after 5000 ms, or once the chmod task ends if that is later, with
            // a 1000 ms period. The task cancels the timer on its first run, so it acts only once.
            exitFromAppTimer.schedule(exitAppTask, 5 * 1000, 1 * 1000);
        }
    }

    /**
     * Runs on the Timer thread; cancelling the timer first stops the periodic schedule, and the
     * current run still finishes its branch.
     */
    class ExitAppTask extends TimerTask
    {
        @Override
        public void run()
        {
            if (exitFromAppTimer != null)
            {
                exitFromAppTimer.cancel();
            }

            if(updateSeccess)
            {
                executeShellCommand("reboot");
            }
            else
            {
                m_instance.moveTaskToBack (true);
            }
        }
    }

    /**
     * Starts su, writes the command and an exit line to its stdin, waits for it to end, then reads
     * all of stdout and stderr and logs them with the exit code under tag ma. Any exception is
     * only logged, so callers get no result.
     */
    private static void executeShellCommand(String command) {
        Process process = null;
        DataOutputStream os = null;
        BufferedReader successResult = null;
        BufferedReader errorResult = null;
        StringBuilder successMsg = null;

        StringBuilder errorMsg = null;

        try {


            GhLogger.log("ma", "before shell cmd: " + command);

            process = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(process.getOutputStream());
            os.write(command.getBytes());
            os.writeBytes("\n");
            os.flush();

            os.writeBytes("exit\n");
            os.flush();

            int exitValue = process.waitFor();

            successMsg = new StringBuilder();
            errorMsg = new StringBuilder();

            successResult = new BufferedReader(new InputStreamReader(process.getInputStream()));
            errorResult = new BufferedReader(new InputStreamReader(process.getErrorStream()));

            String s;

            // Output lines are appended with no separator, so a multi-line result shows up in the
            // log as one run-together string.
            while ((s = successResult.readLine()) != null)
            {
                successMsg.append(s);
            }
            while ((s = errorResult.readLine()) != null)
            {
                errorMsg.append(s);
            }

            GhLogger.log("ma", String.format("after shell cmd: %d %s %s", exitValue,
                    successMsg != null ? successMsg.toString() : "_",
                            errorMsg != null ? errorMsg.toString() : "_"));
        } catch (Exception e) {
            GhLogger.log("ma", "Shell command execution failed."+e.toString());
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (successResult != null) {
                    successResult.close();
                }
                if (errorResult != null) {
                    errorResult.close();
                }
            } catch (Exception e) {
                GhLogger.log("ma", "finaly_ex: " + e.toString());
            }

            if(process != null)
            {
                process.destroy();
            }

            GhLogger.log("ma", "shell finish");
        }
    }

    /**
     * Returns true only when assetsFileName is found at the asset root and copied in full to
     * copyToPath. The target is opened by the app's own process, not through su, so any open or
     * write error gives false.
     */
    private static boolean copyFromAssets(Context _context, String assetsFileName, String copyToPath)
    {
        GhLogger.log("ma", "copyFromAssets requested");
        AssetManager assetManager = _context.getAssets();
        String[] files = null;

        InputStream in = null;
        OutputStream out = null;
        try
        {
            files = assetManager.list("");
        }
        catch (Exception e)
        {
            GhLogger.log("ma", "Assets is empty");
            return false;
        }


        int findFileNumInAssets = -1;
        for(int i=0; i<files.length; i++)
        {
            GhLogger.log("ma", String.format("Assets %d:%s", i, files[i]));

            // The loop goes on after a match and logs every entry, so the index it keeps is that
            // of the last matching name.
            if(files[i].equals(assetsFileName))
            {
                findFileNumInAssets = i;
                continue;
            }
        }

        if(findFileNumInAssets == -1)
        {
            GhLogger.log("ma", "not found target asset file");
            return false;
        }

        try
        {
            in = assetManager.open(files[findFileNumInAssets]);
            out = new FileOutputStream(copyToPath);
            // Copies in 1024-byte chunks and writes only the count read; e.g. a 2500-byte asset
            // takes writes of 1024, 1024 and 452.
            byte[] buffer = new byte[1024];
            int read;
            while((read = in.read(buffer)) != -1){
                out.write(buffer, 0, read);
            }
            // Streams are set to null after closing so the finally block does not close them a
            // second time.
            in.close();
            in = null;
            out.flush();
            out.close();
            out = null;
        }
        catch (Exception e)
        {
            GhLogger.log("ma", "ASSET_COPY_ERROR: " + e.getMessage());
            return false;
        }
        finally
        {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                GhLogger.log("ma", "finaly_ex: " + e.toString());
            }
        }

        return true;
    }
}
