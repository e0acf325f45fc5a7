/*
 * Part of the Facebook SDK 3 stand-in (the SDK is not available here): the one graph object class.
 * It is its own JSON (getInnerJSONObject gives itself back), so a nested object that getProperty
 * returns is at once a JSONObject and a GraphObject.
 */
package com.facebook.model;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

final class GraphJSONObject extends JSONObject implements GraphUser
{
	static GraphJSONObject copyOf(JSONObject json)
	{
		GraphJSONObject tObject = new GraphJSONObject();
		Iterator<String> tNames = json.keys();
		while (tNames.hasNext())
		{
			String tName = tNames.next();
			try
			{
				tObject.put(tName, json.opt(tName));
			} catch (JSONException e)
			{
			}
		}
		return tObject;
	}

	@Override
	public Object getProperty(String propertyName)
	{
		Object tValue = opt(propertyName);
		if (tValue == NULL)
		{
			return null;
		}
		if (tValue instanceof JSONObject && !(tValue instanceof GraphObject))
		{
			return copyOf((JSONObject) tValue);
		}
		return tValue;
	}

	@Override
	public JSONObject getInnerJSONObject()
	{
		return this;
	}

	@Override
	public String getId()
	{
		return (String) getProperty("id");
	}

	@Override
	public String getFirstName()
	{
		return (String) getProperty("first_name");
	}

	@Override
	public String getLastName()
	{
		return (String) getProperty("last_name");
	}
}
