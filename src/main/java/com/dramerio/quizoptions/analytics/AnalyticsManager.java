/*
 * Static entry point that sends a named event, with or without a map of string attributes, to the
 * KinesisStreams.UserEvents stream through KinesisFactory.tagEvent.
 */
package com.dramerio.quizoptions.analytics;

import com.dramerio.tmelib.internal.kinesis.KinesisFactory;

import java.util.Map;

public class AnalyticsManager {

    public static void tagAmazonEvent(String event) {
        KinesisFactory.tagEvent(KinesisStreams.UserEvents, event);
    }

    public static void tagAmazonEvent(String event, Map<String, String> attributes) {
        KinesisFactory.tagEvent(KinesisStreams.UserEvents, event, attributes);
    }

}
