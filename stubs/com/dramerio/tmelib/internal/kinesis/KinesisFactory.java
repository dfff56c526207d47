/*
 * Stand-in for TmeLib's analytics service (Amazon Kinesis streams). It queues each tagged event
 * (stream, event, attributes) and hands the queue to the log when it is submitted; nothing goes
 * over the network. Events are submitted as they are tagged until disableAutoSubmit is called.
 */
package com.dramerio.tmelib.internal.kinesis;

import android.content.Context;
import android.util.Log;

import com.amazonaws.regions.Regions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class KinesisFactory {
    private static final String TAG = KinesisFactory.class.getSimpleName();

    private static KinesisFactory instance;

    private final List<String> queue = new ArrayList<>();
    private boolean autoSubmit = true;

    public static synchronized void setup(Context context, String cognitoId, Regions region) {
        instance = new KinesisFactory();
    }

    /**
     * Null until setup has run.
     */
    public static synchronized KinesisFactory getInstance() {
        return instance;
    }

    public synchronized void disableAutoSubmit() {
        autoSubmit = false;
    }

    public static void tagEvent(String stream, String event) {
        tagEvent(stream, event, Collections.<String, String>emptyMap());
    }

    public static synchronized void tagEvent(String stream, String event, Map<String, String> attributes) {
        if (instance == null) {
            Log.w(TAG, "tagEvent() before setup, dropped: " + event);
            return;
        }
        instance.queue.add(stream + " " + event + " " + attributes);
        if (instance.autoSubmit) {
            submitEvents();
        }
    }

    public static synchronized void submitEvents() {
        if (instance == null) {
            return;
        }
        for (String record : instance.queue) {
            Log.i(TAG, record);
        }
        instance.queue.clear();
    }
}
