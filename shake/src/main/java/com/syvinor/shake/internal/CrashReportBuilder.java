/*
 * Builds a zipped crash report from two temporary files in the app cache: a plain-text device
 * summary taken from the DeviceInfo given at construction, and a copy of the log file.
 * createCrashReport writes both files in order, zips them into a report file obtained from
 * CrashReportFiles, and returns that file. If any step throws, it returns null instead.
 */
package com.syvinor.shake.internal;

import android.content.Context;

import com.syvinor.shake.internal.domain.models.Permission;
import com.syvinor.shake.internal.domain.models.deviceinfo.DeviceInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class CrashReportBuilder {

    private final Context context;

    private final DeviceInfo deviceInfo;

    /**
     * Returns the zip on success and null when an exception reaches the catch below. Errors while
     * writing the info text are caught inside writeDeviceInfo, so they do not stop the zip.
     */
    public File createCrashReport(String label) {
        try {
            File reportFile = CrashReportFiles.createReportFile(context, label);

            // Both temporary files have fixed names in the cache directory, so each call writes
            // over the pair left by the one before.
            final File logFile = new File(context.getCacheDir(), "logs.txt");
            final File infoFile = new File(context.getCacheDir(), "info.txt");

            writeDeviceInfo(infoFile);
            writeLogs(logFile);

            // The zip takes the absolute paths of the two files just written. It must run after
            // both writers because it reads their content.
            ZipUtils.zip(new String[]{
                    infoFile.getAbsolutePath(),
                    logFile.getAbsolutePath()
            }, reportFile.getAbsolutePath());

            return reportFile;
        } catch (Exception ex) {
            Logger.debug("Could not create internal crash report");
            return null;
        }
    }

    /**
     * Writes one "Label: value" line per device field, with "MB" after each memory and disk value.
     * After the "Permissions:" header it adds one "name state" line per permission, so an empty
     * permission list leaves the header alone.
     */
    private StringBuilder buildDeviceInfoText() {
        StringBuilder deviceInfoTextBuilder = new StringBuilder();

        deviceInfoTextBuilder
                .append("DEVICE INFO").append("\n")
                .append("Application ID: ").append(deviceInfo.getPackageName()).append("\n")
                .append("Device: ").append(deviceInfo.getDevice()).append("\n")
                .append("Locale: ").append(deviceInfo.getLocale()).append("\n")
                .append("Network type: ").append(deviceInfo.getNetworkType()).append("\n")
                .append("Os Version: ").append(deviceInfo.getOSVersion()).append("\n")
                .append("Screen Width: ").append(deviceInfo.getScreenWidth()).append("\n")
                .append("Screen Height: ").append(deviceInfo.getScreenHeight()).append("\n")
                .append("Available Memory: ").append(deviceInfo.getAvailableMemory()).append("MB").append("\n")
                .append("Used Memory: ").append(deviceInfo.getUsedMemory()).append("MB").append("\n")
                .append("Available Disk Space: ").append(deviceInfo.getAvailableDiskSpace()).append("MB").append("\n")
                .append("Used Disk Space: ").append(deviceInfo.getUsedDiskSpace()).append("MB").append("\n")
                .append("Used App Memory: ").append(deviceInfo.getAppUsedMemory()).append("MB").append("\n")
                .append("Permissions: ").append("\n");

        for (Permission permission : deviceInfo.getPermissions()) {
            deviceInfoTextBuilder
                    .append(permission.getName()).append(" ").append(permission.getState()).append("\n");
        }

        return deviceInfoTextBuilder;
    }

    /**
     * Any failure while opening or writing the file is ignored here, so the zip may then contain
     * an older or incomplete info file.
     */
    private void writeDeviceInfo(File file) {
        try (FileOutputStream outputStream = new FileOutputStream(file);
             OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream)) {
            outputStreamWriter.append(buildDeviceInfoText());
            outputStreamWriter.close();
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            // ignore
        }
    }

    public CrashReportBuilder(Context context, DeviceInfo deviceInfo) {
        this.context = context;
        this.deviceInfo = deviceInfo;
    }

    private void writeLogs(File file) {
        // The log is copied instead of zipped where it lies, so the report holds the log as it was
        // at this moment.
        final File tmp = LogFiles.getLogFile(context);
        FileUtils.copyFile(tmp, file, false);
    }
}
