/*
 * Builds an ad request payload from device, app, user and locale data, turns it into JSON, and
 * packs it as a codec header followed by the JSON bytes (encrypted when an encrypt helper is
 * configured). The reply is decoded and parsed into an AdResponse. loadAd runs all of this as one
 * ThreadUtils task. For the three listed slot IDs it sends a GET to that slot's template URL. For
 * any other slot it POSTs the packet to the production or test endpoint, chosen by
 * AdConfig.isAdAllowed(). On both paths, results reach the caller through RequestCallback2, which
 * attaches the sent payload to a successful response. The private builders, fillers and senders
 * hold the same steps as loadAd, split into separate methods.
 */
package com.elravo.adn.huichuan.net;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.elravo.adn.huichuan.api.AdConfig;
import com.elravo.adn.huichuan.api.RequestOptions;
import com.elravo.adn.huichuan.data.AdRequestPayload;
import com.elravo.adn.huichuan.data.AdResponse;
import com.elravo.adn.huichuan.utils.DeviceIds;
import com.elravo.adn.huichuan.utils.DeviceInfo;
import com.elravo.adn.huichuan.utils.DeviceType;
import com.elravo.adn.huichuan.utils.JsonBindException;
import com.elravo.adn.huichuan.utils.JsonBinder;
import com.elravo.adn.huichuan.utils.ThreadUtils;
import com.elravo.adn.huichuan.utils.ThreadUtils2;
import com.elravo.adn.huichuan.utils.http.HttpCallback;
import com.elravo.adn.huichuan.utils.http.HttpClient;
import com.elravo.adn.huichuan.utils.log.AdLog;
import com.elravo.api.IEncryptHelper;
import com.elravo.sdk.business.engine.AdEngineBase;
import com.elravo.sdk.common.net.request.AsyncRequest;
import com.elravo.sdk.common.net.request.HttpError;
import com.elravo.sdk.common.net.request.HttpRequest;
import com.elravo.sdk.common.net.request.HttpResponse;
import com.elravo.sdk.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public final class AdRequester {

  /**
   * Only the tag is passed to AdLog; the debug log calls in this class send no message text.
   */
  private static final String LOG_TAG = "HC.AdRequester";

  /**
   * Endpoints for the POST path. At send time, AdConfig.isAdAllowed() true selects PROD_URL and
   * false selects TEST_URL.
   */
  private static final String TEST_URL = "http://test.ads.example/nativead";
  private static final String PROD_URL = "https://ads.example/nativead";

  // 开屏广告位
  private static final String SPLASH_SLOT_ID = "1000313";
  /**
   * Each slot ID is paired with one template URL. The switches in loadAd, getConfigUrl and
   * getConfigUrlBySlot match the slot string exactly, so "1000313 " with a trailing space would
   * miss.
   */
  private static final String SPLASH_CONFIG_URL =
          "https://config.example/" +
          "/templates/10000040-splash.txt";

  // 激励视频广告位
  private static final String REWARD_SLOT_ID = "1000314";
  private static final String REWARD_CONFIG_URL =
          "https://config.example/" +
          "/templates/10000038-reward.txt";

  // 信息流广告位
  private static final String NATIVE_SLOT_ID = "1000315";
  private static final String NATIVE_CONFIG_URL =
          "https://config.example/" +
          "/templates/10000039-native.txt";


  /**
   * Returns at once and does its work on a ThreadUtils task, so the callback fires later and never
   * on the calling stack. options must be non-null. A null options.slotId throws
   * NullPointerException inside the task, because a String switch calls hashCode, and no callback
   * is then made.
   */
  public static void loadAd(RequestOptions options,
                            ResponseCallback<AdResponse> callback) {
    ThreadUtils.execute(() -> {
      // configUrl stays "" for any slot outside the three listed. That empty value later routes
      // the request to the POST branch.
      String configUrl = "";
      switch (options.slotId) {
        case SPLASH_SLOT_ID: configUrl = SPLASH_CONFIG_URL; break;
        case REWARD_SLOT_ID: configUrl = REWARD_CONFIG_URL; break;
        case NATIVE_SLOT_ID: configUrl = NATIVE_CONFIG_URL; break;
      }
      // forceRefresh decides two things: whether the impression carries the real screen size, and
      // whether a controlInfo block is attached.
      boolean forceRefresh = options.forceRefresh;
      AdRequestPayload request = new AdRequestPayload();

      AdRequestPayload.DeviceInfo deviceInfo = new AdRequestPayload.DeviceInfo();
      AdRequestPayload.AppInfo appInfo = new AdRequestPayload.AppInfo();
      AdRequestPayload.UserInfo userInfo = new AdRequestPayload.UserInfo();
      AdRequestPayload.NetworkInfo2 networkInfo = new AdRequestPayload.NetworkInfo2();
      AdRequestPayload.SdkInfo sdkInfo = new AdRequestPayload.SdkInfo();
      AdRequestPayload.ExtInfo extInfo = new AdRequestPayload.ExtInfo();
      ArrayList<AdRequestPayload.ImpressionInfo> impressions = new ArrayList<>();

      // user info
      userInfo.userId = "";
      userInfo.userToken = "";
      userInfo.gender = "";
      userInfo.userCategory = "";

      // device info
      Context context = AdConfig.getContext();
      if (context != null) {
        deviceInfo.androidId = DeviceIds.getAndroidId(context);
        deviceInfo.imei = DeviceIds.getImei(context);
      }
      deviceInfo.deviceImei = DeviceInfo.getImei();
      deviceInfo.imsi = "";
      deviceInfo.iccid = "";
      deviceInfo.serialNumber = "";
      deviceInfo.deviceModel = DeviceInfo.getDeviceModel();
      deviceInfo.os = "android";
      deviceInfo.osVersion = DeviceInfo.getOsVersion();
      deviceInfo.cpuAbi = DeviceInfo.getCpuAbi();
      deviceInfo.userAgent = "";
      // Screen sizes are stored as decimal strings; a width of 1080 becomes "1080".
      deviceInfo.screenWidth = Integer.toString(ThreadUtils2.getScreenWidth(AdConfig.getContext()));
      deviceInfo.screenHeight = Integer.toString(ThreadUtils2.getScreenHeight(AdConfig.getContext()));
      deviceInfo.rootStatus = "0";
      deviceInfo.networkType = DeviceType.getNetworkType();
      deviceInfo.operatorName = DeviceInfo.getOperatorName();
      deviceInfo.brand = "";
      // extra: sdkType，appName
      deviceInfo.sdkType = AdConfig.getSdkType();
      deviceInfo.appName = AdConfig.getAppName();
      // When ads are not allowed, a fixed IP is written into the payload; otherwise ip is left
      // unassigned here. The same flag later selects TEST_URL for the POST.
      if (!AdConfig.isAdAllowed()) {
        deviceInfo.ip = "203.0.113.1";
      }

      // app info
      appInfo.mediaId = AdConfig.getMediaId();
      appInfo.appVersion = "";
      appInfo.appSecret = "";
      // extra: sdkType
      appInfo.sdkType = AdConfig.getSdkType();
      appInfo.testFlag = "0";
      appInfo.packageName = DeviceInfo.getPackageName();
      appInfo.placementId = AdConfig.getPlacementId();
      appInfo.channel = AdConfig.getChannel();
      // extra deviceId
      appInfo.deviceId = AdConfig.getDeviceId();
      // Country, language and timezone are read from the process defaults at build time. The
      // timezone uses the default zone's long display name in the default locale.
      appInfo.country = Locale.getDefault().getCountry();
      appInfo.language = Locale.getDefault().getLanguage();
      appInfo.timezone = Calendar.getInstance().getTimeZone().getDisplayName();

      // impression info
      AdRequestPayload.ImpressionInfo impression = new AdRequestPayload.ImpressionInfo();
      // With forceRefresh, a 1080x2340 screen gives height "2340" and width "1080". Without it,
      // both are "0".
      if (forceRefresh) {
        impression.height = String.valueOf(ThreadUtils2.getScreenHeight(AdConfig.getContext()));
        impression.width = String.valueOf(ThreadUtils2.getScreenWidth(AdConfig.getContext()));
      } else {
        impression.height = "0";
        impression.width = "0";
      }
      impression.impressionIndex = "0";
      impression.slotId = options.slotId;
      impression.appKey = AdConfig.getAppKey();
      impression.extData = "";
      impression.adType = "1";
      impression.supportDeepLink = "1";
      impression.supportDownload = "1";
      impression.supportInteract = "1";
      impression.extra = null;

      // Each request carries exactly one impression, at index "0", for the requested slot.
      impressions.add(impression);

      request.appInfo = appInfo;
      request.deviceInfo = deviceInfo;
      request.userInfo = userInfo;
      request.networkInfo = networkInfo;
      request.sdkInfo = sdkInfo;
      request.extInfo = extInfo;
      request.impressions = impressions;

      // controlInfo is only assigned when forceRefresh is set; otherwise the field is not touched
      // here.
      if (forceRefresh) {
        AdRequestPayload.ControlInfo controlInfo = new AdRequestPayload.ControlInfo();
        controlInfo.controlFlag = "0";
        request.controlInfo = controlInfo;
      }
      // The timeout is passed only to the POST call. The template GET does not receive it.
      int timeout = options.timeoutMs;

      // build json string
      String jsonString = null;
      // A JsonBindException leaves jsonString null, and the empty check below turns that into an
      // error callback.
      try {
        jsonString = JsonBinder.toJson(request);
      } catch (JsonBindException ignored) {
      }

      if (AdLog.debug) {
        AdLog.info(LOG_TAG);
      }

      // The wrapper is created before the checks, so every early failure and the network result go
      // through the same callback.
      RequestCallback2 cb = new RequestCallback2(request, callback);

      // Empty JSON ends the task with an error (null throwable) and no network call.
      if (TextUtils.isEmpty(jsonString)) {
        String errorMsg = "PROTOCOL_ERROR_GONNA_SEND_EMPTY_JSON_STRING";
        cb.onError(null, errorMsg);
        return;
      }

      // Build packet
      byte[] body = buildRequestBody(jsonString.getBytes());
      // null means writing the packet failed, encryption gave nothing, or the JSON bytes were
      // empty.
      if (body == null) {
        String errorMsg = "PROTOCOL_ERROR_ENCRYPT_TO_SEND_JSON_STRING";
        cb.onError(null, errorMsg);
        return;
      }


      // The GET carries no request body. Its response body is decoded and parsed in the same way
      // as a POST reply.
      if (StringUtils.isNotEmpty(configUrl)) {
        AsyncRequest asyncRequest = new AsyncRequest();
        // 创建本次请求
        HttpRequest httpRequest = HttpRequest.newBuilder().method("GET", null).url(configUrl).build();
        // 设置到HttpRequest对象
        asyncRequest.request = httpRequest;
        asyncRequest.enqueue(new com.elravo.sdk.common.net.request.HttpCallback() {
          @Override
          public void onFailure(HttpRequest httpRequest, HttpError httpError) {
            // The error's string form becomes the message, and no throwable is passed on.
            cb.onError(null, httpError.toString());
          }

          @Override
          public void onResponse(HttpResponse httpResponse) {
            byte[] responseBody = null;
            // An IOException while reading leaves responseBody null, which reports the null-bytes
            // error below.
            try {
              responseBody = httpResponse.body.bytes();
            } catch (IOException ignored) {
            }
            if (responseBody == null) {
              cb.onError(null, "PROTOCOL_ERROR_GOT_NULL_BYTES_FROM_CONNECTION");
              return;
            }

            // PacketCodec.decodeBody turns the raw reply into a string. An empty result is
            // reported before parsing is tried.
            String responseString = PacketCodec.decodeBody(responseBody);
            if (TextUtils.isEmpty(responseString)) {
              String errorMsg = "PROTOCOL_ERROR_GOT_EMPTY_RESPONSE_STRING_FROM_BYTES";
              cb.onError(null, errorMsg);
              return;
            }
            // parseAdResponse returns null when binding fails, and that case becomes the
            // CANNOT_RESOLVE error.
            AdResponse response = parseAdResponse(responseString);
            if (response != null) {
              cb.onSuccess(response);
            } else {
              String errorMsg = "PROTOCOL_ERROR_CANNOT_RESOLVE_JSON_STRING_FROM_BYTES";
              cb.onError(null, errorMsg);
            }
          }
        });
        // This return keeps a slot with a template URL from also falling through to the POST
        // below.
        return;
      }
      // Reached only when configUrl is empty. toHttpCallback wraps cb, so this path also attaches
      // the request on success.
      String url = AdConfig.isAdAllowed() ? PROD_URL : TEST_URL;
      HttpClient.post(url, timeout, body, toHttpCallback(cb));
    });
  }

  /**
   * Same mapping as the switch in loadAd: returns the slot's template URL, or "" for unknown
   * slots. A null slotId throws NullPointerException.
   */
  private static String getConfigUrl(String slotId) {
    switch (slotId) {
      case SPLASH_SLOT_ID: return SPLASH_CONFIG_URL;
      case REWARD_SLOT_ID: return REWARD_CONFIG_URL;
      case NATIVE_SLOT_ID: return NATIVE_CONFIG_URL;
    }
    return "";
  }

  /**
   * Gives the same result as getConfigUrl for every input, including "" for unknown slots.
   */
  private static String getConfigUrlBySlot(String slotId) {
    switch (slotId) {
      case SPLASH_SLOT_ID:
        return SPLASH_CONFIG_URL;
      case REWARD_SLOT_ID:
        return REWARD_CONFIG_URL;
      case NATIVE_SLOT_ID:
        return NATIVE_CONFIG_URL;
    }
    return "";
  }

  /**
   * Delegates to parseResponse, so a bind failure yields null instead of an exception.
   */
  private static AdResponse parseAdResponse(String responseJsonString) {
    return parseResponse(responseJsonString);
  }

  /**
   * Wraps the caller's callback and remembers the payload that was sent. When the wrapped callback
   * is null, both methods do nothing.
   */
  public static final class RequestCallback2 implements ResponseCallback<AdResponse> {
    private final AdRequestPayload request;
    private final ResponseCallback<AdResponse> callback;

    public RequestCallback2(AdRequestPayload request, ResponseCallback<AdResponse> callback) {
      this.callback = callback;
      this.request = request;
    }

    @Override
    public void onSuccess(AdResponse response) {
      if (callback != null) {
        if (response != null) {
          // Sets the sent payload on the response so the consumer can see what was asked for. A
          // null response is still passed to onSuccess, without this step.
          response.request = request;
        }
        callback.onSuccess(response);
      }
    }

    @Override
    public void onError(Throwable throwable, String message) {
      if (callback != null) {
        callback.onError(throwable, message);
      }
    }
  }

  /**
   * Same send sequence as the second half of loadAd, but takes a ready payload. A non-empty reqUrl
   * is fetched with GET; an empty one sends the packet by POST to the endpoint chosen by
   * isAdAllowed. It runs on the caller's thread up to the network call.
   */
  private static void sendRequest(final String reqUrl,
                                  final AdRequestPayload request, int timeout,
                                  ResponseCallback<AdResponse> callback) {
    // build json string
    String jsonString = null;
    try {
      jsonString = JsonBinder.toJson(request);
    } catch (JsonBindException ignored) {
    }

    if (AdLog.debug) {
      AdLog.info(LOG_TAG);
    }

    RequestCallback2 cb = new RequestCallback2(request, callback);

    if (TextUtils.isEmpty(jsonString)) {
      String errorMsg = "PROTOCOL_ERROR_GONNA_SEND_EMPTY_JSON_STRING";
      cb.onError(null, errorMsg);
      return;
    }

    // Build packet
    byte[] body = buildRequestBody(jsonString.getBytes());
    if (body == null) {
      String errorMsg = "PROTOCOL_ERROR_ENCRYPT_TO_SEND_JSON_STRING";
      cb.onError(null, errorMsg);
      return;
    }

    // The packet built above goes only to the POST branch; the GET sends no body.
    if (StringUtils.isNotEmpty(reqUrl)) {
      AsyncRequest asyncRequest = new AsyncRequest();
      // 创建本次请求
      HttpRequest httpRequest = HttpRequest.newBuilder().method("GET", null).url(reqUrl).build();
      // 设置到HttpRequest对象
      asyncRequest.request = httpRequest;
      asyncRequest.enqueue(new com.elravo.sdk.common.net.request.HttpCallback() {
        @Override
        public void onFailure(HttpRequest httpRequest, HttpError httpError) {
          cb.onError(null, httpError.toString());
        }

        @Override
        public void onResponse(HttpResponse httpResponse) {
          byte[] responseBody = null;
          try {
            responseBody = httpResponse.body.bytes();
          } catch (IOException ignored) {
          }
          if (responseBody == null) {
            cb.onError(null, "PROTOCOL_ERROR_GOT_NULL_BYTES_FROM_CONNECTION");
            return;
          }

          String responseString = PacketCodec.decodeBody(responseBody);
          if (TextUtils.isEmpty(responseString)) {
            String errorMsg = "PROTOCOL_ERROR_GOT_EMPTY_RESPONSE_STRING_FROM_BYTES";
            cb.onError(null, errorMsg);
            return;
          }
          AdResponse response = parseAdResponse(responseString);
          if (response != null) {
            cb.onSuccess(response);
          } else {
            String errorMsg = "PROTOCOL_ERROR_CANNOT_RESOLVE_JSON_STRING_FROM_BYTES";
            cb.onError(null, errorMsg);
          }
        }
      });
      // Return so that a GET request is not also posted.
      return;
    }

    String url = AdConfig.isAdAllowed() ? PROD_URL : TEST_URL;
    HttpClient.post(url, timeout, body, toHttpCallback(cb));
  }

  /**
   * Builds the same payload that loadAd builds inline, field for field, from AdConfig, device
   * helpers and the default locale. forceRefresh again controls the impression size and
   * controlInfo.
   */
  private static AdRequestPayload createRequest(RequestOptions options,
                                                boolean forceRefresh) {
    AdRequestPayload request = new AdRequestPayload();

    AdRequestPayload.DeviceInfo deviceInfo = new AdRequestPayload.DeviceInfo();
    AdRequestPayload.AppInfo appInfo = new AdRequestPayload.AppInfo();
    AdRequestPayload.UserInfo userInfo = new AdRequestPayload.UserInfo();
    AdRequestPayload.NetworkInfo2 networkInfo = new AdRequestPayload.NetworkInfo2();
    AdRequestPayload.SdkInfo sdkInfo = new AdRequestPayload.SdkInfo();
    AdRequestPayload.ExtInfo extInfo = new AdRequestPayload.ExtInfo();
    ArrayList<AdRequestPayload.ImpressionInfo> impressions = new ArrayList<>();

    // user info
    userInfo.userId = "";
    userInfo.userToken = "";
    userInfo.gender = "";
    userInfo.userCategory = "";

    // device info
    Context context = AdConfig.getContext();
    if (context != null) {
      deviceInfo.androidId = DeviceIds.getAndroidId(context);
      deviceInfo.imei = DeviceIds.getImei(context);
    }
    deviceInfo.deviceImei = DeviceInfo.getImei();
    deviceInfo.imsi = "";
    deviceInfo.iccid = "";
    deviceInfo.serialNumber = "";
    deviceInfo.deviceModel = DeviceInfo.getDeviceModel();
    deviceInfo.os = "android";
    deviceInfo.osVersion = DeviceInfo.getOsVersion();
    deviceInfo.cpuAbi = DeviceInfo.getCpuAbi();
    deviceInfo.userAgent = "";
    deviceInfo.screenWidth = Integer.toString(ThreadUtils2.getScreenWidth(AdConfig.getContext()));
    deviceInfo.screenHeight = Integer.toString(ThreadUtils2.getScreenHeight(AdConfig.getContext()));
    deviceInfo.rootStatus = "0";
    deviceInfo.networkType = DeviceType.getNetworkType();
    deviceInfo.operatorName = DeviceInfo.getOperatorName();
    deviceInfo.brand = "";
    // extra: sdkType，appName
    deviceInfo.sdkType = AdConfig.getSdkType();
    deviceInfo.appName = AdConfig.getAppName();

    if (!AdConfig.isAdAllowed()) {
      deviceInfo.ip = "203.0.113.1";
    }

    // app info
    appInfo.mediaId = AdConfig.getMediaId();
    appInfo.appVersion = "";
    appInfo.appSecret = "";
    // extra: sdkType
    appInfo.sdkType = AdConfig.getSdkType();
    appInfo.testFlag = "0";
    appInfo.packageName = DeviceInfo.getPackageName();
    appInfo.placementId = AdConfig.getPlacementId();
    appInfo.channel = AdConfig.getChannel();
    // extra deviceId
    appInfo.deviceId = AdConfig.getDeviceId();
    appInfo.country = Locale.getDefault().getCountry();
    appInfo.language = Locale.getDefault().getLanguage();
    appInfo.timezone = Calendar.getInstance().getTimeZone().getDisplayName();

    // impression info
    AdRequestPayload.ImpressionInfo impression = new AdRequestPayload.ImpressionInfo();
    // Real screen size with forceRefresh; "0" by "0" otherwise.
    if (forceRefresh) {
      impression.height = String.valueOf(ThreadUtils2.getScreenHeight(AdConfig.getContext()));
      impression.width = String.valueOf(ThreadUtils2.getScreenWidth(AdConfig.getContext()));
    } else {
      impression.height = "0";
      impression.width = "0";
    }
    impression.impressionIndex = "0";
    impression.slotId = options.slotId;
    impression.appKey = AdConfig.getAppKey();
    impression.extData = "";
    impression.adType = "1";
    impression.supportDeepLink = "1";
    impression.supportDownload = "1";
    impression.supportInteract = "1";
    impression.extra = null;

    impressions.add(impression);

    request.appInfo = appInfo;
    request.deviceInfo = deviceInfo;
    request.userInfo = userInfo;
    request.networkInfo = networkInfo;
    request.sdkInfo = sdkInfo;
    request.extInfo = extInfo;
    request.impressions = impressions;

    if (forceRefresh) {
      AdRequestPayload.ControlInfo controlInfo = new AdRequestPayload.ControlInfo();
      controlInfo.controlFlag = "0";
      request.controlInfo = controlInfo;
    }
    return request;
  }

  /**
   * Gives the same result as createRequest for the same inputs; a new payload object is made on
   * every call.
   */
  private static AdRequestPayload buildRequest(RequestOptions options,
                                               boolean forceRefresh) {
    AdRequestPayload request = new AdRequestPayload();

    AdRequestPayload.DeviceInfo deviceInfo = new AdRequestPayload.DeviceInfo();
    AdRequestPayload.AppInfo appInfo = new AdRequestPayload.AppInfo();
    AdRequestPayload.UserInfo userInfo = new AdRequestPayload.UserInfo();
    AdRequestPayload.NetworkInfo2 networkInfo = new AdRequestPayload.NetworkInfo2();
    AdRequestPayload.SdkInfo sdkInfo = new AdRequestPayload.SdkInfo();
    AdRequestPayload.ExtInfo extInfo = new AdRequestPayload.ExtInfo();
    ArrayList<AdRequestPayload.ImpressionInfo> impressions = new ArrayList<>();

    // user info
    userInfo.userId = "";
    userInfo.userToken = "";
    userInfo.gender = "";
    userInfo.userCategory = "";

    // device info
    Context context = AdConfig.getContext();
    if (context != null) {
      deviceInfo.androidId = DeviceIds.getAndroidId(context);
      deviceInfo.imei = DeviceIds.getImei(context);
    }
    deviceInfo.deviceImei = DeviceInfo.getImei();
    deviceInfo.imsi = "";
    deviceInfo.iccid = "";
    deviceInfo.serialNumber = "";
    deviceInfo.deviceModel = DeviceInfo.getDeviceModel();
    deviceInfo.os = "android";
    deviceInfo.osVersion = DeviceInfo.getOsVersion();
    deviceInfo.cpuAbi = DeviceInfo.getCpuAbi();
    deviceInfo.userAgent = "";
    deviceInfo.screenWidth = Integer.toString(ThreadUtils2.getScreenWidth(AdConfig.getContext()));
    deviceInfo.screenHeight = Integer.toString(ThreadUtils2.getScreenHeight(AdConfig.getContext()));
    deviceInfo.rootStatus = "0";
    deviceInfo.networkType = DeviceType.getNetworkType();
    deviceInfo.operatorName = DeviceInfo.getOperatorName();
    deviceInfo.brand = "";
    // extra: sdkType，appName
    deviceInfo.sdkType = AdConfig.getSdkType();
    deviceInfo.appName = AdConfig.getAppName();
    // The fixed IP appears only when ads are not allowed.
    if (!AdConfig.isAdAllowed()) {
      deviceInfo.ip = "203.0.113.1";
    }

    // app info
    appInfo.mediaId = AdConfig.getMediaId();
    appInfo.appVersion = "";
    appInfo.appSecret = "";
    // extra: sdkType
    appInfo.sdkType = AdConfig.getSdkType();
    appInfo.testFlag = "0";
    appInfo.packageName = DeviceInfo.getPackageName();
    appInfo.placementId = AdConfig.getPlacementId();
    appInfo.channel = AdConfig.getChannel();
    // extra deviceId
    appInfo.deviceId = AdConfig.getDeviceId();
    appInfo.country = Locale.getDefault().getCountry();
    appInfo.language = Locale.getDefault().getLanguage();
    appInfo.timezone = Calendar.getInstance().getTimeZone().getDisplayName();

    // impression info
    AdRequestPayload.ImpressionInfo impression = new AdRequestPayload.ImpressionInfo();
    if (forceRefresh) {
      impression.height = String.valueOf(ThreadUtils2.getScreenHeight(AdConfig.getContext()));
      impression.width = String.valueOf(ThreadUtils2.getScreenWidth(AdConfig.getContext()));
    } else {
      impression.height = "0";
      impression.width = "0";
    }
    impression.impressionIndex = "0";
    impression.slotId = options.slotId;
    impression.appKey = AdConfig.getAppKey();
    impression.extData = "";
    impression.adType = "1";
    impression.supportDeepLink = "1";
    impression.supportDownload = "1";
    impression.supportInteract = "1";
    impression.extra = null;

    impressions.add(impression);

    request.appInfo = appInfo;
    request.deviceInfo = deviceInfo;
    request.userInfo = userInfo;
    request.networkInfo = networkInfo;
    request.sdkInfo = sdkInfo;
    request.extInfo = extInfo;
    request.impressions = impressions;

    if (forceRefresh) {
      AdRequestPayload.ControlInfo controlInfo = new AdRequestPayload.ControlInfo();
      controlInfo.controlFlag = "0";
      request.controlInfo = controlInfo;
    }

    return request;
  }

  /**
   * Blanks the four user fields to "", the same values the builders write.
   */
  private static void resetUserInfo(AdRequestPayload.UserInfo userInfo) {
    // user info
    userInfo.userId = "";
    userInfo.userToken = "";
    userInfo.gender = "";
    userInfo.userCategory = "";
  }

  /**
   * Fills the same app fields as the builders. Each assignment is independent, so setting testFlag
   * last does not change the outcome.
   */
  private static void fillAppInfo(AdRequestPayload.AppInfo appInfo) {
    // app info
    appInfo.mediaId = AdConfig.getMediaId();
    appInfo.appVersion = "";
    appInfo.appSecret = "";
    // extra: sdkType
    appInfo.sdkType = AdConfig.getSdkType();
    appInfo.packageName = DeviceInfo.getPackageName();
    appInfo.placementId = AdConfig.getPlacementId();
    appInfo.channel = AdConfig.getChannel();
    // extra deviceId
    appInfo.deviceId = AdConfig.getDeviceId();
    appInfo.country = Locale.getDefault().getCountry();
    appInfo.language = Locale.getDefault().getLanguage();
    appInfo.timezone = Calendar.getInstance().getTimeZone().getDisplayName();
    appInfo.testFlag = "0";
  }

  /**
   * Fills the same device fields as the builders. A null context leaves androidId and imei
   * untouched, and the fixed IP is written only when ads are not allowed.
   */
  private static void fillDeviceInfo(AdRequestPayload.DeviceInfo deviceInfo) {
    // device info
    Context context = AdConfig.getContext();
    if (context != null) {
      deviceInfo.androidId = DeviceIds.getAndroidId(context);
      deviceInfo.imei = DeviceIds.getImei(context);
    }
    deviceInfo.deviceImei = DeviceInfo.getImei();
    deviceInfo.imsi = "";
    deviceInfo.iccid = "";
    deviceInfo.serialNumber = "";
    deviceInfo.deviceModel = DeviceInfo.getDeviceModel();
    deviceInfo.os = "android";
    deviceInfo.osVersion = DeviceInfo.getOsVersion();
    deviceInfo.cpuAbi = DeviceInfo.getCpuAbi();
    deviceInfo.userAgent = "";
    deviceInfo.screenWidth = Integer.toString(ThreadUtils2.getScreenWidth(AdConfig.getContext()));
    deviceInfo.screenHeight = Integer.toString(ThreadUtils2.getScreenHeight(AdConfig.getContext()));
    deviceInfo.rootStatus = "0";
    deviceInfo.networkType = DeviceType.getNetworkType();
    deviceInfo.operatorName = DeviceInfo.getOperatorName();
    deviceInfo.brand = "";
    // extra: sdkType，appName
    deviceInfo.sdkType = AdConfig.getSdkType();
    deviceInfo.appName = AdConfig.getAppName();
    if (!AdConfig.isAdAllowed()) {
      deviceInfo.ip = "203.0.113.1";
    }
  }

  /**
   * The callback is a raw type here, so RequestCallback2 receives it unchecked. The flow matches
   * sendRequest.
   */
  private static void sendRequestLegacy(final String reqUrl,
                                        final AdRequestPayload request, int timeout,
                                        ResponseCallback callback) {
    // build json string
    String jsonString = null;
    try {
      jsonString = JsonBinder.toJson(request);
    } catch (JsonBindException ignored) {
    }

    if (AdLog.debug) {
      AdLog.info(LOG_TAG);
    }

    // The raw callback is wrapped as is; type mismatches would only show when the caller's
    // onSuccess runs.
    RequestCallback2 cb = new RequestCallback2(request, callback);

    if (TextUtils.isEmpty(jsonString)) {
      String errorMsg = "PROTOCOL_ERROR_GONNA_SEND_EMPTY_JSON_STRING";
      cb.onError(null, errorMsg);
      return;
    }

    // Build packet
    byte[] body = buildRequestBody(jsonString.getBytes());
    if (body == null) {
      String errorMsg = "PROTOCOL_ERROR_ENCRYPT_TO_SEND_JSON_STRING";
      cb.onError(null, errorMsg);
      return;
    }

    // A non-empty reqUrl selects the GET branch, as in sendRequest.
    if (StringUtils.isNotEmpty(reqUrl)) {
      AsyncRequest asyncRequest = new AsyncRequest();
      // 创建本次请求
      HttpRequest httpRequest = HttpRequest.newBuilder().method("GET", null).url(reqUrl).build();
      // 设置到HttpRequest对象
      asyncRequest.request = httpRequest;
      asyncRequest.enqueue(new com.elravo.sdk.common.net.request.HttpCallback() {
        @Override
        public void onFailure(HttpRequest httpRequest, HttpError httpError) {
          cb.onError(null, httpError.toString());
        }

        @Override
        public void onResponse(HttpResponse httpResponse) {
          byte[] responseBody = null;
          try {
            responseBody = httpResponse.body.bytes();
          } catch (IOException ignored) {
          }
          if (responseBody == null) {
            cb.onError(null, "PROTOCOL_ERROR_GOT_NULL_BYTES_FROM_CONNECTION");
            return;
          }

          String responseString = PacketCodec.decodeBody(responseBody);
          if (TextUtils.isEmpty(responseString)) {
            String errorMsg = "PROTOCOL_ERROR_GOT_EMPTY_RESPONSE_STRING_FROM_BYTES";
            cb.onError(null, errorMsg);
            return;
          }
          AdResponse response = parseAdResponse(responseString);
          if (response != null) {
            cb.onSuccess(response);
          } else {
            String errorMsg = "PROTOCOL_ERROR_CANNOT_RESOLVE_JSON_STRING_FROM_BYTES";
            cb.onError(null, errorMsg);
          }
        }
      });
      return;
    }

    // The same POST fallback as in loadAd and sendRequest.
    String url = AdConfig.isAdAllowed() ? PROD_URL : TEST_URL;
    HttpClient.post(url, timeout, body, toHttpCallback(cb));
  }

  /**
   * Returns null instead of throwing when JsonBinder cannot bind the string to AdResponse.
   */
  @Nullable
  public static AdResponse parseResponse(String jsonBody) {
    try {
      return JsonBinder.fromJson(jsonBody, AdResponse.class);
    } catch (JsonBindException e) {
      return null;
    }
  }

  /**
   * Output is header followed by body. With an encrypt helper and 100 JSON bytes encrypted to e
   * bytes, the packet is header plus e bytes; with no helper it is header plus the 100 plain
   * bytes. Returns null for null or empty input, for an empty encryption result, and for any
   * exception thrown inside the try.
   */
  @Nullable
  public static byte[] buildRequestBody(byte[] requestJsonBody) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The header is computed from the plain JSON bytes, before encryption. This call sits outside
    // the try, so an exception from buildHeader reaches the caller instead of turning into null.
    byte[] header = PacketCodec.buildHeader(requestJsonBody);
    try {
      // 写 header
      out.write(header);

      // 写 body
      IEncryptHelper hcEncryptHelper = AdEngineBase.getGlobalConfig().getHcEncryptHelper();
      // Without a helper the plain bytes are used unchanged, so null or empty input still reaches
      // the null return below.
      byte[] encryptBytes = requestJsonBody;
      if (hcEncryptHelper != null) {
        // With a helper, empty input is never passed to encryptByExternalKey.
        if (requestJsonBody == null || requestJsonBody.length == 0) {
          encryptBytes = null;
        } else {
          encryptBytes = hcEncryptHelper.encryptByExternalKey(requestJsonBody);
        }
      }

      if (encryptBytes == null || encryptBytes.length == 0) {
        return null;
      }

      out.write(encryptBytes);

      // ByteArrayOutputStream.toByteArray returns a new array, so later writes to out would not
      // change it.
      return out.toByteArray();
    } catch (Exception ignored) {
    }
    return null;
  }

  /**
   * Adapts the POST client's callback to the response callback, doing the same decode and parse
   * steps as the GET path. A null callback means results are dropped, though debug error logging
   * still runs.
   */
  private static HttpCallback toHttpCallback(ResponseCallback<AdResponse> callback) {
    return new HttpCallback() {
      @Override
      public void onError(Throwable throwable, String errorMsg) {
        if (callback != null) {
          callback.onError(throwable, errorMsg);
        }
        if (AdLog.debug) {
          AdLog.error(LOG_TAG);
        }
      }

      @Override
      public void onBodyReceived(byte[] body) {
        if (body == null) {
          String errorMsg = "PROTOCOL_ERROR_GOT_NULL_BYTES_FROM_CONNECTION";
          // Calling the adapter's own onError means this failure also reaches the debug error log.
          onError(null, errorMsg);
          return;
        }

        // The body is decoded in the same way as the GET path, and an empty string is reported
        // before any parse is tried.
        String responseString = PacketCodec.decodeBody(body);
        if (TextUtils.isEmpty(responseString)) {
          String errorMsg = "PROTOCOL_ERROR_GOT_EMPTY_RESPONSE_STRING_FROM_BYTES";
          onError(null, errorMsg);
          return;
        }

        if (AdLog.debug) {
          AdLog.info(LOG_TAG);
        }

        // parseResponse yields null on a bind failure, which is reported below.
        AdResponse response = parseResponse(responseString);
        if (callback != null) {
          if (response != null) {
            callback.onSuccess(response);
          } else {
            String errorMsg = "PROTOCOL_ERROR_CANNOT_RESOLVE_JSON_STRING_FROM_BYTES";
            // This error goes straight to the callback, not through the adapter's onError, so a
            // parse failure is not written to the debug error log.
            callback.onError(null, errorMsg);
          }
        }
      }
    };
  }

}
