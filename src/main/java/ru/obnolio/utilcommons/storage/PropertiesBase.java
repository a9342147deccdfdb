package ru.obnolio.utilcommons.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Base for settings stored in the app's private SharedPreferences. Subclasses write through
 * editor and call commit(), which writes the changes to disk so a new process reads them back.
 */
public class PropertiesBase {

	protected SharedPreferences preferences;
	protected SharedPreferences.Editor editor;

	public PropertiesBase(Context context) {
		preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		editor = preferences.edit();
	}

	public boolean commit() {
		return editor.commit();
	}
}
