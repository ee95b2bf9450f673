/*
 * Shows a long, centred toast whose content is inflated from the loading layout.
 */
package au.com.norlenex.minedemo;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

public class ToastCreator {
	
	public static void createLoadingToast(Activity parentActivity){
		LayoutInflater inflater = parentActivity.getLayoutInflater();
		// The root is looked up in the given activity's current view tree.
		View layout = inflater.inflate(R.layout.loading,
		                               (ViewGroup) parentActivity.findViewById(R.id.toast_layout_root));

		// Uses the application context so the toast is not tied to the activity.
		Toast toast = new Toast(parentActivity.getApplicationContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}
}
