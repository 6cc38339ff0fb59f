/*
 * Sends Google Analytics events for sync and account actions, each built from a category and an
 * action label and sent through one shared tracker. The sending methods all go through getTracker,
 * which builds the tracker on first use and caches it per TrackerId in a static map under the
 * class lock.
 */
package com.cyneria.calfeedSync.utility;

import android.content.Context;

import com.cyneria.calfeedSync.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class AnalyticsTracker {
	public static void sendAppStart(Context context) {
	}

	/**
	 * The Sync category is shared by the start, finish, disable, cancel and scheduler events,
	 * which differ only in their action text.
	 */
	public static void trackSyncStarted(Context context) {
		getTracker(TrackerId.APP_TRACKER, context).send(new HitBuilders.EventBuilder().setCategory("Sync").setAction("start sync").build());
	}

    /**
     * Account events use their own SyncAccounts category.
     */
    public static void trackAccountAdded(Context context) {
        getTracker(TrackerId.APP_TRACKER, context).send(new HitBuilders.EventBuilder().setCategory("SyncAccounts").setAction("added account").build());
    }

    public static void trackAccountUpdated(Context context) {
        getTracker(TrackerId.APP_TRACKER, context).send(new HitBuilders.EventBuilder().setCategory("SyncAccounts").setAction("updated account").build());
    }

	public static void trackSyncFinished(Context context) {
		getTracker(TrackerId.APP_TRACKER, context).send(new HitBuilders.EventBuilder().setCategory("Sync").setAction("finished sync").build());
	}

	public static void trackSyncDisabled(Context context) {
		getTracker(TrackerId.APP_TRACKER, context).send(new HitBuilders.EventBuilder().setCategory("Sync").setAction("disabled sync").build());
	}

	public static void trackSyncCanceled(Context context) {
		getTracker(TrackerId.APP_TRACKER, context).send(new HitBuilders.EventBuilder().setCategory("Sync").setAction("canceled sync").build());
	}

	public static void trackSchedulerSyncStarted(Context context) {
		getTracker(TrackerId.APP_TRACKER, context).send(new HitBuilders.EventBuilder().setCategory("Sync").setAction("start scheduler sync").build());
	}

	public static void sendAppEnd(Context context) {
	}

	public static void sendScreenView(Context context) {
	}

	public static void sendScreenViewEnd(Context context) {
	}

	public static void sendEvent(Context context) {
	}

	public static void sendWarning(Context context) {
	}

	public static void sendException(Context context, Exception exception, boolean isFatal) {
	}

	public static void sendErrorCode(int errorCode) {
    }

	public static void sendTiming(Context context, long time) {
	}

	// TRACKING

	public enum TrackerId {
		// this is our global application tracker
		APP_TRACKER,
	}

	/**
	 * Cache of built trackers; getTracker reads and writes it only while holding the class lock.
	 */
	static HashMap<TrackerId, Tracker> trackers = new HashMap<TrackerId, Tracker>();

	/**
	 * Synchronized so two first calls cannot each build a tracker for the same id. The context
	 * matters only on the first call for an id; later calls return the cached tracker.
	 */
	public synchronized static Tracker getTracker(TrackerId trackerId, Context context) {
		if (!trackers.containsKey(trackerId)) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
			// dispatch period in seconds (30 min)
			analytics.setLocalDispatchPeriod(30 * 60);
			// Tracker settings come from the ga_tracker XML resource.
			Tracker t = analytics.newTracker(R.xml.ga_tracker);
			t.a(true);
			t.b(true);
			trackers.put(trackerId, t);
		}
		return trackers.get(trackerId);
	}
}
