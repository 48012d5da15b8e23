/*
 * Records a user touch as an activity-history event: the touched class name, a property, the kind
 * of that property and a touch type, all marked for Gson. format reports only the class name, so
 * the other fields travel only through JSON and the getters.
 */
package com.syvinor.shake.internal.domain.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TouchEvent extends ActivityHistoryEvent {

    @Expose
    @SerializedName("class_name")
    private String className;

    @Expose
    @SerializedName("property")
    private String property;

    @Expose
    @SerializedName("property_type")
    private PropertyType propertyType;

    @Expose
    @SerializedName("touch_type")
    private String touchType;

    public TouchEvent() {
        eventType = EventType.TOUCH;
    }

    @Override
    public String format() {
        // Example: timestamp t and className Button give "t: User started interacting with
        // Button".
        return timestamp + ": User started interacting with " + className;
    }

    public String getClassName() {
        return className;
    }

    public String getProperty() {
        return property;
    }

    public PropertyType getPropertyType() {
        return propertyType;
    }

    @Override
    public String getTimestamp() {
        return timestamp;
    }

    public String getTouchType() {
        return touchType;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public void setPropertyType(PropertyType propertyType) {
        this.propertyType = propertyType;
    }

    @Override
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setTouchType(String touchType) {
        this.touchType = touchType;
    }

    /**
     * Each constant has a SerializedName, so Gson writes and reads the given strings, such as Id
     * or Text, instead of the constant names.
     */
    public enum PropertyType {
        @SerializedName("Id")
        ID,

        @SerializedName("ContentDescription")
        CONTENT_DESCRIPTION,

        @SerializedName("Text")
        TEXT,

        @SerializedName("Hint")
        HINT,

        /**
         * NONE maps to the empty string, so an empty property_type value in JSON reads back as
         * NONE.
         */
        @SerializedName("")
        NONE
    }
}
