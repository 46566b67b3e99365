/*
 * Mutable holder that pairs a load success flag with its AdError.
 */
package com.elravo.sdk.business.ad;

import com.elravo.api.AdError;

public final class AdLoadResult {
    // 是否加载成功
    public boolean success;

    // 错误结果
    public AdError error;
}
