// Stand-in for the UserExperior recording library (not served by any package registry): only the
// members the MisaRix SDK calls, keeping real state in memory. Not the real library.
package com.userexperior;

import android.content.Context;
import android.view.View;
import com.userexperior.bridge.model.MaskLocationProvider;
import com.userexperior.interfaces.recording.UserExperiorListener;
import com.userexperior.networkmodels.eventcaptured.RevUserData;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * All state is static and guarded by the class lock; accessors return copies. While monitoring is
 * off (after consentOptOut) recording cannot start and events, screens, timers and errors are dropped.
 */
public final class UserExperior {
    public record Event(String name, Map<String, Object> properties) {}
    public record Timer(String name, Map<String, String> properties, long durationMillis) {}
    public record CapturedError(Throwable error, String tag) {}
    public record Location(double latitude, double longitude) {}
    public record RageTap(int minimumTaps, int maximumRadius, long timeWindowMillis) {}
    public record FrameworkInfo(String name, String version) {}

    private record StartedTimer(Map<String, String> properties, long startMillis) {}

    private static boolean recording, paused, monitoring, inScreenTransitioning, interactionTracking;
    private static boolean frameCapture, asyncConfigFetch, onDemandSessions, legacyAnalytics = true;
    private static String appId, userIdentifier, revUserToken;
    private static RevUserData revUserData;
    private static UserExperiorListener listener;
    private static MaskLocationProvider maskLocationProvider;
    private static Location location;
    private static RageTap rageTap;
    private static FrameworkInfo frameworkInfo;
    private static int onDemandSessionsProcessed;
    private static final Map<String, Object> sessionProperties = new LinkedHashMap<>();
    private static final Set<View> sensitiveViews = Collections.newSetFromMap(new IdentityHashMap<>());
    private static final Map<String, StartedTimer> activeTimers = new LinkedHashMap<>();
    private static final List<Timer> endedTimers = new ArrayList<>();
    private static final List<Event> loggedEvents = new ArrayList<>();
    private static final List<String> screens = new ArrayList<>();
    private static final List<CapturedError> capturedErrors = new ArrayList<>();

    static { reset(); }

    private UserExperior() {}

    // ---- recording ----

    /** Stores appId and user data; starts (unpaused) only with a non-blank appId while monitoring is on. */
    public static synchronized void startRecording(Context context, String appId, RevUserData revUserData) {
        UserExperior.appId = appId;
        UserExperior.revUserData = revUserData;
        if (appId != null && !appId.isBlank() && monitoring) {
            recording = true;
            paused = false;
        }
    }

    public static synchronized void stopRecording() { recording = false; paused = false; }

    public static void stopRecording(boolean isLogout) { stopRecording(); }

    public static synchronized void pauseRecording() { if (recording) paused = true; }

    public static synchronized void resumeRecording() { if (recording) paused = false; }

    /** True while a session is recording and not paused. */
    public static synchronized boolean isRecording() { return recording && !paused; }

    // ---- session properties, events, screens, timers, errors ----

    public static synchronized void addSessionProperties(HashMap<String, Object> properties) {
        if (properties != null) sessionProperties.putAll(properties);
    }

    public static synchronized void clearSessionProperties() { sessionProperties.clear(); }

    public static synchronized void logEvent(String name, HashMap<String, Object> properties) {
        if (monitoring && name != null) loggedEvents.add(new Event(name, copy(properties)));
    }

    public static synchronized void startScreen(String screenName) {
        if (monitoring && screenName != null) screens.add(screenName);
    }

    /** Starting a running timer again restarts it. */
    public static synchronized void startTimer(String name, HashMap<String, String> properties) {
        if (monitoring && name != null) activeTimers.put(name, new StartedTimer(copy(properties), System.currentTimeMillis()));
    }

    /** Ends a started timer, recording start and end properties merged; an unknown name is ignored. */
    public static synchronized void endTimer(String name, HashMap<String, String> properties) {
        StartedTimer started = activeTimers.remove(name);
        if (started == null || !monitoring) return;
        Map<String, String> merged = new LinkedHashMap<>(started.properties());
        if (properties != null) merged.putAll(properties);
        endedTimers.add(new Timer(name, Collections.unmodifiableMap(merged), System.currentTimeMillis() - started.startMillis()));
    }

    public static synchronized void captureError(Throwable error, String tag) {
        if (monitoring && error != null) capturedErrors.add(new CapturedError(error, tag));
    }

    // ---- privacy, consent, tracking ----

    public static synchronized void markSensitiveView(View view) { if (view != null) sensitiveViews.add(view); }

    public static synchronized void unmarkSensitiveView(View view) { sensitiveViews.remove(view); }

    public static synchronized void consentOptIn() { monitoring = true; }

    /** Turns monitoring off and ends any recording. */
    public static synchronized void consentOptOut() { monitoring = false; stopRecording(); }

    public static synchronized boolean isMonitoringEnabled() { return monitoring; }

