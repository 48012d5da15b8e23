/*
 * Saves user reports as folders under the app's private "reports" directory and uploads them
 * through the ticket repository. sendReport stores a report in a new folder and uploads it on a
 * background task; syncReports uploads every stored folder. uploadReport sends the screenshot,
 * video and attached files first, writing the report back to disk after partial progress, and only
 * then creates the ticket. A failure while the network is connected leads to scheduleRetry, which
 * posts a delayed RetryUploadTask to mainHandler with a delay that doubles for each path. The
 * static tracker, delay map, retry thread and handler are shared by all instances and tasks.
 */
package com.syvinor.shake.internal;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.syvinor.shake.internal.domain.models.RemoteShakeFile;
import com.syvinor.shake.internal.domain.models.RemoteUrl;
import com.syvinor.shake.internal.domain.models.ShakeReport;
import com.syvinor.shake.report.ShakeFile;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

public class ReportUploader {

    /**
     * Static and shared. Each send, each synced report and each retry calls notifyUploadFinished
     * on it once its upload ends.
     */
    public static ReportObservables uploadTracker = new ReportObservables();

    static RetryThread retryThread;

    /**
     * Maps a report file's absolute path to the last delay waited, in seconds. It is synchronized
     * because scheduleRetry reads it from background threads and retry callbacks write it on the
     * handler's thread.
     */
    private static final Map retryDelays = Collections.synchronizedMap(new HashMap());

    /**
     * Created without a looper argument, so it is bound to the looper of the thread that loads
     * this class; delayed retries run there.
     */
    static final Handler mainHandler = new Handler();

    private static final ReportStorage reportStore = new ReportStorage();

    private final Context context;

    /**
     * delaySeconds is the delay this attempt waited. On failure it is stored, so the next
     * scheduleRetry doubles it.
     */
    static class RetryUploadTask extends AsyncTask<Void, Void, UploadResult> {

        private final Long delaySeconds;

        private final String path;

        protected UploadResult retryUpload(Void... voids) {
            Logger.info("Retrying sending report...");
            return uploadReport(new File(path));
        }

        @Override
        protected UploadResult doInBackground(Void... voids) {
            return retryUpload(voids);
        }

        @Override
        protected void onPostExecute(UploadResult uploadResult) {
            super.onPostExecute(uploadResult);
            uploadTracker.notifyUploadFinished();
            // A retry is rescheduled on any failure, without the network check used by the send
            // and sync paths. On success the stored delay for the path is removed, so a later
            // failure of the same report starts again at 10 s.
            if (!uploadResult.isSuccess()) {
                Logger.info("Failed uploading report.");
                retryDelays.put(path, delaySeconds);
                scheduleRetry(new File(path));
            } else {
                Logger.info("Report uploaded successfully.");
                retryDelays.remove(path);
            }
        }


        RetryUploadTask(String path, Long delaySeconds) {
            this.path = path;
            this.delaySeconds = delaySeconds;
        }
    }

    /**
     * Starts a retry upload of the report on the main thread after the given delay in seconds.
     */
    static class RetryRunnable implements Runnable {

        private final long delay;

        private final String path;

        RetryRunnable(long delay, String path) {
            this.delay = delay;
            this.path = path;
        }

