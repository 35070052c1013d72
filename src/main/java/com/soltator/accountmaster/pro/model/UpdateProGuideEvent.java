package com.soltator.accountmaster.pro.model;

/**
 * Posted when the premium guide on home should be updated.
 */
public class UpdateProGuideEvent {
}
