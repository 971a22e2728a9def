package com.zalviren.fuzztest.shared.proxy.spring;

/**
 * A parameter of a controller method.
 */
public class ControllerMethodParam {
}
