/*
 * Answers "is the internet reachable?" asynchronously from a process-wide singleton. check() first
 * serves a result cached less than 5 seconds ago. Otherwise the first caller starts one background
 * probe and callers that arrive during it are queued. The probe, performCheck(), looks at the
 * active network, picks a timeout by network type, builds a URL list from the country code and the
 * region, and sends a HEAD request to each URL in turn. It stops at the first success or the first
 * timeout. The result is cached and then posted to every waiting callback on the main thread.
 */
package com.drateno.mas.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import com.drateno.mas.ExceptionLogger;
import com.drateno.mas.helper.Yodo1MasRegionDetailHelper;
import com.drateno.mas.helper.model.Yodo1MasRegionDetail;
import com.drateno.mas.utils.Yodo1MasUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络连通性探测器。
 * <p>
 * 通过轻量 HTTP 探活判断网络连通性，结果缓存 5 秒；
 * 探测按国内/国际分区使用独立的 URL 列表。
 */
public class Yodo1MasNetworkConnectivityChecker {

    /**
     * Used as the tag for every ExceptionLogger entry in this class.
     */
    private static final String TAG = "[Yodo1MasNetworkConnectivityChecker]";

    /**
     * 网络可达
     */
    public static final String RESULT_REACHABLE = "reachable";

    /**
     * 探活超时（不确定是否真断网）
     */
    public static final String RESULT_TIMEOUT = "timeout";

    /**
     * 探活明确失败（断网）
     */
    public static final String RESULT_UNREACHABLE = "unreachable";

    /**
     * 无法确定
     */
    public static final String RESULT_UNKNOWN = "unknown";

    /**
     * Must be volatile for the double-checked locking in getInstance(); without it, another thread
     * could see a reference to an object that is not fully built.
     */
    private static volatile Yodo1MasNetworkConnectivityChecker instance;

    /**
     * Double-checked locking: the unlocked read serves the common case, and the second check under
     * the class lock makes sure only one instance is ever built.
     */
    public static Yodo1MasNetworkConnectivityChecker getInstance() {
        if (instance == null) {
            synchronized (Yodo1MasNetworkConnectivityChecker.class) {
                if (instance == null) {
                    instance = new Yodo1MasNetworkConnectivityChecker();
                }
            }
        }
        return instance;
    }

    /**
     * 国际区（GP）默认探活 URL 列表，按优先级排序
     */
    private static final String[] GP_DEFAULT_URLS = {
            "https://captive.apple.com/hotspot-detect.html",
            "https://cp.cloudflare.com/generate_204",
            "https://detectportal.firefox.com/success.txt",
            "https://connectivitycheck.gstatic.com/generate_204"
    };

    /**
     * 国内区（CN）默认探活 URL 列表，按优先级排序
     */
    private static final String[] CN_DEFAULT_URLS = {
            "https://captive.apple.com/hotspot-detect.html",
            "https://cp.cloudflare.com/generate_204",
            "https://detectportal.firefox.com/success.txt",
            "https://www.baidu.com"
    };

    /**
     * 国家专属探活 URL，插在对应区域默认列表最前面。
     */
    private static final Map<String, String[]> COUNTRY_SPECIFIC_URLS;

