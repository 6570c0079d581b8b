package com.zalvarex.common.executor;

/**
 * Implements Dispatchable without adding any members.
 */
public class BaseDispatcher implements Dispatchable {
}
