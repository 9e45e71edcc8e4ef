package rnr.game.thrones.kingdoms.zendesk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import rnr.game.thrones.kingdoms.DeviceUtils;

/**
 * Opens the game's Zendesk help center, whose address is the manifest's ZENDESK_URL setting.
 */
public class ZendeskLogic {

	/**
	 * component is the player's name and email. Returns false when no app could open the page.
	 */
	public boolean ConnectZendesk(Activity activity, String[] component) {
		try {
			String helpCenter = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("rnr.game.thrones.kingdoms.ZENDESK_URL");
			Uri uri = Uri.parse(helpCenter).buildUpon()
					.appendQueryParameter("name", component[0])
					.appendQueryParameter("email", component[1]).build();
			activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
			return true;
		} catch (PackageManager.NameNotFoundException | ActivityNotFoundException e) {
			DeviceUtils.Log("Unity", "ConnectZendesk failed : " + e);
			return false;
		}
	}
}
