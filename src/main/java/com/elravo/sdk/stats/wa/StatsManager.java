package com.elravo.sdk.stats.wa;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.sdk.business.engine.AdEngineBase;
import com.elravo.sdk.common.model.StatsEvent;
import com.elravo.sdk.common.model.StatsItem;
import com.elravo.sdk.stats.common.BaseStatsUploader;
import com.elravo.sdk.stats.common.StatsConfig;
import com.elravo.sdk.stats.common.StatsScheduler;
import com.elravo.sdk.util.LogUtil;
import com.elravo.sdk.util.StringUtils;
import com.elravo.sdk.util.TaskScheduler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects sampled events in memory, serializes them into one text record on flush and hands saved
 * files to StatsDataUploader.
 */
public class StatsManager extends StatsScheduler {

    @Nullable
    private ArrayList<SamplingRule> rules;
    /**
     * Touched from the worker thread posted in record and from flush callbacks; not
     * synchronized here.
     */
    private List<StatsItem> pendingEvents;

    public StatsManager(@NonNull AdEngineBase adEngineBase, @NonNull StatsConfig statsConfig) {
        super(adEngineBase, statsConfig);
        this.pendingEvents = new ArrayList();
        // Sampling rules come from the config token; an empty token leaves rules null, so every
        // event passes.
        parseRules(this.config.token);
    }

    @Override
    public void doUpload() {
    }

    private String getHandler() {
        Map<String, String> all = this.engine.getCommonParamsModel().getParams();
        StringBuilder sb = new StringBuilder();
        sb.append("lt=uc");
        for (Map.Entry<String, String> entry : all.entrySet()) {
            sb.append('`');
            sb.append(entry.getKey());
            sb.append('=');
            String value = entry.getValue();
            if (!StringUtils.isEmpty(value)) {
                sb.append(value);
            }
        }
        for (StatsItem statsItem : this.pendingEvents) {
            String obj = statsItem.toString();
            sb.append("\n");
            sb.append(obj);
        }
        return sb.toString();
    }

    @Override
    public final void onFlush() {
        Map<String, String> all = this.engine.getCommonParamsModel().getParams();
        // Record format: a "lt=uc" header, then backtick-separated key=value common params (empty
        // values kept as bare "key="), then one line per event.
        StringBuilder sb = new StringBuilder();
        sb.append("lt=uc");
        for (Map.Entry<String, String> entry : all.entrySet()) {
            sb.append('`');
            sb.append(entry.getKey());
            sb.append('=');
            String value = entry.getValue();
            if (!StringUtils.isEmpty(value)) {
                sb.append(value);
            }
        }
        for (StatsItem statsItem : this.pendingEvents) {
            String obj = statsItem.toString();
            sb.append("\n");
            sb.append(obj);
        }
        // Events are cleared only after the file is written, so a failed save keeps them for the
        // next flush.
        if (saveToFile(sb.toString())) {
            LogUtil.log("save data success", new Object[0]);
            this.pendingEvents.clear();
            if (shouldFlushAfterSave()) {
                scheduleSave();
                return;
            }
            return;
        }
        LogUtil.log("save data failed", new Object[0]);
    }

    @Override
    public final boolean shouldUploadNow() {
        // Strictly greater: with batchSize 50, the 51st pending event triggers upload.
        return this.pendingEvents.size() > this.config.batchSize;
    }

    @Override
    public void enqueueSnapshot() {
        super.enqueueSnapshot();
    }

    public final void addEvent(@NonNull String str, @NonNull String str2, @NonNull Map<String, String> map) {
        StatsEvent statsEvent = new StatsEvent(str, str2);
        statsEvent.setParams(map);
        record(statsEvent);
    }

    public boolean shouldFlushAfterSave() {
        return true;
    }

    @Override
    public BaseStatsUploader createUploader() {
        if (this.uploader == null) {
            this.uploader = new StatsDataUploader(this.engine, this.config);
        }
        return this.uploader;
    }

    @Override
    public String getStatsName() {
        return "WaStatsManager";
    }

    // A "*" category blocks every event; a "*" action blocks its whole category.
    private boolean isSampled(@NonNull String str, @NonNull String str2) {
        int nextInt;
        ArrayList<SamplingRule> arrayList = this.rules;
        if (arrayList != null && !arrayList.isEmpty()) {
            Iterator<SamplingRule> it = this.rules.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                } else if ("*".equals(it.next().category)) {
                    return false;
                }
            }
            Iterator<SamplingRule> it2 = this.rules.iterator();
            while (true) {
                if (!it2.hasNext()) {
                    break;
                }
                SamplingRule next = it2.next();
                if (str.equals(next.category)) {
                    if ("*".equals(next.action)) {
                        return false;
                    }
                    if (str2.equals(next.action)) {
                        // Draws 0..100 inclusive, so rate 100 always keeps the event and rate 1
                        // keeps about 2 in 101.
                        nextInt = new Random().nextInt(101);
                        return next.rate >= nextInt;
                    }
                }
            }
        }
        return true;
    }

    private void parseRules(@Nullable String str) {
        // Empty input keeps any previous rules unchanged.
        if (StringUtils.isEmpty(str)) {
            return;
        }
        ArrayList<SamplingRule> arrayList = this.rules;
        if (arrayList != null) {
            arrayList.clear();
        } else {
            this.rules = new ArrayList<>();
        }
        try {
            JSONArray jSONArray = new JSONArray(str);
            // Malformed JSON stops parsing, but rules added before the error stay.
            for (int i = 0; i < jSONArray.length(); i++) {
                JSONObject optJSONObject = jSONArray.optJSONObject(i);
                if (optJSONObject != null) {
                    String optString = optJSONObject.optString("category");
                    String optString2 = optJSONObject.optString("action");
                    int optInt = optJSONObject.optInt("rate", 100);
                    // Rates outside 1..100 drop the rule, so that pair goes unsampled rather than
                    // blocked; a missing rate means 100.
                    if (optInt <= 100 && optInt > 0) {
                        this.rules.add(new SamplingRule(optString, optString2, optInt));
                    }
                }
            }
        } catch (JSONException unused) {
        }
    }

    public final void record(@NonNull final StatsEvent statsEvent) {
        final String str = statsEvent.get(StatsKeys.EventKeys.CATEGORY_KEY);
        final String str2 = statsEvent.get(StatsKeys.EventKeys.ACTION_KEY);
        // Events without category or action are dropped along with unsampled ones.
        if (StringUtils.isEmpty(str) || StringUtils.isEmpty(str2) || !isSampled(str, str2)) {
            LogUtil.log("stats ev info cancel, data is invalidate or upload switch is close, category = " + str + ", adAction = " + str2, new Object[0]);
        } else {
            // The list add and upload check run on a posted thread, not the caller's.
            TaskScheduler.post(4, new Runnable() {
                @Override
                public final void run() {
                    StatsManager.this.pendingEvents.add(statsEvent);
                    StatsManager.this.scheduleUpload();
                }
            });
        }
    }

    public static final class SamplingRule {
        public String action;
        public String category;
        public int rate;

        public SamplingRule(String str, String str2, int i) {
            this.category = str;
            this.action = str2;
            this.rate = i;
        }
    }
}
