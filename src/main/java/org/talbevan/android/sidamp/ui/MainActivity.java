/*
 * Hosts the main screen and forwards lifecycle, back-press and EventBus events to a
 * MainViewController built in onCreate. onStart and onDestroy pair EventBus registration and the
 * controller's service and receiver setup with their teardown. Between onResume and onPause, a
 * Handler loop calls the controller's updateView about every 20 ms. The updateView flag gates that
 * loop, and onPause also clears queued posts. Every controller call is guarded against a null
 * controller.
 */
package org.talbevan.android.sidamp.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import org.talbevan.android.sidamp.R;
import org.talbevan.android.sidamp.model.message.MessageEvent;
import org.talbevan.android.sidamp.utils.DebugLog;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends AppCompatActivity {

	private final String tag = getClass().getSimpleName();
	private MainViewController viewController;
	private boolean updateView;
	/**
	 * Created with the activity on the main thread, so posted callbacks run on the main looper,
	 * the same thread as EventBus MAIN deliveries.
	 */
	private final Handler handler = new Handler();

	//=========================================================================================
	// ANDROID EVENT HANDLERS
	//=========================================================================================

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugLog.Companion.d(tag, "onCreate()");

		setContentView(R.layout.activity_main);
		viewController = new MainViewController(
		this,
		findViewById(R.id.petsciiView),
		findViewById(R.id.visualizationView)
		);

		// Both steps run in this order here and again in onConfigurationChanged.
		viewController.initializeView();
		viewController.buildView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		DebugLog.Companion.d(tag, "onStart()");

		EventBus eventBus = EventBus.getDefault();
		// onStart runs on every return to the foreground, and EventBus rejects a second register
		// of the same subscriber, hence the check.
		if (!eventBus.isRegistered(this)) {
			eventBus.register(this);
		}

		if (viewController != null) {
			viewController.startService();
			viewController.registerReceiver();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		DebugLog.Companion.d(tag, "onResume()");

		// Set before the first post so that updateViewHandler schedules it.
		updateView = true;
		updateViewHandler();
	}

	@Override
	protected void onPause() {
		super.onPause();
		DebugLog.Companion.d(tag, "onPause()");

		updateView = false;
		// A callback still pending would otherwise run on after a quick resume, beside a new one.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DebugLog.Companion.d(tag, "onDestroy()");

		EventBus eventBus = EventBus.getDefault();
		if (eventBus.isRegistered(this)) {
			eventBus.unregister(this);
		}

		if (viewController != null) {
			viewController.stopService();
			viewController.unregisterReceiver();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		DebugLog.Companion.d(tag, "onConfigurationChanged():" + config.orientation);

		if (viewController != null) {
			viewController.initializeView();
			viewController.buildView();
		}
	}

	@Override
	public void onBackPressed() {
		DebugLog.Companion.d(tag, "onBackPressed()");

		if (viewController != null) {
			// A true result means the controller consumed the back press, so the activity is not
			// finished.
			if (viewController.onBackPressed()) {
				return;
			}
		}
		super.onBackPressed();
	}

	//=========================================================================================
	// EVENTBUS
	//=========================================================================================

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(MessageEvent messageEvent) {
		if (viewController != null) {
			viewController.onMessageEvent(messageEvent);
		}
	}

	//=========================================================================================
	// UPDATE VIEW
	//=========================================================================================

	private void updateViewHandler() {
		if (updateView) {
			handler.postDelayed(() -> {
				if (viewController != null) {
					viewController.updateView();
				}
				if (updateView) {
					updateViewHandler();
				}
			}, 20);
		}
	}
}
