/*
 * Holds the application context in a static field, works out at startup whether this is the main
 * application process or the SIP service process (whose name contains ":comm"), and starts the
 * PBXProxy binding for that type. Static helpers expose the process type, a JobManager built on
 * first use, and an attempt to kill the SIP service process from the application process that
 * keeps counts of attempts and kills. reBindSipService repeats the startup detection and binding
 * on demand. onTerminate stops the SIP stack, destroys the proxy and clears the static context.
 */
package com.lanvazo.pbx;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.lanvazo.pbx.log.MarketLog;
import com.lanvazo.pbx.util.PreferenceUtil;
import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.config.Configuration;

import java.lang.reflect.Field;
import java.util.List;

public class PBXApplication extends Application {

    private static final String TAG                           = "[PBX]EasiioApp";

    /**
     * PBX process types
     */
    public static final int UNKNOWN_PROCESS = 0;
    public static final int APPLICATION_PROCESS = 1;
    public static final int SIP_SERVICE_PROCESS = 2;
    public static final String UNKNOWN = "UNKNOWN";

    /**
     * Set in attachBaseContext, before onCreate, and cleared in onTerminate; the static helpers
     * and the JobManager read it.
     */
    protected static Context sApplicationContext              = null;

    /**
     * Attempts are counted before the search and kills only after killProcess, so attempts minus
     * kills gives searches that found nothing or failed.
     */
    private static long mNumberOfSIPServiceKillsAttempts      = 0;
    private static long mNumberOfSIPServiceKills              = 0;
    /**
     * Stays UNKNOWN_PROCESS until onCreate runs detection.
     */
    private static int sProcessType                           = UNKNOWN_PROCESS;


    /**
     * The queue
     */
    public static JobManager getJobManager() {
        // The holder class is loaded on first call, so the JobManager is built then and needs the
        // static context to be set.
        return JobManagerHolder.sInstance;
    }

    /**
     * Construction method for job manager
     * @return Instance of Job Manager
     */
    private static JobManager newJobManager() {
        Configuration configuration = new Configuration.Builder(getContextEasiio())
                .id(TAG+"_JobManager")
                .build();
        return new JobManager(getContextEasiio(), configuration);
    }


    public static long numberOfSIPServiceKillsAttempts() {
        return mNumberOfSIPServiceKillsAttempts;
    }

    public static long numberOfSIPServiceKills() {
        return mNumberOfSIPServiceKills;
    }

    public static final int getProcessType() {
        return sProcessType;
    }

    public static final boolean isApplicationProcess() {
        return sProcessType == APPLICATION_PROCESS;
    }

    public static final boolean isSIPProcess() {
        return sProcessType == SIP_SERVICE_PROCESS;
    }

    public static final String getProcessTypeAsString(){
        String type;

        switch (sProcessType) {
            case SIP_SERVICE_PROCESS:
                type =  "SIP Service process";
                break;

            case APPLICATION_PROCESS:
                type =  "Application process";
                break;

            case UNKNOWN_PROCESS:
            default:
                type =  "Unknow process";
                break;

        }

        return type;
    }



