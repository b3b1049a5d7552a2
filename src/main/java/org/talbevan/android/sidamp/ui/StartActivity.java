/*
 * Shows a launch screen that counts the app start, asks for storage and microphone permissions
 * when needed, then hands over to MainActivity and finishes. The explanation dialog appears only
 * when the stored preference allows it and at least one of the two permissions is missing. Its
 * only button starts the system request. The request result updates that preference, and
 * MainActivity is started whether or not permissions were granted.
 */
package org.talbevan.android.sidamp.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import org.talbevan.android.sidamp.R;
import org.talbevan.android.sidamp.persistence.Preferences;

public class StartActivity extends AppCompatActivity {

	/**
	 * Matched in onRequestPermissionsResult to recognise the answer to this activity's request.
	 */
	private static final int PERMISSIONS_REQUEST_CODE = 255;
	private Preferences preferences;

	//=========================================================================================
	// ANDROID EVENT HANDLERS
	//=========================================================================================

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_start);

		preferences = new Preferences(this);
		preferences.updateAppStartCount();
		showPermissionsDialog();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == PERMISSIONS_REQUEST_CODE) {
			// shouldShowRequestPermissionRationale exists on Activity only from API 23.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// stop asking once a permission was denied with "don't ask again"
				boolean showDialog = true;
				// An interrupted request delivers empty arrays. The loop then does nothing and the
				// dialog stays enabled.
				for (int i = 0; i < grantResults.length; ++i) {
					int grantResult = grantResults[i];
					if (grantResult == PackageManager.PERMISSION_DENIED && !shouldShowRequestPermissionRationale(permissions[i])) {
						showDialog = false;
						break;
					}
				}
				preferences.setShowDialogPermissions(showDialog);
			}

			startMainActivity();
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	//=========================================================================================
	// REQUEST PERMISSIONS (Android 6)
	//=========================================================================================

	private void showPermissionsDialog() {
		boolean externalStorage = checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		boolean microPhone = checkPermission(Manifest.permission.RECORD_AUDIO);

		if (preferences.showDialogPermissions() && (!externalStorage || !microPhone)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The dialog is not cancelable and ignores outside touches, so OK is the only way on.
			builder.setCancelable(false);
			builder.setIcon(R.drawable.app_icon);
			builder.setTitle(R.string.dialog_permissions_title);
			builder.setMessage(R.string.dialog_permissions_message);
			builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
				requestPermissions(!externalStorage, !microPhone);
			});
			AlertDialog alertDialog = builder.show();
			alertDialog.setCanceledOnTouchOutside(false);
		} else {
			startMainActivity();
		}
	}

	private void startMainActivity() {
		startActivity(new Intent(this, MainActivity.class));
		// finish removes this screen from the back stack, so pressing back in MainActivity does
		// not return here.
		finish();
	}

	private boolean checkPermission(String permission) {
		return (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED);
	}

	private void requestPermissions(boolean externalStorage, boolean microPhone) {
		// Called only when at least one flag is true, so the array holds one or two entries. With
		// both true, storage goes to index 0 and microphone to index 1; with only microphone, it
		// goes to index 0.
		int permissionsCount = 1;
		if (externalStorage && microPhone) {
			permissionsCount++;
		}

		int count = 0;
		String[] permissions = new String[permissionsCount];

		if (externalStorage) {
			permissions[count++] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		}

		if (microPhone) {
			permissions[count] = Manifest.permission.RECORD_AUDIO;
		}

		ActivityCompat.requestPermissions(this, permissions, PERMISSIONS_REQUEST_CODE);
	}
}
