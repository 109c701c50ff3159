/*
 * Static wrapper over the private "config" SharedPreferences file. It picks the typed getter or
 * setter from the simple class name of the value or default: String, Integer, Boolean, Float or
 * Long. put writes one key, while putAll writes a whole map through one editor and one synchronous
 * commit, so those keys are stored together. All public methods synchronize on the class.
 */
package com.veldavio.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Iterator;

public class PrefsHelper {
	public static synchronized void put(Context context, String key, Object v) {
		SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();	
		putValue(editor, key, v);				
		editor.commit();
	}
	
	public static synchronized void putAll(Context context, HashMap sets) {
		SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		
		for (Iterator i = sets.keySet().iterator(); i.hasNext(); ) {
			String key = (String) i.next();
			Object v = sets.get(key);
			putValue(editor, key, v);
		}		
		
	    editor.commit();		
	}
	
	/**
	 * Values of any other type are skipped silently, and a null value throws NullPointerException
	 * at getClass.
	 */
	private static void putValue(SharedPreferences.Editor editor, String key, Object v) {
		String cls = v.getClass().getSimpleName();
		
		if ("String".equals(cls))
			editor.putString(key, (String)v);
		else if ("Integer".equals(cls))
			editor.putInt(key, (Integer)v);
		else if ("Boolean".equals(cls))
			editor.putBoolean(key, (Boolean)v);
		else if ("Float".equals(cls))
			editor.putFloat(key, (Float)v);
		else if ("Long".equals(cls))
			editor.putLong(key, (Long)v);					
	}
	
	/**
	 * The default fixes the type that is read: get(ctx, key, 0L) reads a long and returns a Long
	 * for the caller to cast. A null default throws, and any unlisted type returns null.
	 */
	public static synchronized Object get(Context context, String key, Object defaultValue){			
		String className = defaultValue.getClass().getSimpleName();
		SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		
		if ("String".equals(className))
			return sp.getString(key, (String)defaultValue);
		else if ("Integer".equals(className))
			return Integer.valueOf(sp.getInt(key, (Integer)defaultValue));
		else if ("Boolean".equals(className))
			return Boolean.valueOf(sp.getBoolean(key, (Boolean) defaultValue));
		else if ("Float".equals(className))
			return Float.valueOf(sp.getFloat(key, (Float) defaultValue));
		else if ("Long".equals(className))			
			return Long.valueOf(sp.getLong(key, (Long) defaultValue));
		else return null;
	}	
}
