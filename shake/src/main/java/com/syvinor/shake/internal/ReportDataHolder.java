/*
 * Static store for the current report data and one shared string metadata map; CrashReporter reads
 * the report data when building reports. getMetadata returns the live map, so changes through it
 * are seen by every caller.
 */
package com.syvinor.shake.internal;

import com.syvinor.shake.report.ShakeReportData;

import java.util.HashMap;
import java.util.Map;

public abstract class ReportDataHolder {

    private static ShakeReportData reportData;

    private static final Map metadata = new HashMap();

    public static void setReportData(ShakeReportData reportData) {
        ReportDataHolder.reportData = reportData;
    }

    public static void putMetadata(String key, String value) {
        metadata.put(key, value);
    }

    public static void clearMetadata() {
        metadata.clear();
    }

    public static Map getMetadata() {
        return metadata;
    }

    public static ShakeReportData getReportData() {
        return reportData;
    }
}
