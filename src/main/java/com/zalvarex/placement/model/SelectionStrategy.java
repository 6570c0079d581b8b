/*
 * Lists the ways to pick placements from a response; RANDOM is the only value.
 */
package com.zalvarex.placement.model;

public enum SelectionStrategy {

    RANDOM
}
