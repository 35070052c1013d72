package com.soltator.accountmaster.pro.model;

/**
 * Posted when the stored app rows changed and home should load them again.
 */
public class ReloadDataEvent {
}
