package com.soltator.accountmaster.pro.model;

/**
 * Posted when the cache was cleared.
 */
public class ClearCacheEvent {
}
