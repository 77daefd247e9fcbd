/*
 * Caches typefaces loaded from the assets "fonts/" folder by file name in a static map, so later
 * requests for a name return the cached Typeface instead of loading it again.
 */
package com.drabeza.android.font;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontFactory 
{

	private static HashMap<String, Typeface> _instance = new HashMap<String, Typeface>();

	private FontFactory()
	{
		//utility class's should not has public constructors
	}

	public static Typeface getInstance(Context context, String fontname)
	{
		if(_instance.containsKey(fontname))
			return _instance.get(fontname);
		else
		{	
			
			_instance.put(fontname, Typeface.createFromAsset(context.getAssets(), "fonts/" + fontname));
			return _instance.get(fontname);
		}
	}
}