    static {
        // Built once in the static initializer and afterwards only read, by getUrlsForRegion();
        // keys are upper-case ISO country codes.
        Map<String, String[]> map = new HashMap<>();
        // 俄罗斯
        map.put("RU", new String[]{
                "https://ya.ru",
                "https://yandex.ru"
        });
        // 伊朗
        map.put("IR", new String[]{
                "https://www.telewebion.com/"
        });
        // 土耳其
        map.put("TR", new String[]{
                "https://www.google.com.tr/generate_204"
        });
        // 越南
        map.put("VN", new String[]{
                "https://www.google.com.vn/generate_204",
                "https://vnexpress.net/"
        });
        // 印度
        map.put("IN", new String[]{
                "https://www.google.co.in/generate_204",
                "https://www.flipkart.com/"
        });
        // 印尼
        map.put("ID", new String[]{
                "https://www.google.co.id/generate_204",
                "https://www.detik.com/"
        });
        // 巴西
        map.put("BR", new String[]{
                "https://www.google.com.br/generate_204",
                "https://www.globo.com/"
        });
        // 韩国
        map.put("KR", new String[]{
                "https://www.google.co.kr/generate_204",
                "https://www.naver.com/"
        });
        // 日本
        map.put("JP", new String[]{
                "https://www.google.co.jp/generate_204",
                "https://www.yahoo.co.jp/"
        });
        // 德国
        map.put("DE", new String[]{
                "https://www.google.de/generate_204",
                "https://www.spiegel.de/"
        });
        // 英国
        map.put("GB", new String[]{
                "https://www.google.co.uk/generate_204"
        });
        // 法国
        map.put("FR", new String[]{
                "https://www.google.fr/generate_204"
        });
        COUNTRY_SPECIFIC_URLS = map;
    }

    /**
     * Each timeout applies to the connect phase and the read phase separately, so one Wi-Fi probe
     * can take about 2000 + 2000 ms before it counts as a timeout.
     */
    private static final int TIMEOUT_WIFI_MS = 2000;
    private static final int TIMEOUT_CELLULAR_MS = 5000;
    /**
     * Compared against SystemClock.elapsedRealtime(), so changes to the wall clock do not extend
     * or cut short the cache window.
     */
    private static final long CACHE_VALIDITY_MS = 5000L;

    /**
     * A single worker thread, so probes run one after another; checkInProgress also keeps at most
     * one probe queued at a time.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    // 缓存字段，volatile 保证跨线程可见性
    private volatile String cachedResult;
    /**
     * Zero means nothing has been cached yet; check() treats zero as an empty cache.
     */
    private volatile long cachedResultTimeMs;

    // coalesce 保护
    private final Object coalesceLock = new Object();
    /**
     * Read and written only while holding coalesceLock, together with pendingCallbacks.
     */
    private volatile boolean checkInProgress = false;
    private final List<Callback> pendingCallbacks = new ArrayList<>();

    private Yodo1MasNetworkConnectivityChecker() {
    }

    /**
     * 对目标 URL 发 HEAD 请求，返回 0=可达，1=超时，-1=不可达
     *
     * @param urlStr    目标 URL
     * @param timeoutMs 连接/读超时（毫秒）
     * @return 0=可达，1=超时，-1=不可达
     */
    private int checkUrl(String urlStr, int timeoutMs) {
        // Returns 0 when the URL is reachable, 1 on a timeout, and -1 on any other failure;
        // performCheck() relies on these three values.
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            // HEAD asks only for the status line and headers, so probing does not download a page
            // body.
            conn.setRequestMethod("HEAD");
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            conn.setInstanceFollowRedirects(true);
            conn.setRequestProperty("User-Agent", "MAS-SDK-ConnectivityCheck/1.0");

            int status = conn.getResponseCode();
            // Any 2xx or 3xx status counts as reachable: a 204 returns 0, while a 404 or a 503
            // returns -1.
            boolean reachable = status >= 200 && status < 400;
            // Reads and closes the error body of a failed response.
            if (!reachable) consumeStream(conn.getErrorStream());
            return reachable ? 0 : -1;

        } catch (SocketTimeoutException e) {
            return 1;
        } catch (IOException e) {
            // Unknown hosts, refused connections and malformed URLs all land here and count as
            // unreachable.
            return -1;
        } finally {
            // Runs on every path, including after a timeout, so no connection is left open.
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * 读完流避免连接未复用，吞掉异常
     */
    private void consumeStream(InputStream stream) {
        // There is often no error body, so a null stream is simply skipped.
        if (stream == null) return;
        try {
            byte[] buf = new byte[256];
            //noinspection StatementWithEmptyBody
            while (stream.read(buf) != -1) {
            }
        } catch (IOException ignored) {
            // 静默处理
        } finally {
            try {
                stream.close();
            } catch (IOException ignored) {
                // 静默处理
            }
        }
    }

    /**
     * 获取当前活跃网络信息
     */
    @SuppressLint("MissingPermission")
    private NetworkInfo getActiveNetworkInfo(Context context) {
        // Any failure, including a missing permission, yields null, and performCheck() then
        // reports unreachable.
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm != null ? cm.getActiveNetworkInfo() : null;
        } catch (Exception e) {
            ExceptionLogger.log(e, new StringBuilder("getActiveNetworkInfo error: "), TAG);
            return null;
        }
    }

