package com.bralatix.sdk;

import android.content.Context;

import com.bralatix.drivekit.TelematicsHelper;
import com.bralatix.drivekit.UserProfile;
import com.bralatix.sdk.internal.SystemAccess;
import com.bralatix.telematics.data.DataAgent;
import com.bralatix.telematics.data.StaticConfig;

/**
 * Core class for the DriveKit Solution.
 */
public class TelematicsCore {
    private static final String DEV_API_HOST = "dev-api.example";
    private static final String PRODUCTION_API_HOST = "api.example";
    private static final String DEBUG_LOG_FILE_NAME = "FBDDriveLog.txt";
    /**
     * This flag is static, so it is shared by every instance. It is set by the constructor and
     * never cleared here.
     */
    private static boolean isAlreadyRunning = false;

    private RecordingManager singleton_RecordingManager;
    private TelematicsHelper singleton_TelematicsHelper;
    private TripManager singleton_TripManager;
    private SystemAccess singleton_SystemAccess;
    private CoreManager singleton_TelematicsCoreManager;
    private ScoreManager singleton_ScoreManager;

    private String mAppLabel;
    private Context applicationContext;

    /**
     * Create a new instance of the Telematics Core with the Context provided.
     * @param context The context to be used by the Telematics Core.
     */
    public TelematicsCore(Context context) {
        // Only the application context is kept, so an Activity passed in is not held for the
        // lifetime of the core.
        applicationContext = context.getApplicationContext();

        if (isAlreadyRunning) {
            // A second instance is not handled.
        }
        isAlreadyRunning = true;
    }

    /**
     * Initalise the TelematicsCore.
     * Must be called before use of any TelematicsCore components, therefore
     * will typically be called initially from overridden onCreate method of
     * Application.
     * @param appToken App specific key value
     * @param useProductionServer Determines whether to use the development or
     *                            production server.
     * @param notificationStartClass Intent for use in driving notifications
     * @param appLabel App specific value to send to server, loaded on user load.
     */
    public void initalise(String appToken, boolean useProductionServer, Class<?> notificationStartClass, String appLabel) {
        String apiHost;
        StaticConfig.BuildType buildType;

        if (useProductionServer) {
            apiHost = PRODUCTION_API_HOST;
            buildType = StaticConfig.BuildType.PRODUCTION;
        } else {
            apiHost = DEV_API_HOST;
            buildType = StaticConfig.BuildType.DEVELOPMENT;
        }

        // CoreManager receives the label when it is constructed. A CoreManager created by
        // getCoreManager() before this call keeps the earlier value, which is null.
        mAppLabel = appLabel;

        // Initialise the data classes
        StaticConfig.init(applicationContext, buildType, apiHost, appToken, notificationStartClass, DEBUG_LOG_FILE_NAME);
        DataAgent.init(applicationContext, new UserProfile());

        // Managers created before this line received a null helper, and the getters return those
        // cached instances unchanged.
        singleton_TelematicsHelper = TelematicsHelper.getInstance(applicationContext);
    }

    /**
     * Fetch an instance of the CoreManager.
     * @return The CoreManager instance.
     */
    public CoreManager getCoreManager() {
        if (singleton_TelematicsCoreManager == null) {
            // The instance is created once and cached, so later changes to mAppLabel or the helper
            // do not reach it.
            singleton_TelematicsCoreManager = new CoreManager(applicationContext,
                    getTelematicsHelper(), getSystemAccess(), mAppLabel, this);
        }

        return singleton_TelematicsCoreManager;
    }

    /**
     * Fetch an instance of the RecordingManager.
     * @return The RecordingManager instance.
     */
    public RecordingManager getRecordingManager() {
        if (singleton_RecordingManager == null) {
            singleton_RecordingManager = new RecordingManager(applicationContext,
                    getTelematicsHelper(),
                    getSystemAccess());
        }

        return singleton_RecordingManager;
    }

    /**
     * Fetch an instance of the TripManager.
     * @return The TripManager instance.
     */
    public TripManager getTripManager() {
        if (singleton_TripManager == null) {
            singleton_TripManager = new TripManager(applicationContext,
                                                    getTelematicsHelper(),
                                                    getSystemAccess());
        }

        return singleton_TripManager;
    }

    /**
     * Fetch an instance of the Trip Score Manager
     * @return The Score Manager instance.
     */
    public ScoreManager getScoreManager() {
        if (singleton_ScoreManager == null) {
            // This also builds the CoreManager if it does not exist yet, so that instance will
            // then carry the current app label.
            singleton_ScoreManager = new ScoreManager(applicationContext, getCoreManager(), getTelematicsHelper(), getSystemAccess());
        }

        return singleton_ScoreManager;
    }

    /**
     * Get an instance of SystemAccess.  Will create one if none exists.
     * @return An instance of SystemAccess.
     */
    private SystemAccess getSystemAccess() {
        if (singleton_SystemAccess == null) {
            singleton_SystemAccess = new SystemAccess();
        }

        return singleton_SystemAccess;
    }

    /**
     * Get the TelematicsHelper set up in initalise or by setMockTelematicsHelper.
     * @return The TelematicsHelper, or null if none has been set.
     */
    private TelematicsHelper getTelematicsHelper() {
        return singleton_TelematicsHelper;
    }

    /**
     * Set the TelematicsHelper object to be used by DriveKit
     * Used primarily for testing instances.
     * @param _telematicsHelper - A TelematicsHelper object to set
     */
    void setMockTelematicsHelper(TelematicsHelper _telematicsHelper) {
        // This only affects managers created after this call. Managers that are already cached
        // keep the helper they were given.
        singleton_TelematicsHelper = _telematicsHelper;
    }

    /**
     * Clears all trip and score data in DriveKit.
     */
    public void clearAllData() {
        // Both managers are created here if needed, so calling this before initalise() builds them
        // with a null helper.
        getTripManager().clearAllData();
        getScoreManager().clearAllData();
    }
}
