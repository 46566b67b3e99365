/*
 * Loads an ad for one slot by trying fetch nodes one at a time, building them from the slot's
 * server mediation config. start validates the config, builds the nodes and starts the first. It
 * then either arms the timeout or reports the error at once. Each node answers through
 * onNodeLoaded or onNodeFailed. A failure starts the next node through the shared nodeIndex, and a
 * loaded node ends the task through notifySuccess, or through notifyError if it returned no
 * adapters. In preload mode the list is a single local cache node.
 */
package com.elravo.sdk.business.fetchad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.api.AdError;
import com.elravo.sdk.business.ad.AdLoadResult;
import com.elravo.sdk.business.adn.adapter.AdnAdapterBase;
import com.elravo.sdk.business.config.server.AdnConfig;
import com.elravo.sdk.business.config.server.ServerConfig;
import com.elravo.sdk.business.engine.AdTask;
import com.elravo.sdk.constant.AdConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FetchAdExecutor2 extends AbstractFetchTask {
    private static final String TAG = "FetchAdExecutor";

    /**
     * Index of the next node to start, not of the running one. After the first node starts it is
     * 1, and it only grows, so a node is never retried.
     */
    private int nodeIndex = 0;

    @Nullable
    private List<FetchNode> nodes;

    public FetchAdExecutor2(@NonNull AdTask adTask, @NonNull AdLoadListener2 listener) {
        super(adTask, listener);
    }

    @Override
    public void start() {
        final ServerConfig serverConfig = context.engine.getConfig();
        final JSONArray data = serverConfig.getJsonArray(context.slotId);

        AdLoadResult adLoadResult = new AdLoadResult();
        AdError error = new AdError(1002);
        boolean started = false;

        // Any code other than 200 from validateMediation becomes the error sub code, and no node
        // is built.
        int ret = validateMediation(data, serverConfig);
        if (ret != 200) {
            error.setErrorSubCode(ret);
        } else {
            final int adType = serverConfig.getAdTypeBySlot(context.slotId);

            // 实例化FetchNode,并未执行加载，生成的node按照优先级升序排列
            if (context.preload) {
                nodes = buildLocalCacheNodes(adType, data);
            } else {
                nodes = buildFetchNodes(adType, data);
            }
            // Both builders return a new list rather than null, so size can be read without a null
            // check.
            final int size = nodes.size();
            if (size > 0) {
                // Only the first node is started here; later nodes start from onNodeFailed.
                started = loadNextNode();
                if (!started) {
                    // 空返回， 没有满足条件的node
                    error.setErrorSubCode(10019);
                }
            } else {
                String message = "fetch ad node size:" + size;
                // 10018 means no node was built, for example when every entry had an unknown node
                // type or no active adn, or when local_cache is off in preload mode.
                error.setErrorSubCode(10018);
            }
        }

        // 如果加载失败，立即返回结果，成功的话，等待超时计时
        adLoadResult.success = started;
        adLoadResult.error = error;

        // On success nothing is reported here; the result arrives later through onNodeLoaded or
        // onNodeFailed while the timeout runs.
        if (started) {
            startTimeout();
        } else {
            notifyError(error);
        }
    }

    /**
     * Repeats start's validation, node building and first node start, but returns the outcome as
     * an AdLoadResult instead of starting the timeout or notifying the listener. It replaces nodes
     * without resetting nodeIndex.
     */
    private AdLoadResult cancelTimeout() {
        final ServerConfig serverConfig = context.engine.getConfig();
        final JSONArray data = serverConfig.getJsonArray(context.slotId);

        AdLoadResult adLoadResult = new AdLoadResult();
        AdError error = new AdError(1002);
        boolean started = false;

        int ret = validateMediation(data, serverConfig);
        if (ret != 200) {
            error.setErrorSubCode(ret);
        } else {
            final int adType = serverConfig.getAdTypeBySlot(context.slotId);

            if (context.preload) {
                nodes = buildLocalCacheNodes(adType, data);
            } else {
                nodes = buildFetchNodes(adType, data);
            }

            final int size = nodes.size();
            if (size > 0) {
                started = loadNextNode();
                if (!started) {
                    // 空返回， 没有满足条件的node
                    error.setErrorSubCode(10019);
                }
            } else {
                String message = "fetch ad node size:" + size;
                error.setErrorSubCode(10018);
            }
        }


        adLoadResult.success = started;
        adLoadResult.error = error;
        return adLoadResult;
    }

    /**
     * Advances the index before starting the node, so a node that fails synchronously and
     * re-enters through onNodeFailed gets the next node, not itself.
     */
    private boolean loadNextNode() {
        // With three nodes, successive calls start nodes 0, 1 and 2 and the fourth call returns
        // false, which onNodeFailed turns into the final error.
        if (nodes != null && nodeIndex >= 0 && nodeIndex < nodes.size()) {
            nodeIndex++;
            FetchNode currentNode = nodes.get(nodeIndex - 1);
            currentNode.start();
            return true;
        } else {
            return false;
        }
    }


    /**
     * Builds one node per config entry that has at least one active adn: adn_node_type 1 builds a
     * SequentialFetchNode, 2 builds a BiddingNode, and any other type is dropped. A null entry
     * yields no configs, so optInt is never reached on it.
     */
    @NonNull
    private List<FetchNode> buildFetchNodes(@AdConstants.AdTypeDef final int adType, @NonNull JSONArray data) {
        List<FetchNode> notifiers = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject nodeJson = data.optJSONObject(i);
            List<AdnConfig> adnConfigs = parseNodeAdns(adType, nodeJson);
            if (adnConfigs.size() > 0) {
                final int type = nodeJson.optInt("adn_node_type");
                final int priority = nodeJson.optInt("priority");
                FetchNode node = null;
                // 根据组件类型实例化不同类型的node
                if (1 == type) {
                    node = new SequentialFetchNode(priority, context, this, adnConfigs);
                } else if (2 == type) {
                    node = new BiddingNode(priority, context, this, adnConfigs);
                }

                if (node != null) {
                    notifiers.add(node);
                }
            }
        }
        // Sorts ascending by getLayer, so loadNextNode tries the lowest layer first.
        Collections.sort(notifiers, new Comparator<FetchNode>() {
            @Override
            public int compare(FetchNode left, FetchNode right) {
                return left.getLayer() < right.getLayer() ? -1 : 1;
            }
        });
        return notifiers;
    }

    /**
     * Returns an empty list when the entry is null, when its adn_node_type or priority is missing
     * or not positive, or when it has no adns array; that empty list is what makes callers skip
     * the entry.
     */
    private List<AdnConfig> parseNodeAdns(final @AdConstants.AdTypeDef int adType, JSONObject nodeJson) {
        List<AdnConfig> adnConfigs = new ArrayList<>();
        if (nodeJson == null) {
            return adnConfigs;
        }

        // 获取每一个组件的配置信息
        int type = nodeJson.optInt("adn_node_type");
        if (type <= 0) {
            return adnConfigs;
        }
        int priority = nodeJson.optInt("priority");
        if (priority <= 0) {
            return adnConfigs;
        }
        JSONArray adns = nodeJson.optJSONArray("adns");
        if (adns == null) {
            return adnConfigs;
        }

        final ServerConfig serverConfig = context.engine.getConfig();
        // Items of adns that are not objects are skipped, and only configs whose isActive is true
        // are kept, in array order.
        for (int i = 0; i < adns.length(); i++) {
            JSONObject object = adns.optJSONObject(i);
            if (object == null) {
                continue;
            }

            AdnConfig adnConfig = new AdnConfig(object);
            adnConfig.adFormat = adType;
            adnConfig.fetchType = type;
            // Every adn of one entry gets that entry's node type and priority, so all of them
            // share the same adnOrder.
            adnConfig.adnOrder = priority;
            // The slot id is stored as slotId and used as the group key for the retry count.
            String slotId = context.slotId;
            adnConfig.slotId = slotId;
            // The retry count is read from the group named by the slot id, keyed by the adn id as
            // a string.
            adnConfig.retryCount = serverConfig.getIntByGroup(slotId, String.valueOf(adnConfig.getAdnId()));

            if (adnConfig.isActive()) {
                adnConfigs.add(adnConfig);
            }
        }

        return adnConfigs;
    }

    /**
     * Returns no node unless the server int local_cache is 1, with an absent key read as -1.
     * Otherwise it merges the adns of all entries into one SerialAdNode.
     */
    private List<FetchNode> buildLocalCacheNodes(final @AdConstants.AdTypeDef int adType, JSONArray data) {
        List<FetchNode> nodes = new ArrayList<>();
        // 判断是否配置了本地缓存
        int localCacheFlag = context.engine.getConfig().getInt("local_cache", -1);
        if (localCacheFlag != 1) {
            return nodes;
        }
        List<AdnConfig> adnConfigs = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject nodeJson = data.optJSONObject(i);
            List<AdnConfig> temp = parseNodeAdns(adType, nodeJson);
            for (AdnConfig config : temp) {
                // parseNodeAdns sets adFormat to adType, so this keeps every config when adType is
                // 1 and none otherwise. In the second case the single node is still added with an
                // empty list.
                if (config.adFormat == 1) {
                    adnConfigs.add(config);
                }
            }
        }
        // 所有组件合并为一个组件链
        nodes.add(new SerialAdNode(context, this, adnConfigs));
        return nodes;
    }

    @Override
    public void onNodeLoaded(@NonNull AdTask task, @NonNull FetchNode node, @NonNull List<AdnAdapterBase> adapters) {
        // A node reporting loaded with no adapters ends the task with INTERNAL_ERROR rather than
        // moving on to the next node.
        final int size = adapters.size();
        if (size <= 0) {
            notifyError(AdError.INTERNAL_ERROR);
            return;
        }
        notifySuccess(adapters);
    }

    @Override
    public void onNodeFailed(@NonNull AdTask task, @NonNull FetchNode node, @Nullable AdError error) {
        // Only the error of the last node is reported; errors of earlier nodes are dropped, and a
        // null error becomes UNKNOWN.
        if (!loadNextNode()) {
            notifyError(error == null ? AdError.UNKNOWN : error);
        }
    }
}