        @Override
        public void run() {
            // This runs on the retry thread but only posts to mainHandler, so the RetryUploadTask
            // is created and executed on that handler's looper after the delay; a delay of 10
            // posts with 10000 ms.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    new RetryUploadTask(path, delay).execute();
                }
            }, TimeUnit.SECONDS.toMillis(delay));
        }
    }

    static class RetryThread extends HandlerThread {

        private Handler handler;

        public void post(Runnable r) {
            handler.post(r);
        }

        public RetryThread(String name) {
            super(name);
        }

        /**
         * Must be called after start(): the handler needs the thread's looper, and post() before
         * this finds a null handler.
         */
        public void initHandler() {
            handler = new Handler(getLooper());
        }
    }

    private static class ReportSendTask extends AsyncTask<Void, Void, UploadResult> {

        private final WeakReference<Context> contextRef;

        private final ShakeReport report;

        private final ReportUploadListener listener;

        protected UploadResult runUpload(Void... voids) {
            Logger.info("Sending report...");
            Logger.debug(report.toString());

            // The context is held weakly. If it has been collected, nothing is stored or uploaded
            // and the task returns a failure with an empty id.
            if (contextRef.get() != null) {
                File reportDir = getReportDir(contextRef.get());
                // The report is written to its own folder before any network call, so a failed
                // upload leaves it on disk for a retry or a later sync.
                File reportFile = reportStore.write(report, reportDir);
                UploadResult uploadResult = uploadReport(reportFile);

                // A retry is scheduled only when the device reports a connection; a failure while
                // offline waits for the next syncReports.
                if (!uploadResult.isSuccess() && NetworkUtils.isConnected(contextRef.get())) {
                    scheduleRetry(reportFile);
                }

                return uploadResult;
            } else {
                return new UploadResult(false, "");
            }
        }

        @Override
        protected UploadResult doInBackground(Void... voids) {
            return runUpload(voids);
        }

        @Override
        protected void onPostExecute(UploadResult uploadResult) {
            super.onPostExecute(uploadResult);
            uploadTracker.notifyUploadFinished();

            // Success also covers the cases uploadReport treats as finished without a ticket: an
            // unreadable report, 403 and 413. In those cases the id passed on is empty.
            if (uploadResult.isSuccess()) {
                Logger.info("Report uploaded successfully.");
                // delegate report id to user
                if (listener != null) {
                    listener.onSuccess(uploadResult.getReportId());
                }

            } else {
                // delegate failure to user
                if (listener != null) {
                    listener.onFailure();
                }

                Logger.info("Failed uploading report.");
            }
        }

        ReportSendTask(Context context, ShakeReport report, ReportUploadListener listener) {
            this.contextRef = new WeakReference<>(context);
            this.report = report;
            this.listener = listener;
        }
    }

    private static class ReportSyncTask extends AsyncTask<Void, Void, Void> {

        private final WeakReference<Context> contextRef;

        protected Void syncAll(Void... voids) {
            Logger.debug("Syncing tickets...");

            if (contextRef.get() != null) {
                Logger.debug("Pending reports: " + countPendingReports(contextRef.get()));

                File reportsDir = getReportsDir(contextRef.get());

                // Each entry is expected to be one report folder holding report.object. Entries
                // without that file are skipped.
                File[] reports = reportsDir.listFiles();

                if (reports != null) {
                    for (File singleReportDir : reports) {
                        File reportFile = new File(singleReportDir, "report.object");

                        if (!reportFile.exists()) {
                            continue;
                        }

                        UploadResult uploadResult = uploadReport(reportFile);
                        // Notified once per stored report, here on the background thread, instead
                        // of in onPostExecute as the other tasks do.
                        uploadTracker.notifyUploadFinished();

                        if (!uploadResult.isSuccess() && NetworkUtils.isConnected(contextRef.get())) {
                            Logger.info("Failed uploading report.");
                            scheduleRetry(reportFile);
                        }

                        if (uploadResult.isSuccess()) {
                            Logger.info("Report uploaded successfully.");
                        }
                    }
                }
            }

            Logger.debug("Tickets synced.");

            return null;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return syncAll(voids);
        }

        ReportSyncTask(Context context) {
            this.contextRef = new WeakReference<>(context);
        }
    }

    static File getReportDir(Context context) {
        return createReportDir(context);
    }

    private static int countPendingReports(Context context) {
        if (context == null) {
            return 0;
        }
        File[] files = getReportsDir(context).listFiles();
        return files != null ? files.length : 0;
    }

    /**
     * Each report gets its own folder named "report" followed by the current time in milliseconds,
     * for example "report12345".
     */
    private static File createReportDir(Context context) {
        String reportDirName = "report" + FileUtils.getCurrentTimeMillis();
        File reportDir = new File(getReportsDir(context), reportDirName);
        reportDir.mkdirs();
        return reportDir;
    }

    /**
     * Marks the SDK as archived both in ShakeState and in saved preferences, then deletes the
     * whole report folder.
     */
    private static void archiveReport(File reportFile) {
        ShakeState.setArchived(true);
        BubblePrefs.putBoolean(ShakeState.getContext(), "is_archived", true);
        FileUtils.deleteRecursively(reportFile.getParentFile(), false);
    }

    static Map getRetryDelays() {
        return retryDelays;
    }

    /**
     * Returns success when the report needs no more work (unreadable, ticket created, 403 or 413
     * on the ticket) and failure when it should stay on disk and be tried again.
     */
    private static UploadResult uploadReport(File reportFile) {
        // try to load ShakeReport object
        ShakeReport report = reportStore.read(reportFile);

        // An unreadable report can never be sent, so its folder is deleted and the result counts
        // as success, which stops any retries.
        if (report == null) {
            FileUtils.deleteRecursively(reportFile.getParentFile(), false);
            return new UploadResult(true, "");
        }

        TicketRepository client = ServiceLocator.getTicketRepository();

        // With no repository the report is left as it is on disk and the attempt fails.
        if (client == null) {
            return new UploadResult(false, "");
        }

        try {
            // upload screenshot first
            if (!TextUtils.isEmpty(report.getLocalScreenshot())) {
                Response screenshotResponse =
                        client.uploadFile(new File(report.getLocalScreenshot())).execute();

                // After each successful upload the local path is cleared and the remote URL
                // recorded, so a later overwriteReport keeps that progress and the next attempt
                // skips the upload.
                if (screenshotResponse.isSuccessful()) {
                    String screenshotUrl = screenshotResponse.body() != null ? ((RemoteUrl) screenshotResponse.body()).getUrl() : null;
                    report.setLocalScreenshot("");
                    report.setRemoteScreenshot(screenshotUrl);

                } else if (screenshotResponse.code() == 413) {
                    report.setLocalScreenshot("");

                } else {
                    // Any other status saves the progress made so far and stops before the ticket
                    // is created.
                    overwriteReport(reportFile, report);
                    return new UploadResult(false, "");
                }
            }

            // upload video
            if (!TextUtils.isEmpty(report.getLocalVideo())) {
                Response videoResponse =
                        client.uploadFile(new File(report.getLocalVideo())).execute();

                if (videoResponse.isSuccessful()) {
                    String videoUrl = videoResponse.body() != null ? ((RemoteUrl) videoResponse.body()).getUrl() : null;
                    report.setLocalVideo("");
                    report.setRemoteVideo(videoUrl);

                } else if (videoResponse.code() == 413) {
                    report.setLocalVideo("");

                } else {
                    overwriteReport(reportFile, report);
                    return new UploadResult(false, "");
                }
            }

            // upload any files attached
            ListIterator<ShakeFile> localIt = report
                    .getLocalFiles()
                    .listIterator();

            ListIterator<RemoteShakeFile> remoteIt = report
                    .getRemoteFiles()
                    .listIterator();

            // ListIterators let each uploaded file move from the local list to the remote list
            // during the loop. A file rejected with 413 is only removed from the local list.
            while (localIt.hasNext()) {
                ShakeFile file = localIt.next();
                Response response = client.uploadFile(file.getFile()).execute();


                if (response.isSuccessful()) {
                    String url = response.body() != null ? ((RemoteUrl) response.body()).getUrl() : null;
                    localIt.remove();
                    // ListIterator.add inserts at the remote iterator's cursor, which starts at
                    // the head and moves past each insert. Existing remote files [a] plus uploads
                    // x then y give [x, y, a].
                    remoteIt.add(new RemoteShakeFile(url));
                } else if (response.code() == 413) {
                    localIt.remove();
                } else {
                    overwriteReport(reportFile, report);
                    return new UploadResult(false, "");
                }
            }

            // upload report
            Call response = client.createTicket(report);


            // A null call fails the attempt without writing the report back, so attachment
            // progress from this attempt stays only in memory.
            if (response == null) {
                return new UploadResult(false, "");
            }

            Response ticketResponse = response.execute();

            if (ticketResponse.isSuccessful()) {
                // if upload is successful, delete the report
                FileUtils.deleteRecursively(reportFile.getParentFile(), false);

                FetchTicketsUseCase fetchTicketsUseCase = ServiceLocator.getLogBuffer();
                if (fetchTicketsUseCase != null) {
                    // Tickets are fetched again only after the ticket has been created.
                    fetchTicketsUseCase.execute((kotlin.Unit) null);
                }

                // extract id of created report
                String reportId = extractReportId(ticketResponse);
                return new UploadResult(true, reportId);

            } else if (ticketResponse.code() == 403) {
                // archive the report
                archiveReport(reportFile);
                return new UploadResult(true, "");
            } else if (ticketResponse.code() == 413) {
                // delete the report
                deleteReportDir(reportFile);
                return new UploadResult(true, "");
            } else {
                // overwrite report, so new uploaded files are saved
                overwriteReport(reportFile, report);
                return new UploadResult(false, "");
            }

        } catch (Exception e) {
            // if one of the uploads fail, overwrite the report,
            // so new uploaded attachments are saved
            overwriteReport(reportFile, report);
            return new UploadResult(false, "");
        }
    }

    /**
     * Every call starts a new HandlerThread; the one before it quits once its task is posted, so
     * retryThread holds the only one that cancelPendingUploads has to quit.
     */
    private static void scheduleRetry(File reportFile) {
        // The absolute path is the key for retryDelays, so every retry of one report shares a
        // single delay history.
        String path = reportFile.getAbsolutePath();

        Long lastDelay = (Long) retryDelays.get(path);
        if (lastDelay == null) {
            lastDelay = 5L;
        }

        // With no stored delay the delay is 5 + 5 = 10 s; a stored 10 gives 20 s.
        long delay = lastDelay + lastDelay;

        if (retryThread != null) {
            retryThread.quitSafely();
        }
        retryThread = new RetryThread("RetryWorkerThread");
        RetryRunnable task = new RetryRunnable(delay, path);

        // start() must come before initHandler(), which builds the handler from the thread's
        // looper, and post() needs that handler.
        retryThread.start();
        retryThread.initHandler();
        retryThread.post(task);

    }

    /**
     * The old file is deleted first and the report is written back into the same folder, which is
     * where sync and retries look for it.
     */
    private static void overwriteReport(File reportFile, ShakeReport report) {
        File reportDir = reportFile.getParentFile();

        // delete report file;
        reportFile.delete();

        // overwrite report (so new uploaded files are saved)
        reportStore.write(report, reportDir);
    }

    /**
     * Acts only when at least one report folder exists. It then removes every pending post on
     * mainHandler, quits the retry thread and forgets all stored delays, so the next failure waits
     * 10 s again.
     */
    private void cancelPendingUploads(Context context) {
        if (countPendingReports(context) > 0) {
            Logger.debug("Stopping all pending report upload tasks and resetting retries count.");

            mainHandler.removeCallbacksAndMessages(null);

            if (retryThread != null) {
                retryThread.quit();
            }

            retryDelays.clear();
        }
    }

    /**
     * Reads the body as JSON and returns its "id" field. A missing body, a body that is not JSON
     * or a missing field all give "".
     */
    private static String extractReportId(Response response) {
        String reportId = "";
        try {
            if (response.body() != null) {
                String json = ((ResponseBody) response.body()).string();
                JSONObject jsonObject = new JSONObject(json);
                reportId = jsonObject.optString("id", "");
            }

        } catch (Exception e) {
            // ignore
        }
        return reportId;
    }

    public static File getReportsDir(Context context) {
        File reportsDir = context.getDir("reports", Context.MODE_PRIVATE);
        reportsDir.mkdirs();
        return reportsDir;
    }

    private static void deleteReportDir(File reportFile) {
        FileUtils.deleteRecursively(reportFile.getParentFile(), false);
    }

    public ReportUploader(Context context) {
        this.context = context;
    }

    /**
     * Reads report.object from every folder and leaves out those that cannot be read. A directory
     * that cannot be listed gives an empty list.
     */
    public List<ShakeReport> getPendingReports() {
        List<ShakeReport> pendingReports = new ArrayList<>();

        File[] dirs = getReportsDir(context).listFiles();

        if (dirs == null) {
            return pendingReports;
        }

        for (File dir : dirs) {
            File reportFile = new File(dir, "report.object");
            ShakeReport storedReport = reportStore.read(reportFile);

            if (storedReport != null) {
                pendingReports.add(storedReport);
            }
        }

        return pendingReports;
    }

    /**
     * Stores the report in a new folder without uploading it; a later syncReports picks it up.
     */
    public void saveReport(ShakeReport report) {
        File destinationDir = ReportUploader.createReportDir(context);
        ReportUploader.reportStore.write(report, destinationDir);
    }

    public void sendReport(ShakeReport report, ReportUploadListener listener) {
        // Uses the context from ShakeState, not the one given to the constructor.
        new ReportSendTask(ShakeState.getContext(), report, listener).execute();
    }

    public void syncReports() {
        // Cancelling first drops delayed retries and resets their delays; the sync task then tries
        // every stored report once.
        cancelPendingUploads(context);
        new ReportSyncTask(context).execute();
    }

}