    public static synchronized void setMaskLocationProvider(MaskLocationProvider provider) { maskLocationProvider = provider; }

    public static synchronized void resumeUserInteractionTracking() { interactionTracking = true; }

    public static synchronized void pauseUserInteractionTracking() { interactionTracking = false; }

    public static synchronized boolean isInScreenTransitioning() { return inScreenTransitioning; }

    public static synchronized void setInScreenTransitioning(boolean value) { inScreenTransitioning = value; }

    // ---- on-demand sessions and remote-config flags ----

    public static synchronized boolean areOnDemandSessionsEnabled() { return onDemandSessions; }

    /** Counts one processing run while on-demand sessions are enabled. */
    public static synchronized void processAllOnDemandSessions() { if (onDemandSessions) onDemandSessionsProcessed++; }

    public static synchronized boolean isLegacyAnalyticsEnabled() { return legacyAnalytics; }

    /** Stand-in hook for the library's remote configuration (default false). */
    public static synchronized void setOnDemandSessionsEnabled(boolean enabled) { onDemandSessions = enabled; }

    /** Stand-in hook for the library's remote configuration (default true: events also go to the SDK's backend). */
    public static synchronized void setLegacyAnalyticsEnabled(boolean enabled) { legacyAnalytics = enabled; }

    // ---- configuration and identity ----

    public static synchronized void setUserExperiorListener(UserExperiorListener l) { listener = l; }

    /** Ignores coordinates out of range (or NaN). */
    public static synchronized void setDeviceLocation(double latitude, double longitude) {
        if (Math.abs(latitude) <= 90 && Math.abs(longitude) <= 180) location = new Location(latitude, longitude);
    }

    /** Ignores non-positive values. */
    public static synchronized void configureRageTap(int minimumTaps, int maximumRadius, long timeWindowMillis) {
        if (minimumTaps > 0 && maximumRadius > 0 && timeWindowMillis > 0) rageTap = new RageTap(minimumTaps, maximumRadius, timeWindowMillis);
    }

    public static synchronized void setAppFrameworkInfo(Context context, String name, String version) {
        frameworkInfo = new FrameworkInfo(name, version);
    }

    public static synchronized void setAsyncConfigFetchEnabled(Context context, boolean enabled) { asyncConfigFetch = enabled; }

    public static synchronized void setFrameCaptureEnabled(Context context, boolean enabled) { frameCapture = enabled; }

    public static synchronized void setUserIdentifier(String identifier) { userIdentifier = identifier; }

    public static synchronized void updateRevUserToken(String token) { revUserToken = token; }

    public static synchronized void updateRevUserData(String revOrgId, String revUserId, boolean anonymous) {
        revUserData = new RevUserData(revOrgId, revUserId, anonymous);
    }

    // ---- read-only accessors for tests ----

    public static synchronized boolean isPaused() { return recording && paused; }
    public static synchronized String getAppId() { return appId; }
    public static synchronized String getUserIdentifier() { return userIdentifier; }
    public static synchronized Map<String, Object> getSessionProperties() { return copy(sessionProperties); }
    public static synchronized Set<View> getSensitiveViews() { return Collections.unmodifiableSet(new LinkedHashSet<>(sensitiveViews)); }
    public static synchronized List<Event> getLoggedEvents() { return List.copyOf(loggedEvents); }
    public static synchronized List<String> getScreens() { return List.copyOf(screens); }
    public static synchronized List<Timer> getEndedTimers() { return List.copyOf(endedTimers); }
    public static synchronized List<CapturedError> getCapturedErrors() { return List.copyOf(capturedErrors); }
    public static synchronized Location getDeviceLocation() { return location; }
    public static synchronized RageTap getRageTap() { return rageTap; }
    public static synchronized FrameworkInfo getAppFrameworkInfo() { return frameworkInfo; }
    public static synchronized boolean isFrameCaptureEnabled() { return frameCapture; }

    /** Back to defaults: nothing recorded, monitoring, interaction tracking and legacy analytics on, other flags off. */
    public static synchronized void reset() {
        recording = paused = inScreenTransitioning = false;
        frameCapture = asyncConfigFetch = onDemandSessions = false;
        legacyAnalytics = true;
        monitoring = interactionTracking = true;
        appId = userIdentifier = revUserToken = null;
        revUserData = null;
        listener = null;
        maskLocationProvider = null;
        location = null;
        rageTap = null;
        frameworkInfo = null;
        onDemandSessionsProcessed = 0;
        sessionProperties.clear();
        sensitiveViews.clear();
        activeTimers.clear();
        endedTimers.clear();
        loggedEvents.clear();
        screens.clear();
        capturedErrors.clear();
    }

    /** Unmodifiable copy that keeps null values and insertion order. */
    private static <V> Map<String, V> copy(Map<String, V> map) {
        return map == null ? Map.of() : Collections.unmodifiableMap(new LinkedHashMap<>(map));
    }
}
