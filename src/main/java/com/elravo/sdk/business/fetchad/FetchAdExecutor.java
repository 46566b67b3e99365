/*
 * Routes one ad request through the slot's configured tiers. start() reads the tier array from the
 * server config and validates it. It then turns each tier into a BiddingFetchNode or
 * ConcurrentFetchNode, sorts them by priority and keeps them in nodeQueue. At most two nodes run
 * at once, primaryNode and secondaryNode; when one fails, onNodeFailed refills its place from the
 * queue, and a failed primary is replaced by promoting the secondary. Once both running nodes are
 * ready, finishFetch takes the best adapters from the higher-priced node, notifies success or
 * NO_FILL, applies the floor price to both nodes' strategies and reports timing stats.
 */
package com.elravo.sdk.business.fetchad;

import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.api.AdError;
import com.elravo.sdk.business.ad.AdLoadResult;
import com.elravo.sdk.business.adn.adapter.AdnAdapterBase;
import com.elravo.sdk.business.config.server.AdnConfig;
import com.elravo.sdk.business.config.server.ServerConfig;
import com.elravo.sdk.business.engine.AdTask;
import com.elravo.sdk.constant.AdConstants;
import com.elravo.sdk.stats.wa.WaStatsReporter;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 负责请求广告资源的路由：按优先级把配置的阶梯构建成节点队列，每次同时请求其中两个节点。
 */
public final class FetchAdExecutor extends AbstractFetchTask {

    private static final String TAG = "HCFetchAdExecutor";

    /**
     * Load types passed to the stats report to tell which path ended the fetch: both nodes ready,
     * the secondary left after a primary failure, or the primary left after a secondary failure.
     */
    private static final int LOAD_FIRST_NODE = 1;
    private static final int LOAD_SECOND_NODE = 2;
    private static final int LOAD_RETRY_NODE = 3;

    /**
     * Set by pollNextNodes; when the queue is empty after a primary failure it keeps pointing at
     * the failed node.
     */
    @NonNull
    private FetchNode primaryNode;
    /**
     * Null only when a single node was configured; isNodeReady treats null as ready and
     * getNodePrice gives it -1.
     */
    @Nullable
    private FetchNode secondaryNode;

    private long startTime;                 // 开始执行请求的时间
    private int nodeCount;                  // 队列中的节点个数
    private Queue<FetchNode> nodeQueue = new ArrayDeque<>();        // 待请求的节点队列

    public FetchAdExecutor(@NonNull AdTask request, @NonNull AdLoadListener2 listener) {
        super(request, listener);
    }

    @Override
    public void start() {
        // Uptime clock, so the elapsed time reported by finishFetch is not affected by wall-clock
        // changes.
        startTime = SystemClock.uptimeMillis();

        ServerConfig serverConfig = context.engine.getConfig();
        JSONArray jsonArray = serverConfig.getJsonArray(context.slotId);
        AdLoadResult result = new AdLoadResult();
        // Base error for every failure in this method; only its sub code varies. It is the
        // validation result, 10018 when no tier produced a node, or 10019 when the first nodes
        // could not be polled.
        AdError error = new AdError(1002);
        boolean isLoadSucceed = false;

        // Any result other than 200 becomes the sub code, and no node is built.
        int resultCode = validateMediation(jsonArray, serverConfig);
        if (resultCode != 200) {
            error.setErrorSubCode(resultCode);
            isLoadSucceed = false;
        } else {
            int adType = serverConfig.getAdTypeBySlot(context.slotId);
            List<FetchNode> nodes = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject level = jsonArray.optJSONObject(i);
                // A tier without an adns array gets -1 and is skipped; every other tier gets 4 or
                // 3.
                int type = getBidType(level);
                if (type <= 0) {
                    continue;
                }
                // A tier with a missing or non-positive priority, or with only null or inactive
                // entries, yields an empty list and is skipped.
                List<AdnConfig> realAdn = buildAdnConfigs(adType, level, type);
                if (realAdn.size() <= 0) {
                    continue;
                }
                FetchNode fetchNode = null;
                int layer = level.optInt("priority");
                // Type 4 builds a bidding node and type 3 a concurrent one; the tier's priority
                // becomes the node's layer.
                if (4 == type) {
                    fetchNode = new BiddingFetchNode(layer, context, this, realAdn);
                } else if (3 == type) {
                    fetchNode = new ConcurrentFetchNode(layer, context, this, realAdn);
                }
                if (fetchNode != null) {
                    nodes.add(fetchNode);
                }
            }

            // Lower priority values come first, so the queue is polled from the smallest positive
            // priority upward.
            Collections.sort(nodes, (left, right) -> (left.getLayer() < right.getLayer()) ? -1 : 1);

            Queue<FetchNode> queue = new ArrayDeque<>();
            for (FetchNode n : nodes) {
                queue.offer(n);
            }
            nodeQueue = queue;

            if (nodeQueue.size() <= 0) {
                String message = "fetch ad node size:" + nodeQueue.size();
                error.setErrorSubCode(10018);
            } else {
                // Kept so finishFetch can report how many nodes were taken from the queue.
                nodeCount = nodeQueue.size();
                // The first two nodes are started here, before the start stats event is sent and
                // the timeout is armed.
                boolean isNextLoadFailed = !pollNextNodes();
                isLoadSucceed = !isNextLoadFailed;
                if (isNextLoadFailed) {
                    error.setErrorSubCode(10019);
                }
            }
        }

