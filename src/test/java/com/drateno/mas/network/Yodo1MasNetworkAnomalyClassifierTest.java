/*
 * Checks the token that classify(code, throwable) gives for each status and exception case. Status
 * rules come first: 299 and 200 give serialization_error and 500 gives server_error even when an
 * exception is passed. With code 0 the exception type decides. A 302 together with
 * UnknownHostException gives transport_error, not dns_failure.
 */
package com.drateno.mas.network;

import static org.junit.Assert.assertEquals;

import java.io.*;
import java.net.*;
import javax.net.ssl.*;

import org.junit.Test;

public class Yodo1MasNetworkAnomalyClassifierTest {

    /**
     * Asserts that classify returns the expected token for the given code and exception.
     */
    private static void is(String token, int code, Throwable e) {
        assertEquals(token, Yodo1MasNetworkAnomalyClassifier.classify(code, e));
    }

    @Test
    public void eachRuleGivesItsToken() {
        is("serialization_error", 200, null);
        is("server_error", 503, null);
        is("client_error", 404, null);
        is("timeout", 0, new InterruptedIOException());
        is("dns_failure", 0, new UnknownHostException());
        is("ssl_error", 0, new SSLException("x"));
        is("connection_lost", 0, new ConnectException());
        is("no_network", 0, new ConnectException("Network is unreachable"));
        is("transport_error", 0, new IOException());
        is("transport_error", 302, new UnknownHostException());
    }

    @Test
    public void orderRules() {
        is("serialization_error", 299, new SocketTimeoutException());
        is("server_error", 500, new UnknownHostException());
        is("timeout", 0, new SocketTimeoutException());
        is("ssl_error", 0, new SSLHandshakeException("x"));
        // A ConnectException whose message mentions ENETUNREACH, EHOSTUNREACH or "Network is
        // unreachable" counts as no_network. Other messages, such as ECONNREFUSED, give
        // connection_lost.
        is("no_network", 0, new ConnectException("connect failed: ENETUNREACH"));
        is("no_network", 0, new ConnectException("EHOSTUNREACH (No route to host)"));
        is("connection_lost", 0, new ConnectException("ECONNREFUSED"));
    }
}
