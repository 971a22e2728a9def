package com.zalviren.fuzztest.shared.proxy.spring;

/**
 * The request mapping of a controller endpoint.
 */
public class EndpointMappingInfo {
}
