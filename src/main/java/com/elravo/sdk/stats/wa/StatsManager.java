/*
 * Collects stats events and writes them out in batches. record checks each event against sampling
 * rules parsed from the config token, then adds it to pendingEvents on a scheduler task and asks
 * for an upload. onFlush turns the pending list and the engine's common parameters into one text
 * record, saves it, and clears the list only when the save succeeds. createUploader lazily
 * supplies the StatsDataUploader that sends saved data.
 */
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

public class StatsManager extends StatsScheduler {

    /**
     * Null until a non-empty rules string is parsed; a null or empty list keeps every event.
     */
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
        // Rules are parsed here from the token, and a blank token leaves rules null.
        parseRules(this.config.token);
    }

    @Override
    public void loadConfig() {
    }

    private String buildRecord() {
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
            String line = statsItem.toString();
            sb.append("\n");
            sb.append(line);
        }
        return sb.toString();
    }

    @Override
    public final void onFlush() {
        // The record starts with lt=uc followed by backtick-separated key=value pairs from the
        // common parameters, then one line per pending event; params a=1 and an empty b give
        // lt=uc`a=1`b= before the event lines.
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
            String line = statsItem.toString();
            sb.append("\n");
            sb.append(line);
        }
        // On a failed save the events stay in pendingEvents, so the next flush writes them again
        // together with newer ones.
        if (saveToFile(sb.toString())) {
            LogUtil.log("save data success", new Object[0]);
            this.pendingEvents.clear();
            // Subclasses that return false, such as PerformanceStatsManager, save again only on an
            // explicit flush.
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
        // The test is strictly greater: with a batch size of 50, the 51st pending event triggers
        // an upload.
        return this.pendingEvents.size() > this.config.batchSize;
    }

    @Override
    public void enqueueSnapshot() {
        super.enqueueSnapshot();
    }

    /**
     * record reads category and action back through the ev_ct and ev_ac keys, so events built here
     * go through the same checks.
     */
    public final void addEvent(@NonNull String category, @NonNull String action, @NonNull Map<String, String> params) {
        StatsEvent statsEvent = new StatsEvent(category, action);
        statsEvent.setParams(params);
        record(statsEvent);
    }

    public boolean shouldFlushAfterSave() {
        return true;
    }

    @Override
    public BaseStatsUploader createUploader() {
        // One uploader is created on first use and then reused, sharing this manager's config.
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
    private boolean isSampled(@NonNull String category, @NonNull String action) {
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
            Iterator<SamplingRule> ruleIterator = this.rules.iterator();
            while (true) {
                if (!ruleIterator.hasNext()) {
                    break;
                }
                SamplingRule rule = ruleIterator.next();
                // The first rule whose category and action both match decides; rules for this
                // category with other actions are passed over.
                if (category.equals(rule.category)) {
                    if ("*".equals(rule.action)) {
                        return false;
                    }
                    if (action.equals(rule.action)) {
                        // nextInt(101) draws from 0 to 100 inclusive, so rate 100 always passes
                        // and rate 50 passes on draws 0 to 50, which is 51 of 101 cases.
                        nextInt = new Random().nextInt(101);
                        return rule.rate >= nextInt;
                    }
                }
            }
        }
        // With no rules, or no rule naming this category and action, the event is kept.
        return true;
    }

    private void parseRules(@Nullable String rulesJson) {
        if (StringUtils.isEmpty(rulesJson)) {
            return;
        }
        // An existing list is cleared rather than replaced, so a reparse drops all old rules
        // first.
        ArrayList<SamplingRule> arrayList = this.rules;
        if (arrayList != null) {
            arrayList.clear();
        } else {
            this.rules = new ArrayList<>();
        }
        try {
            JSONArray ruleArray = new JSONArray(rulesJson);
            // A malformed string stops parsing at the JSONException and keeps whatever rules were
            // added before it; entries that are not objects are skipped.
            for (int i = 0; i < ruleArray.length(); i++) {
                JSONObject ruleJson = ruleArray.optJSONObject(i);
                if (ruleJson != null) {
                    String category = ruleJson.optString("category");
                    String action = ruleJson.optString("action");
                    // rate defaults to 100, and values outside 1 to 100 drop the rule, so a rate
                    // of 0 cannot be used to block an event.
                    int rate = ruleJson.optInt("rate", 100);
                    if (rate <= 100 && rate > 0) {
                        this.rules.add(new SamplingRule(category, action, rate));
                    }
                }
            }
        } catch (JSONException unused) {
        }
    }

    public final void record(@NonNull final StatsEvent statsEvent) {
        final String category = statsEvent.get(StatsKeys.EventKeys.CATEGORY_KEY);
        final String action = statsEvent.get(StatsKeys.EventKeys.ACTION_KEY);
        // Events that lack a category or action, or that fail sampling, are only logged and
        // dropped.
        if (StringUtils.isEmpty(category) || StringUtils.isEmpty(action) || !isSampled(category, action)) {
            LogUtil.log("stats ev info cancel, data is invalidate or upload switch is close, category = " + category + ", adAction = " + action, new Object[0]);
        } else {
            // The add and the upload request run on the scheduler task, not on the caller's
            // thread.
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

        public SamplingRule(String category, String action, int rate) {
            this.category = category;
            this.action = action;
            this.rate = rate;
        }
    }
}
