package com.syvinor.shake.internal;

import android.os.AsyncTask;

import java.io.File;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Uploads one crash report file in the background and deletes it only when the response is
 * successful. A missing file, no repository, a failed response or an exception all return false and
 * leave the file.
 */
public class CrashReportUploadTask extends AsyncTask<Void, Void, Boolean> {

    private final File reportFile;

    protected Boolean deleteReport(Void... voids) {

        if (reportFile != null && reportFile.exists()) {
            try {
                TicketRepository ticketRepository = ServiceLocator.getTicketRepository();
                if (ticketRepository != null) {
                    Call call = ticketRepository.uploadCrashReport(reportFile);
                    Response response = call.execute();
                    if (response.isSuccessful()) {
                        reportFile.delete();
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Runs on the main thread with the result; does nothing here.
     */
    protected void onResult(Boolean uploadResult) {

    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return deleteReport(voids);
    }

    @Override
    protected void onPostExecute(Boolean uploadResult) {
        onResult(uploadResult);
    }


    public CrashReportUploadTask(File reportFile) {
        this.reportFile = reportFile;
    }
}