        result.success = isLoadSucceed;
        result.error = error;

        // On failure no node was started, so the error goes straight to the listener.
        if (result.success) {
            WaStatsReporter.reportFetchState(context, "start", -1, null, -1, -1);
            startTimeout();
        } else {
            notifyError(error);
        }
    }

    @Override
    public void onNodeLoaded(@NonNull AdTask request, @NonNull FetchNode node, @NonNull List<AdnAdapterBase> adnAdapterList) {
        WaStatsReporter.reportNodeFetch(request, "loaded", node);
        // The loaded node's own list is not used, since finishFetch reads results from the node
        // strategies. With no secondary, only the primary's state decides.
        if (isNodeReady(primaryNode) && isNodeReady(secondaryNode)) {
            finishFetch(LOAD_FIRST_NODE);
        }
    }

    @Override
    public void onNodeFailed(@NonNull AdTask request, @NonNull FetchNode node, @NonNull AdError error) {
        WaStatsReporter.reportNodeFetch(request, String.valueOf(error.getErrorCode()), node);
        // A node that is neither running node, such as one already replaced, is reported to stats
        // and otherwise ignored.
        boolean isPrimaryNodeFailed = primaryNode == node;
        boolean isSecondaryNodeFailed = secondaryNode == node;

        if (isPrimaryNodeFailed) {
            // The secondary is null only when a single node was configured, so the queue is empty
            // too and the fetch ends with NO_FILL.
            if (secondaryNode == null) {
                notifyError(AdError.NO_FILL);
                return;
            }
            // Example with nodes N1 to N4: N1 and N2 start first. If N1 fails, N2 becomes primary
            // and N3 starts as secondary. If N3 then fails, N4 takes its place. If N4 fails with
            // the queue empty, the fetch finishes on N2 once it is ready.
            FetchNode fetchNode = nodeQueue.poll();
            if (fetchNode != null) {
                primaryNode = secondaryNode;
                secondaryNode = fetchNode;
                fetchNode.start();
            } else {
                // With the queue empty the failed node stays primary; the fetch finishes here only
                // if the secondary is already ready, otherwise this call does nothing more.
                if (isNodeReady(secondaryNode)) {
                    finishFetch(LOAD_SECOND_NODE);
                }
            }
        } else if (isSecondaryNodeFailed) {
            // 轮转
            FetchNode fetchNode = nodeQueue.poll();
            if (fetchNode != null) {
                secondaryNode = fetchNode;
                fetchNode.start();
            } else {
                if (isNodeReady(primaryNode)) {
                    finishFetch(LOAD_RETRY_NODE);
                }
            }
        }
    }

    /**
     * 构建要请求的 Node 的队列
     */
    @NonNull
    private Queue<FetchNode> buildNodeQueue(@AdConstants.AdTypeDef int adFormat, @NonNull JSONArray ruleArray) {
        List<FetchNode> nodes = new ArrayList<>();
        for (int i = 0; i < ruleArray.length(); i++) {
            JSONObject level = ruleArray.optJSONObject(i);
            int type = getBidType(level);
            if (type <= 0) {
                continue;
            }
            List<AdnConfig> realAdn = buildAdnConfigs(adFormat, level, type);
            if (realAdn.size() <= 0) {
                continue;
            }
            FetchNode fessNode = null;
            int layer = level.optInt("priority");
            if (4 == type) {
                fessNode = new BiddingFetchNode(layer, context, this, realAdn);
            } else if (3 == type) {
                fessNode = new ConcurrentFetchNode(layer, context, this, realAdn);
            }
            if (fessNode != null) {
                nodes.add(fessNode);
            }
        }
        Collections.sort(nodes, (left, right) -> (left.getLayer() < right.getLayer()) ? -1 : 1);

        Queue<FetchNode> queue = new ArrayDeque<>();
        for (FetchNode n : nodes) {
            queue.offer(n);
        }
        return queue;
    }

    /**
     * 从队列中取出并启动前两个 Node，队列为空时返回 false
     */
    private boolean pollNextNodes() {
        // An empty queue returns false before either field is touched, so the previous pair is
        // kept.
        if (nodeQueue == null || nodeQueue.isEmpty()) {
            return false;
        }
        primaryNode = nodeQueue.poll();
        // Null when the queue held a single node.
        secondaryNode = nodeQueue.poll();
        // The primary is started before the secondary.
        primaryNode.start();
        if (secondaryNode != null) {
            secondaryNode.start();
        }
        return true;
    }

    /**
     * Returns an empty list, not null, when the tier is null, its priority is missing or not
     * positive, or it has no adns array. Each non-null entry becomes an AdnConfig stamped with
     * this tier's format, fetch type and priority. Only configs whose isActive() is true are kept.
     */
    private List<AdnConfig> buildAdnConfigs(int adFormat, JSONObject ruleLayer, int fetchType) {
        List<AdnConfig> rawAdns = new ArrayList<>();
        if (ruleLayer == null) {
            return rawAdns;
        }
        int layer = ruleLayer.optInt("priority");
        if (layer <= 0) {
            return rawAdns;
        }
        JSONArray adns = ruleLayer.optJSONArray("adns");
        if (adns == null) {
            return rawAdns;
        }
        for (int i = 0; i < adns.length(); i++) {
            JSONObject dspConfig = adns.optJSONObject(i);
            if (dspConfig == null) {
                continue;
            }
            AdnConfig adnConfig = new AdnConfig(dspConfig);
            adnConfig.adFormat = adFormat;
            adnConfig.fetchType = fetchType;
            adnConfig.adnOrder = layer;
            // slotId is set to the task's slot id, not to a network name.
            adnConfig.slotId = context.slotId;

            if (adnConfig.isActive()) {
                rawAdns.add(adnConfig);
            }
        }
        return rawAdns;
    }

    /**
     * 得到这一阶梯的类型。
     * 没有 adns 时返回 -1；只要有一个渠道的 adn_bid_type 不为 4，就返回 4；否则返回 3。
     *
     * @param ruleLayer 一个阶梯的配置，其中的 adns 数组存放该阶梯对应的所有广告源
     * @return -1 / 4 / 3
     */
    private static int getBidType(JSONObject ruleLayer) {
        JSONArray adns = ruleLayer.optJSONArray("adns");
        if (adns == null) {
            return -1;
        }
        for (int i = 0; i < adns.length(); i++) {
            JSONObject adn = adns.optJSONObject(i);
            if (adn == null) {
                continue;
            }
            // Example: entries with adn_bid_type 4 and with no adn_bid_type give 4, because the
            // missing value reads as -1; an empty array, or one whose entries are all null, gives
            // 3.
            int pcode = adn.optInt("adn_bid_type", -1);
            if (pcode != 4) {
                return 4;
            }
        }
        return 3;
    }

    /**
     * 完成广告的请求过程
     */
    private void finishFetch(int loadType) {
        // Ties go to the primary, and a missing node or strategy counts as price -1. Example:
        // primary at 1.5 and secondary at 2.0 picks the secondary.
        FetchNode targetNode = getNodePrice(primaryNode) >= getNodePrice(secondaryNode) ? primaryNode : secondaryNode;
        List<AdnAdapterBase> nodeAdapters = getNodeAdapters(targetNode);
        AdnAdapterBase adn = null;
        if (nodeAdapters != null && nodeAdapters.size() > 0) {
            // Only the first adapter is kept for the stats report; the whole list goes to the
            // listener.
            adn = nodeAdapters.get(0);
            notifySuccess(nodeAdapters);
        } else {
            notifyError(AdError.NO_FILL);
        }

        // The floor price is applied to both running nodes after the listener has been notified,
        // whether the fetch succeeded or not.
        applyFloorPrice(primaryNode);
        applyFloorPrice(secondaryNode);

        // The last value is the number of nodes taken from the queue; for example, 4 configured
        // with 1 still queued gives 3.
        WaStatsReporter.reportFetchState(context,
                adn != null ? "loaded" : "error",
                loadType,
                adn,
                SystemClock.uptimeMillis() - startTime,
                nodeCount - nodeQueue.size());
    }

    /**
     * 从 Node 中取出策略，并处理 Node 为空的情况
     *
     * @return 没有策略，标识可用; 存在策略，则根据策略判断返回
     */
    private static boolean isNodeReady(@Nullable FetchNode node) {
        AdFetchStrategy strategy = node != null ? node.getStrategy() : null;
        return strategy == null || strategy.isFinished();
    }

    /**
     * 从 Node 中取出策略，并处理 Node 为空的情况
     *
     * @return 没有策略，标识没价格，返回 -1； 存在策略，则返回策略中的价格
     */
    private static double getNodePrice(FetchNode node) {
        AdFetchStrategy strategy = node != null ? node.getStrategy() : null;
        return strategy == null ? -1 : strategy.getMaxPrice();
    }

    /**
     * 从 Node 中取出策略，并处理 Node 为空的情况
     *
     * @return 没有策略时返回 null； 存在策略，则返回策略中的广告资源
     */
    @Nullable
    private static List<AdnAdapterBase> getNodeAdapters(FetchNode node) {
        AdFetchStrategy strategy = node != null ? node.getStrategy() : null;
        return strategy != null ? strategy.pollBestAdapters() : null;
    }

    private void applyFloorPrice(FetchNode node) {
        AdFetchStrategy strategy = node != null ? node.getStrategy() : null;
        ServerConfig serverConfig = context.engine.getConfig();
        // floor_price is read per slot on every call, even when the node has no strategy.
        double floorPrice = serverConfig.getDoubleConfig(context.slotId, "floor_price");
        if (strategy != null) {
            strategy.loadAdsAbove(floorPrice);
        }
    }

    /**
     * 构建节点队列并启动前两个节点，返回加载结果
     */
    private AdLoadResult cancelTimeout() {
        ServerConfig serverConfig = context.engine.getConfig();
        JSONArray jsonArray = serverConfig.getJsonArray(context.slotId);
        AdLoadResult result = new AdLoadResult();
        AdError error = new AdError(1002);
        boolean isLoadSucceed = false;

        int resultCode = validateMediation(jsonArray, serverConfig);
        if (resultCode != 200) {
            error.setErrorSubCode(resultCode);
            isLoadSucceed = false;
        } else {
            int adType = serverConfig.getAdTypeBySlot(context.slotId);
            List<FetchNode> nodes = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject level = jsonArray.optJSONObject(i);
                int type = getBidType(level);
                if (type <= 0) {
                    continue;
                }
                List<AdnConfig> realAdn = buildAdnConfigs(adType, level, type);
                if (realAdn.size() <= 0) {
                    continue;
                }
                FetchNode fetchNode = null;
                int layer = level.optInt("priority");
                if (4 == type) {
                    fetchNode = new BiddingFetchNode(layer, context, this, realAdn);
                } else if (3 == type) {
                    fetchNode = new ConcurrentFetchNode(layer, context, this, realAdn);
                }
                if (fetchNode != null) {
                    nodes.add(fetchNode);
                }
            }

            Collections.sort(nodes, (left, right) -> (left.getLayer() < right.getLayer()) ? -1 : 1);

            Queue<FetchNode> queue = new ArrayDeque<>();
            for (FetchNode n : nodes) {
                queue.offer(n);
            }
            nodeQueue = queue;

            if (nodeQueue.size() <= 0) {
                String message = "fetch ad node size:" + nodeQueue.size();
                error.setErrorSubCode(10018);
            } else {
                nodeCount = nodeQueue.size();
                boolean isNextLoadFailed = !pollNextNodes();
                isLoadSucceed = !isNextLoadFailed;
                if (isNextLoadFailed) {
                    error.setErrorSubCode(10019);
                }
            }
        }

        result.success = isLoadSucceed;
        result.error = error;

        return result;
    }
}
