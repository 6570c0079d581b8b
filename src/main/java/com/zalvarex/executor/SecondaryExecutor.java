/*
 * Adds no members to RunnableExecutor, only a distinct type for this role.
 */
package com.zalvarex.executor;

import com.zalvarex.common.executor.RunnableExecutor;

public interface SecondaryExecutor extends RunnableExecutor {
}