    /**
     * 获取国家代码（用于区域判断）
     */
    private String getCountryCode(Context context) {
        // 优先：后台下发的区域详情
        try {
            // A country code sent by the server wins over the device locale, unless it is empty or
            // the literal "unknown".
            Yodo1MasRegionDetail regionDetail = Yodo1MasRegionDetailHelper.getInstance().getRegionDetail();
            if (regionDetail != null
                    && !TextUtils.isEmpty(regionDetail.countryCode)
                    && !"unknown".equals(regionDetail.countryCode)) {
                return regionDetail.countryCode;
            }
        } catch (Exception ignored) {
        }

        // 兜底：系统 Locale
        try {
            Configuration config = context.getResources().getConfiguration();
            LocaleListCompat localeList = ConfigurationCompat.getLocales(config);
            // Takes the first locale of the app's configuration and falls back to the JVM default
            // when the list is empty.
            Locale locale = localeList.isEmpty() ? null : localeList.get(0);
            if (locale == null) {
                locale = Locale.getDefault();
            }
            return locale != null ? locale.getCountry() : "";
        } catch (Exception e) {
            return Locale.getDefault().getCountry();
        }
    }

    /**
     * 获取探活 URL 列表：国家专属 URL（如有）→ 国际区/国内区默认 URL
     *
     * @param context 应用上下文
     * @return 按优先级排序的 URL 列表
     */
    private List<String> getUrlsForRegion(Context context) {
        // Decides only which default list goes at the end of the URL list; country URLs are added
        // ahead of it either way.
        boolean isGP = Yodo1MasUtils.isAreaGP(context);
        List<String> urls = new ArrayList<>();

        // 优先级 1：国家专属 URL（如 RU→ya.ru，IR→telewebion.com）
        String countryCode = getCountryCode(context);
        if (!TextUtils.isEmpty(countryCode)) {
            // Locale.US keeps upper-casing independent of the device language. For example, "ru"
            // becomes "RU" and yields two country URLs followed by the four regional defaults, six
            // URLs in all.
            String upper = countryCode.toUpperCase(Locale.US);
            String[] countryUrls = COUNTRY_SPECIFIC_URLS.get(upper);
            if (countryUrls != null) {
                urls.addAll(Arrays.asList(countryUrls));
            }
        }

        // 优先级 2：国际区 / 国内区默认 URL（兜底）
        if (isGP) {
            urls.addAll(Arrays.asList(GP_DEFAULT_URLS));
        } else {
            urls.addAll(Arrays.asList(CN_DEFAULT_URLS));
        }

        return urls;
    }

    /**
     * 执行探活：逐个 URL 探测，第一个可达的返回 RESULT_REACHABLE；
     * 所有都不可达则返回 RESULT_UNREACHABLE。
     *
     * @param context 应用上下文
     * @return 探活结果 token（reachable/timeout/unreachable）
     */
    private String performCheck(Context context) {
        // 先检查网络状态，决定超时时间
        NetworkInfo activeNetwork = getActiveNetworkInfo(context);
        // With no active network, or one that is not connected, the probe returns at once and
        // sends no HTTP request.
        boolean networkAvailable = activeNetwork != null && activeNetwork.isConnected();

        if (!networkAvailable) {
            return RESULT_UNREACHABLE;
        }

        // Wi-Fi gets 2000 ms; every other network type, not only cellular, gets 5000 ms.
        int timeout = activeNetwork.getType() == ConnectivityManager.TYPE_WIFI
                ? TIMEOUT_WIFI_MS : TIMEOUT_CELLULAR_MS;

        // 国内国外走同一套逻辑，按区域挑选 URL 列表
        List<String> urls = getUrlsForRegion(context);

        // Only a -1 moves on to the next URL; the first timeout ends the whole probe. So a 404
        // from the first URL followed by a 204 from the second gives reachable.
        for (String url : urls) {
            int probeResult = checkUrl(url, timeout);
            if (probeResult == 0) {
                return RESULT_REACHABLE;
            }
            if (probeResult == 1) {
                return RESULT_TIMEOUT;
            }
            // probeResult == -1，尝试下一个 URL
        }
        // The list always holds at least the four defaults, so this is reached only after each of
        // them has failed with -1.
        return RESULT_UNREACHABLE;
    }

