/*
 * Reads the device's Settings.Secure ANDROID_ID through the given context's content resolver,
 * under the key "android_id"; any exception during the read yields null.
 */
package app.identity;

import android.content.Context;
import android.provider.Settings;

public final class AndroidIdSource extends IdentitySource {

	private Context context;
	
	public AndroidIdSource(Context context) {
		super("android_id");
		this.context = context;
	}

	@Override
	public final String readId() {
		String id = null;
		try{
			id = Settings.Secure.getString(context.getContentResolver(), 
					Settings.Secure.ANDROID_ID);
		} catch(Exception e){}
		return id;
	}
}
