/*
 * Stand-in for the Facebook SDK 3's GraphObject (the SDK is not available here): a graph object
 * backed by its JSON. Factory.create gives one (GraphJSONObject) for any JSONObject.
 */
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject
{
	Object getProperty(String propertyName);

	JSONObject getInnerJSONObject();

	final class Factory
	{
		private Factory()
		{
		}

		public static <T extends GraphObject> T create(JSONObject json, Class<T> graphObjectClass)
		{
			return graphObjectClass.cast(GraphJSONObject.copyOf(json));
		}
	}
}