    /**
     * 异步探测网络连通性。结果在主线程回调。
     *
     * @param context  应用上下文
     * @param callback 结果回调
     */
    public void check(@NonNull Context context, @NonNull Callback callback) {
        // Keeps the application context so the background probe does not hold on to an activity; a
        // null context is answered with unreachable.
        Context appContext = context != null ? context.getApplicationContext() : null;
        if (appContext == null) {
            mainHandler.post(() -> {
                try {
                    callback.onResult(RESULT_UNREACHABLE);
                } catch (Exception e) {
                    ExceptionLogger.log(e, new StringBuilder("Callback onResult exception: "), TAG);
                }
            });
            return;
        }

        // 第 1 步：检查 5 秒缓存
        if (cachedResultTimeMs != 0
                && SystemClock.elapsedRealtime() - cachedResultTimeMs < CACHE_VALIDITY_MS) {
            final String cached = cachedResult;
            mainHandler.post(() -> {
                try {
                    callback.onResult(cached);
                } catch (Exception e) {
                    ExceptionLogger.log(e, new StringBuilder("Callback onResult exception: "), TAG);
                }
            });
            return;
        }

        // 第 2 步：coalesce — 探活进行中则排队等待
        synchronized (coalesceLock) {
            // A queued callback receives the result of the probe already running, not a fresh one.
            if (checkInProgress) {
                pendingCallbacks.add(callback);
                return;
            }
            // Set under the lock, so exactly one of the racing callers goes on to start a probe.
            checkInProgress = true;
        }

        // 第 3 步：后台执行探测
        executor.execute(() -> {
            String result;
            try {
                result = performCheck(appContext);
            } catch (Exception e) {
                ExceptionLogger.log(e, new StringBuilder("Network check exception: "), TAG);
                // An unexpected exception is reported as unreachable rather than leaving the
                // callbacks waiting.
                result = RESULT_UNREACHABLE;
            }

            // 存入缓存
            cachedResult = result;
            cachedResultTimeMs = SystemClock.elapsedRealtime();

            // 取出本次及等待中的所有回调
            List<Callback> callbacks;
            synchronized (coalesceLock) {
                // The starting caller's callback comes first, then the queued callbacks in the
                // order they arrived.
                callbacks = new ArrayList<>(pendingCallbacks.size() + 1);
                callbacks.add(callback);
                callbacks.addAll(pendingCallbacks);
                pendingCallbacks.clear();
                // Cleared in the same locked block as the queue swap, so each callback is either
                // taken here or starts or reads a later check; none is left in the queue.
                checkInProgress = false;
            }

            // 主线程回调（每个回调独立 try/catch，防止单个回调异常中断其余回调）
            final String res = result;
            for (Callback cb : callbacks) {
                // Each callback is posted as its own message, so an exception in one does not stop
                // the others.
                mainHandler.post(() -> {
                    try {
                        cb.onResult(res);
                    } catch (Exception e) {
                        ExceptionLogger.log(e, new StringBuilder("Callback onResult exception: "), TAG);
                    }
                });
            }
        });
    }

    /**
     * 网络连通性检查回调
     */
    public interface Callback {
        /**
         * 检查完成，结果词元为 reachable / timeout / unreachable 之一。
         * 回调总在主线程执行。
         *
         * @param reachability 连通性结果
         */
        void onResult(@NonNull String reachability);
    }
}
