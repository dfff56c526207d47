/*
 * Name of the Kinesis stream that AnalyticsManager sends user events to.
 */
package com.dramerio.quizoptions.analytics;

public class KinesisStreams {

    public static final String UserEvents = "tme-user-events";

}
