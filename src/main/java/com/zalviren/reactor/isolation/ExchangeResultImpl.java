/*
 * Adapts a Spring WebTestClient exchange result to the shared ExchangeResult interface, forwarding
 * status and header reads to the wrapped object on every call with no caching. Equality, hashing
 * and the string form all use the same three derived values, so two wrappers around different
 * exchanges are equal when status, content type and headers match.
 */
package com.zalviren.reactor.isolation;

import com.zalviren.fuzztest.shared.proxy.reactor.ExchangeResult;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;

import org.springframework.util.MimeType;

public class ExchangeResultImpl implements ExchangeResult {
    private final org.springframework.test.web.reactive.server.ExchangeResult delegate;

    public ExchangeResultImpl(org.springframework.test.web.reactive.server.ExchangeResult delegate) {
        this.delegate = delegate;
    }

    @Override
    public int getRawStatusCode() {
        return delegate.getRawStatusCode();
    }

    @Nullable
    @Override
    public String getResponseHeadersContentType() {
        // A response without a Content-Type header yields null instead of throwing; otherwise
        // MimeType.toString gives text such as "text/plain;charset=UTF-8".
        return Optional.ofNullable(delegate.getResponseHeaders().getContentType()).map(MimeType::toString).orElse(null);
    }

    @Override
    public Map<String, String> getResponseHeaders() {
        // Collapses each header to its first value, so a header sent twice, such as two Set-Cookie
        // lines, appears only once.
        return delegate.getResponseHeaders().toSingleValueMap();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ExchangeResultImpl that = (ExchangeResultImpl) o;
        return getRawStatusCode() == that.getRawStatusCode() && Objects.equals(getResponseHeadersContentType(), that.getResponseHeadersContentType()) && Objects.equals(getResponseHeaders(), that.getResponseHeaders());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getRawStatusCode(), getResponseHeadersContentType(), getResponseHeaders());
    }

    @Override
    public String toString() {
        return "ExchangeResultAssertableContent{" + "statusCode=" + getRawStatusCode() + ", contentType='" + getResponseHeadersContentType() + '\'' + ", responseHeaders=" + getResponseHeaders() + '}';
    }
}
