/*
 * Keeps sessions in memory keyed by stats id, collects timestamped events into them, and hands
 * finished ones to the StatsScheduler file and upload machinery. startSession, addEvent and
 * finishSession each post a TaskScheduler task. These tasks create a SessionData, append an event,
 * or stamp the session id, mark the session FINISHED and call scheduleUpload. onFlush serializes
 * every FINISHED session into one JSON array and saves it with saveToFile; it removes those
 * sessions from the map only when the save succeeds. loadConfig copies engine settings into the
 * shared config, and createUploader builds a SessionStatsUploader once.
 */
package com.elravo.sdk.stats.session;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.sdk.business.engine.AdEngineBase;
import com.elravo.sdk.stats.common.BaseStatsUploader;
import com.elravo.sdk.stats.common.StatsConfig;
import com.elravo.sdk.stats.common.StatsScheduler;
import com.elravo.sdk.util.StringUtils;
import com.elravo.sdk.util.TaskScheduler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SessionStatsManager extends StatsScheduler {
    /**
     * Keyed by statsId; a second startSession with the same id replaces the earlier session along
     * with its events. It is a plain HashMap, read and written both from scheduler tasks and from
     * onFlush.
     */
    @NonNull
    private Map<String, SessionData> sessions;

    public SessionStatsManager(@NonNull AdEngineBase adEngineBase, @NonNull StatsConfig statsConfig) {
        super(adEngineBase, statsConfig);
        this.sessions = new HashMap();
    }

    // Persists finished sessions and drops them from memory once saved.
    @Override
    public final void onFlush() {
        JSONArray sessionArray = new JSONArray();
        // The ids are collected first and removed afterwards, because removing from the map while
        // iterating its entrySet would throw ConcurrentModificationException.
        HashSet finishedIds = new HashSet();
        for (Map.Entry<String, SessionData> entry : this.sessions.entrySet()) {
            if (entry.getValue().status == SessionData.SessionStatus.FINISHED) {
                sessionArray.put(entry.getValue().toJson());
                finishedIds.add(entry.getKey());
            }
        }
        // With no finished sessions nothing is written; STARTED sessions simply stay in memory.
        if (finishedIds.size() > 0) {
            String content = sessionArray.toString();
            // If the content is empty or saving fails, the finished sessions stay in the map and
            // are tried again on the next flush. For example, three finished sessions with a
            // failed save all remain.
            if (StringUtils.isNotEmpty(content) && saveToFile(content)) {
                Iterator iterator = finishedIds.iterator();
                while (iterator.hasNext()) {
                    this.sessions.remove(iterator.next());
                }
                String countMessage = "session count:" + finishedIds.size();
                scheduleSave();
            }
        }
    }

    @Override
    public final boolean shouldUploadNow() {
        // Counts every session, started or finished, against batchSize; with the default of 10, an
        // eleventh session makes this true, since 11 > 10.
        return this.sessions.size() > this.config.batchSize;
    }

    @Override
    public final void loadConfig() {
        // Each value comes from the engine config, with the shown fallback when the key is absent.
        // The result is copied into the existing config object rather than replacing the
        // reference.
        StatsConfig.Builder builder = new StatsConfig.Builder();
        builder.setDirectory("noah_ads/session_data")
                .setUploadUrl(this.engine.getConfig().getString("session_upload_url", "http://log.session-collector.example/track/noah/ad_log"))
                .setKeepFiles(this.engine.getConfig().getInt("session_del_file_count", 20))
                .setCacheSizeKb(this.engine.getConfig().getInt("session_upload_max_length", 2048))
                .setMaxFiles(this.engine.getConfig().getInt("session_file_count", 100))
                .setIntervalSec(this.engine.getConfig().getInt("session_save_interval", 5))
                .setMaxDays(this.engine.getConfig().getInt("session_days", 7))
                .setTimeoutSec(this.engine.getConfig().getInt("session_upload_interval", 10))
                .setBatchSize(this.engine.getConfig().getInt("session_save_count", 10))
                .setRetentionMinutes(this.engine.getConfig().getInt("session_task_time", 10));
        this.config.copyFrom(builder.config);
    }

    @Override
    public final BaseStatsUploader createUploader() {
        // Built on first request and reused afterwards.
        if (this.uploader == null) {
            this.uploader = new SessionStatsUploader(this.engine, this.config);
        }
        return this.uploader;
    }

    /**
     * Stores the caller's JSON objects themselves, so the session id that finishSession puts into
     * pubParam also appears in the object the caller passed in.
     */
    public final void startSession(@NonNull final String statsId, @NonNull final JSONObject commonParam, @NonNull final JSONObject pubParam) {
        TaskScheduler.execute(4, new Runnable() {
            @Override
            public final void run() {
                SessionData sessionData = new SessionData();
                sessionData.status = SessionData.SessionStatus.STARTED;
                sessionData.commonParam = commonParam;
                sessionData.pubParam = pubParam;
                sessions.put(statsId, sessionData);
            }
        });
    }

    /**
     * Does nothing if no session exists for statsId, whether it was never started or has already
     * been flushed. Status is not checked, so an event added after finishing but before a flush is
     * still saved. A non-null eventData is changed in place, and its action_type and timestamp
     * keys are overwritten.
     */
    public final void addEvent(@NonNull final String statsId, @NonNull final String actionType, @Nullable final JSONObject eventData) {
        TaskScheduler.execute(4, new Runnable() {
            @Override
            public final void run() {
                SessionData sessionData = sessions.get(statsId);
                if (sessionData == null) {
                    return;
                }
                JSONObject event = eventData;
                if (event == null) {
                    event = new JSONObject();
                }
                try {
                    event.put(SessionData.ParamKeys.ACTION_TYPE, actionType);
                } catch (JSONException ignored) {
                }
                try {
                    // Same format and keys as SessionData's own stamping.
                    event.put(SessionData.ParamKeys.TIMESTAMP, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z", Locale.getDefault()).format(new Date()));
                    event.put(SessionData.ParamKeys.MS_TIMESTAMP, System.currentTimeMillis());
                } catch (JSONException ignored) {
                }
                sessionData.data.add(event);
            }
        });
    }

    /**
     * Returns quietly for an unknown statsId. Otherwise it writes session_id into pubParam
     * (created if null) before setting FINISHED, so the id is present when onFlush serializes the
     * session.
     */
    public final void finishSession(@NonNull final String statsId, @NonNull final String sessionId) {
        TaskScheduler.execute(4, new Runnable() {
            @Override
            public final void run() {
                "statsId:".concat(String.valueOf(statsId));
                "sessionId:".concat(String.valueOf(sessionId));
                SessionData sessionData = sessions.get(statsId);
                if (sessionData == null) {
                    return;
                }
                String currentSessionId = sessionId;
                if (sessionData.pubParam == null) {
                    sessionData.pubParam = new JSONObject();
                }
                try {
                    sessionData.pubParam.put(SessionData.ParamKeys.SESSION_ID, currentSessionId);
                } catch (JSONException ignored) {
                }
                sessionData.status = SessionData.SessionStatus.FINISHED;
                scheduleUpload();
            }
        });
    }

    /**
     * Posts three tasks in sequence and relies on them running in that order: if addEvent ran
     * before startSession, it would find no session and drop the event.
     */
    public final void trackSession(@NonNull String statsId, @NonNull String sessionId, @NonNull String actionType, @NonNull JSONObject commonParam, @NonNull JSONObject pubParam, @Nullable JSONObject eventData) {
        startSession(statsId, commonParam, pubParam);
        addEvent(statsId, actionType, eventData);
        finishSession(statsId, sessionId);
    }

    @Override
    public final String getStatsName() {
        return "SessionStatsManager";
    }
}
