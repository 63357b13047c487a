/*
 * Stand-in for the ExactTarget push SDK, which no registry serves: only the members that the app
 * calls. It keeps the device's registration (tags, attributes, subscriber key, recipient class,
 * push on or off) in memory; nothing is sent to a push server.
 */
package com.exacttarget.etpushsdk;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ETPush {

    private static ETPush pushManager;

    private final Set<String> tags = new LinkedHashSet<>();
    private final Map<String, String> attributes = new HashMap<>();
    private String subscriberKey;
    private String gcmSenderID;
    private Class<?> notificationRecipientClass;
    private boolean pushEnabled = false;

    private ETPush() {
    }

    /**
     * Every argument is ignored in this stub, unlike the real SDK, which uses the app ID and
     * access token to register the device; here the call only replaces the manager with an empty
     * one.
     */
    public static void readyAimFire(Context context, String appId, String accessToken,
                                    boolean enableAnalytics, boolean enableLocation,
                                    boolean enableCloudPages) throws ETException {
        pushManager = new ETPush();
    }

    public static ETPush pushManager() throws ETException {
        if (pushManager == null) {
            throw new ETException("readyAimFire has not been called");
        }
        return pushManager;
    }

    public static int getLogLevel() {
        return Log.WARN;
    }

    public void setGcmSenderID(String gcmSenderID) {
        this.gcmSenderID = gcmSenderID;
    }

    public void addTag(String tag) {
        tags.add(tag);
    }

    public void removeTag(String tag) {
        tags.remove(tag);
    }

    public Set<String> getTags() {
        return tags;
    }

    public void addAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public void setSubscriberKey(String subscriberKey) {
        this.subscriberKey = subscriberKey;
    }

    public String getSubscriberKey() {
        return subscriberKey;
    }

    public void setNotificationRecipientClass(Class<?> recipientClass) {
        notificationRecipientClass = recipientClass;
    }

    public Class<?> getNotificationRecipientClass() {
        return notificationRecipientClass;
    }

    public boolean isPushEnabled() {
        return pushEnabled;
    }

    public void enablePush() {
        pushEnabled = true;
    }

    public void disablePush() {
        pushEnabled = false;
    }
}
