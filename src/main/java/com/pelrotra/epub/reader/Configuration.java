/*
 * Keeps reader settings in the default SharedPreferences and is built once through createInstance,
 * which hands every caller the same object. On a device whose product is "NOOK", the constructor
 * seeds font, text size, scrolling, animation and colour defaults. deletePrefsForBook empties a
 * separate per-book preferences file.
 */
package com.pelrotra.epub.reader;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceManager;

import com.pelrotra.epub.htmlspanner.FontFamily;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Configuration {

	public enum AnimationStyle {CURL, SLIDE, NONE }

	/**
	 * Computed once at class load: true only when Build.PRODUCT is exactly "NOOK"; the e-ink flag
	 * repeats it.
	 */
	public static final Boolean IS_NOOK_TOUCH = "NOOK".equals(Build.PRODUCT);
	public static final Boolean IS_EINK_DEVICE = IS_NOOK_TOUCH;

	private SharedPreferences settings;
	
	private static Configuration mInstance;
	
	private Context context;
	
	private Map<String, FontFamily> fontCache = new HashMap<String, FontFamily>();
	
	private Configuration(Context context) {
		super();
		
		this.settings = PreferenceManager.getDefaultSharedPreferences(context);
		this.context = context;

		if (IS_NOOK_TOUCH) {
			this.defaultSerifFont = "serif";
			this.defaultSansFont = "sans";
		} else {
			this.defaultSerifFont = "serif";
			this.defaultSansFont = "sans";
		}

		if (IS_NOOK_TOUCH) {
			// These defaults are written only while no "device_name" entry exists.
			if (settings.getString("device_name", null) == null) {
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("font_face", "sans");
				editor.putString("serif_font", "serif");
				editor.putInt("itext_size", 32);
				editor.putString("scroll_style", "timer");

				// Lower-casing with Locale.US stores "none" whatever the device locale is.
				String animationName = Configuration.AnimationStyle.NONE.name().toLowerCase(Locale.US);
				editor.putString("h_animation", animationName);
				editor.putString("v_animation", animationName);

				editor.putInt("day_link", Color.rgb(64, 64, 64));
				editor.putInt("night_text", Color.WHITE);
				editor.putInt("night_link", Color.rgb(176, 176, 176));

				editor.commit();
			}
		}
	}
	
	/**
	 * Synchronized so that concurrent first calls build one instance; later calls ignore their
	 * context and return the first instance.
	 */
	public static synchronized Configuration createInstance(Context context) {
		if (mInstance == null) {
			mInstance = new Configuration(context);
		}
		return mInstance;
	}

	
	private String defaultSerifFont;
	private String defaultSansFont;

	/**
	 * Deletes the preferences for the specified book
	 * 
	 * @param bookId
	 *
	 * @return true if the preferences have been erased successfully, false otherwise
	 */
	public boolean deletePrefsForBook(String bookId) {
		// The file name is the hex form of the id's hash code, so "abc" (hash 96354) maps to
		// "17862". Different ids with equal hashes share a file.
		final String prefsName = Integer.toHexString(bookId.hashCode());
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		// Reports whether the synchronous commit succeeded.
		return editor.commit();
	}
}