    /**
     * Does nothing outside the application process. Finds the first running process with this
     * app's uid, read from the declared "uid" field by reflection, whose name contains ":comm",
     * and kills it. Any failure is logged and leaves the kill count unchanged.
     */
    public static final void tryToKillSIPService() {
        if (sProcessType == APPLICATION_PROCESS) {
            mNumberOfSIPServiceKillsAttempts ++;
            if (LogLevel.DEV) MarketLog.i(TAG, "Kill ServiceSIP ...");
            try {
                int myUID = android.os.Process.myUid();

                ActivityManager actmgr = (ActivityManager) sApplicationContext.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> appList = actmgr.getRunningAppProcesses();
                for (int i=0; i < appList.size(); i++) {
                    ActivityManager.RunningAppProcessInfo rti = appList.get(i);
                    Field uidField = rti.getClass().getDeclaredField("uid");
                    if ((uidField != null) && (myUID == ((Number) uidField.get(rti)).intValue()) && (rti.processName.contains(":comm"))) {
                        if (LogLevel.DEV) {
                            MarketLog.e(TAG, "Kill SIP Service with PID:" + rti.pid);
                        }
                        android.os.Process.killProcess(rti.pid);
                        mNumberOfSIPServiceKills ++;
                        break;
                    }
                }
            } catch (Throwable t) {
                MarketLog.e(TAG, "tryToKillSIPService:", t);
            }
        }
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Instantiate the application context
        sApplicationContext              = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        List<ActivityManager.RunningAppProcessInfo> appList;
        ActivityManager actmgr;

        PreferenceUtil.initPreferences();

        // Defaults to the application process; only an entry for this pid whose name contains
        // ":comm" switches it, so an absent entry keeps the default.
        sProcessType = APPLICATION_PROCESS;
        actmgr = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        appList = actmgr.getRunningAppProcesses();

        for (int i = 0; i < appList.size(); i++) {
            ActivityManager.RunningAppProcessInfo rti = appList.get(i);
            if (rti.pid == android.os.Process.myPid()) {
                if (rti.processName.contains(":comm")) {
                    sProcessType = SIP_SERVICE_PROCESS;
                    break;
                }
            }
        }

        if (LogLevel.DEV) {
            MarketLog.i(TAG, "onCreate : process = " + sProcessType);
        }


        // Binding depends on the detected process type, so detection must come first.
        PBXProxy.ensureBindingStarted(sProcessType);

        if (LogLevel.DEV) {
         MarketLog.i(TAG, "onCreate");
        }
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (LogLevel.DEV) {
            MarketLog.w(TAG, "onLowMemory: " + getProcessTypeAsString());
        }
    }

    @Override
    public void onTerminate() {
        if (LogLevel.DEV) {
            MarketLog.w(TAG, "onTerminate: " + getProcessTypeAsString());
        }

        // Runs before the static context is cleared.
        unBindSipService();


        // Lose the hold
        sApplicationContext = null;

        super.onTerminate();

    }

    /**
     * Stops the SIP stack before destroying the proxy, because stopSipService reaches the service
     * through that proxy.
     */
    protected void unBindSipService() {
        if (LogLevel.DEV) MarketLog.d(TAG, "unBindSipService is starting...");

        this.stopSipService();

        // Destroy the proxy instance
        PBXProxy.getInstance().destroy(true);
    }

    /**
     * Repeats onCreate's detection and binding; needs sApplicationContext to be set.
     */
    public static void reBindSipService() {
        if (LogLevel.DEV) MarketLog.d(TAG, "reBindSipService is starting...");

        List<ActivityManager.RunningAppProcessInfo> appList;
        ActivityManager actmgr;

        // By default, if we are not assigned another Process type
        // we will be in application process
        sProcessType = APPLICATION_PROCESS;


        actmgr       = (ActivityManager) sApplicationContext.getSystemService(Context.ACTIVITY_SERVICE);
        appList      = actmgr.getRunningAppProcesses();


        for (int i=0; i < appList.size(); i++) {
            ActivityManager.RunningAppProcessInfo rti = appList.get(i);
            if (rti.pid == android.os.Process.myPid()) {
                if (rti.processName.contains(":comm")) {
                    sProcessType = SIP_SERVICE_PROCESS;
                    break;
                }
            }
        }
        PBXProxy.ensureBindingStarted(sProcessType);

        if (LogLevel.DEV) MarketLog.d(TAG, "reBindSipService finished...");
    }



    private void stopSipService() {

        // Release the SIP stack if the service is bound
        PBXService m_service = PBXProxy.getInstance().getService();
        // The service is null when not bound, and then there is no stack to stop; stop errors are
        // logged and not rethrown.
        if (m_service != null) {
            try {
                m_service.stackStop();
            } catch (Throwable e) {
                if (LogLevel.MARKET) {
                    MarketLog.e(TAG, "unBindSipServiceRoutine():stopSipStack:" + e.toString());
                }

            }
        }
    }

    /**
     * @return The Application instance
     */
    public static Context getContextEasiio() {
        return sApplicationContext;
    }


    /**
     * Class loaded only on the first getJobManager call, which makes the JobManager a lazily built
     * single instance.
     */
    private static class JobManagerHolder {
        private static final JobManager sInstance = newJobManager();
    }
}
