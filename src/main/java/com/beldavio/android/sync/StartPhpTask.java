package com.beldavio.android.sync;

import android.content.Context;
import android.os.AsyncTask;

import com.lanvazo.pbx.util.CmdUtil;
import com.beldavio.android.logs.MarketLog;

public class StartPhpTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "[EASIIO_CONF]StartPhpTask";

    /**
     * Static so that a later task instance knows to stop processes left running by an earlier
     * successful one.
     */
    private static boolean sIsStarted = false;

    private Context mContext;

    private static final String PATH_PHP = "/data/data/com.ayansoft.androphp/";

    private static final String COMMAND_START_LIGHTTPD = "/data/data/com.ayansoft.androphp/lighttpd/lighttpd -f /data/data/com.ayansoft.androphp/lighttpd/lighttpd.conf";

    private static final String COMMAND_START_PHP = "/data/data/com.ayansoft.androphp/php/php -c /data/data/com.ayansoft.androphp/php/php.ini -b 127.0.0.1:9009";

    private static final String COMMAND_KILL_LIGHTTPD = "/data/data/com.ayansoft.androphp/lighttpd/killall lighttpd";

    private static final String COMMAND_KILL_PHP = "/data/data/com.ayansoft.androphp/lighttpd/killall php";

    private static final String COMMAND_START_MYSQLD = "/data/data/com.ayansoft.androphp/mysql/mysqld --defaults-file=/data/data/com.ayansoft.androphp/mysql/my.cnf -u root";

    private static final String COMMAND_KILL_MYSQLD = "/data/data/com.ayansoft.androphp/lighttpd/killall mysqld";

    public StartPhpTask(Context context) {
        mContext = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (sIsStarted) {
            sIsStarted = false;
            CmdUtil.execute(COMMAND_KILL_LIGHTTPD);
            CmdUtil.execute(COMMAND_KILL_PHP);
            CmdUtil.execute(COMMAND_KILL_MYSQLD);
        }

        boolean isStartSuccess = true;
        if (isStartSuccess) {
            // CmdUtil returning null counts as failure and skips the remaining starts.
            if (CmdUtil.execute(COMMAND_START_LIGHTTPD, true) == null) {
                isStartSuccess = false;
            }
        }
        if (isStartSuccess) {
            if (CmdUtil.execute(COMMAND_START_PHP, true) == null) {
                isStartSuccess = false;
            }
        }
        if (isStartSuccess) {
            if (CmdUtil.execute(COMMAND_START_MYSQLD, true) == null) {
                isStartSuccess = false;
            }
        }

        MarketLog.i(TAG, "StartPhpTask " + (isStartSuccess ? "success" : "failed"));

        if (isStartSuccess) {
            if (!sIsStarted) {
                sIsStarted = true;
            }
        } else {
            // Kills all three even if some were never started, returning to the same state as
            // before any start.
            CmdUtil.execute(COMMAND_KILL_LIGHTTPD);
            CmdUtil.execute(COMMAND_KILL_PHP);
            CmdUtil.execute(COMMAND_KILL_MYSQLD);
        }

        return null;
    }
}
