package com.lorsatia.tbird.core.database;

import com.lorsatia.tbird.core.engine.database.model.AppInfo;
import com.lorsatia.tbird.core.engine.database.model.AppInstallationEvent;
import com.lorsatia.tbird.core.engine.database.model.AppInstallationEventEntity;
import com.lorsatia.tbird.core.engine.database.model.CheckInEvent;
import com.lorsatia.tbird.core.engine.database.model.CheckInRecord;
import com.lorsatia.tbird.core.engine.database.model.RecordType;
import com.lorsatia.tbird.core.engine.database.model.ReportEntity;
import com.lorsatia.tbird.core.engine.database.model.ReportingServerEntity;
import com.lorsatia.tbird.core.engine.database.model.Runtime;
import com.lorsatia.tbird.core.engine.database.model.SimInfo;
import com.lorsatia.tbird.core.engine.task.error.CancelledException;
import com.lorsatia.tbird.core.task.Cancellable;

import java.util.List;

/**
 * Persistent values and the SDK's records.
 */
public interface KeyValueStore {
    List<ReportEntity> getAllReportingServers();

    ReportEntity getActiveReportingServer();

    List<ReportingServerEntity> getClampedUsage(long fromTime, long toTime, int truncateSeconds, Cancellable cancellable) throws CancelledException;

    void clearRuntime();

    void updateReport(CheckInRecord report);

    void updateReportingServer(ReportEntity reportingServer);

    boolean getBoolean(String propertyName);

    int getInt(String propertyName, int fallbackValue);

    List<AppInstallationEvent> getInstallationEventsInRange(long fromTime, long toTime);

    List<AppInstallationEvent> getFirstInstallationEventPerApp(long endingBy, Cancellable cancellable) throws CancelledException;

    List<AppInfo> getApps(Cancellable cancellable) throws CancelledException;

    long getLong(String propertyName);

    List<AppInstallationEvent> getLatestInstallationEvents(long pivotDate);

    List<AppInfo> getMarketApps(Cancellable cancellable) throws CancelledException;

    List<CheckInEvent> getPendingReporterCheckIns();

    TbirdOpenHelper getDaos();

    List<CheckInRecord> getReports();

    List<CheckInRecord> getReportsByStatus(int reportStatus);

    void beginTransaction();

    void endTransaction();

    void setTransactionSuccessful();

    boolean inTransaction();

    boolean insertApp(AppInfo aPP);

    boolean insertInstallationEvent(AppInstallationEvent aie);

    void insertReport(CheckInRecord reporterScan);

    boolean insertReporterCheckIn(CheckInEvent reporterPersistentContext);

    boolean insertSim(SimInfo sim);

    boolean insertUsage(ReportingServerEntity usage);

    boolean insertUsageStat(AppInstallationEventEntity usageStat);

    void insertReportingServer(ReportEntity reportingServer);

    void insertRuntime(Runtime dao);

    boolean updateApp(AppInfo aPP);

    boolean deleteInstallationEvent(AppInstallationEvent aie);

    void deleteReport(CheckInRecord responseRecord);

    void deleteReportingServer(ReportEntity reportingServer);

    boolean updateReporterCheckIn(CheckInEvent reporterPersistentContext);

    boolean updateUsage(ReportingServerEntity usage);

    List<ReportingServerEntity> getUsageByCategory(long fromTime, long toTime, RecordType usageCategory, Cancellable cancellable) throws CancelledException;

    List<Runtime> getRuntimes();

    String getString(String propertyName, String fallbackValue);

    List<SimInfo> getSims();

    List<ReportEntity> getReportingServersByStatus(int reporterStatus);

    List<AppInstallationEventEntity> getUsageStats(long from, long to, Cancellable cancellable) throws CancelledException;

    boolean putPersistentValue(String propertyName, String propertyValue);
}
