package com.syvinor.shake.internal;

import android.os.AsyncTask;

import java.io.File;

/**
 * Uploads one crash report file in the background and deletes it only when d() on the response is
 * true. A missing file, no repository, a failed response or an exception all return false and
 * leave the file.
 */
public class ReportDeleteTask extends AsyncTask<Void, Void, Boolean> {

    private final File reportFile;

    protected Boolean deleteReport(Void... voids) {

        if (reportFile != null && reportFile.exists()) {
            try {
                TicketRepository deviceInfo = ServiceLocator.getDeviceInfo();
                if (deviceInfo != null) {
                    wg.b_2 response = deviceInfo.uploadCrashReport(reportFile);
                    wg.f0_2 response2 = response.b();
                    if (response2.d()) {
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


    public ReportDeleteTask(File reportFile) {
        this.reportFile = reportFile;
    }
}
