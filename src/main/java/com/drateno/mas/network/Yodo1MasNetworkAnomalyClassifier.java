package com.drateno.mas.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

/**
 * 将 HTTP 状态码 / Transport 异常归一化为稳定的 token。
 * <p>
 * 9 个 token：timeout / dns_failure / connection_lost / no_network / ssl_error /
 * server_error / client_error / serialization_error / transport_error。
 */
public final class Yodo1MasNetworkAnomalyClassifier {

    public static final String TIMEOUT = "timeout";
    public static final String DNS_FAILURE = "dns_failure";
    public static final String CONNECTION_LOST = "connection_lost";
    public static final String NO_NETWORK = "no_network";
    public static final String SSL_ERROR = "ssl_error";
    public static final String SERVER_ERROR = "server_error";
    public static final String CLIENT_ERROR = "client_error";
    public static final String SERIALIZATION_ERROR = "serialization_error";
    public static final String TRANSPORT_ERROR = "transport_error";

    /**
     * 分类 HTTP 请求结果。
     * <p>
     * 分支顺序（重要）：
     * <ol>
     *   <li>code 已知（200-299）→ {@link #SERIALIZATION_ERROR}：网络成功但 JSON 解析失败</li>
     *   <li>code >= 500 → {@link #SERVER_ERROR}</li>
     *   <li>code 400-499 → {@link #CLIENT_ERROR}</li>
     *   <li>code == 0 && exception != null → 异常分类</li>
     *   <li>其他 → {@link #TRANSPORT_ERROR} 兜底</li>
     * </ol>
     *
     * @param code      HTTP 状态码；0 表示未拿到响应
     * @param exception 异常对象，可空
     * @return 9 个 token 之一
     */
    @NonNull
    public static String classify(int code, @Nullable Throwable exception) {
        // Order matters here. A 2xx code means the request itself succeeded, so the failure being
        // reported lies in parsing the body.
        if (code >= 200 && code < 300) return SERIALIZATION_ERROR;
        if (code >= 500) return SERVER_ERROR;
        // Reached only for 400–499, because 500 and above returned on the line before.
        if (code >= 400) return CLIENT_ERROR;
        // The exception is consulted only when there is no response code. For example, 0 with
        // UnknownHostException gives dns_failure, while 302 or -1 fall through to transport_error
        // whatever the exception.
        if (code == 0 && exception != null) return classifyTransportError(exception);
        return TRANSPORT_ERROR;
    }

    private static String classifyTransportError(@NonNull Throwable t) {
        // 注意 instanceof 顺序：SocketTimeoutException 等子类必须先于父类检查
        if (t instanceof SocketTimeoutException) return TIMEOUT;
        // SocketTimeoutException is a subclass of InterruptedIOException, so any interrupted I/O
        // also counts as a timeout.
        if (t instanceof InterruptedIOException) return TIMEOUT;
        if (t instanceof UnknownHostException) return DNS_FAILURE;
        // SSLException and ConnectException both extend IOException, so they must be tested before
        // the generic IOException line.
        if (t instanceof SSLException) return SSL_ERROR;
        if (t instanceof ConnectException) {
            return isNoNetworkConnect(t) ? NO_NETWORK : CONNECTION_LOST;
        }
        if (t instanceof IOException) return TRANSPORT_ERROR;
        return TRANSPORT_ERROR;
    }

    /**
     * A connect failure whose message names an unreachable network or host counts as no network. A
     * null message gives connection_lost.
     */
    private static boolean isNoNetworkConnect(@NonNull Throwable t) {
        String msg = t.getMessage();
        if (msg == null) return false;
        return msg.contains("Network is unreachable")
                || msg.contains("ENETUNREACH")
                || msg.contains("EHOSTUNREACH");
    }

    private Yodo1MasNetworkAnomalyClassifier() {
    }
}
