// Stand-in for Firebase Analytics (firebase-analytics): logEvent keeps the events in memory; nothing is sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    // Logged events in order: (name, copy of the parameters).
    final List<Pair<String, Bundle>> events = new ArrayList<>();

    public static class Event {
        public static final String JOIN_GROUP = "join_group";
    }

    public static class Param {
        public static final String GROUP_ID = "group_id";
    }

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        events.add(new Pair<>(name, params == null ? null : new Bundle(params)));
    }
}
