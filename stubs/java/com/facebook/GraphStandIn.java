/*
 * Stand-in for Facebook's servers behind the Facebook SDK 3 (the Graph API and the apprequests
 * dialog), which can't be reached here. A plain in-process social graph read from
 * facebook-graph.json: the user ("me"), the user's friends, the pages the user likes and the app
 * requests sent to the user. It answers the stand-in Request and WebDialog and records what they
 * did: every request ("GET me"), each achievement posted and each app request sent.
 */
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GraphStandIn
{
	private static JSONObject sGraph;
	private static final List<String> sCalls = new ArrayList<String>();
	private static final List<String> sAchievements = new ArrayList<String>();
	private static final List<JSONObject> sAppRequests = new ArrayList<JSONObject>();

	private GraphStandIn()
	{
	}

	/** A fresh graph from the file, nothing recorded, and no active session. */
	public static void reset()
	{
		sGraph = null;
		sCalls.clear();
		sAchievements.clear();
		sAppRequests.clear();
		Session.reset();
	}

	private static JSONObject me()
	{
		return graph().optJSONObject("me");
	}

	/** Every request answered, as "<method> <path>". */
	public static List<String> calls()
	{
		return sCalls;
	}

	/** The achievement of each post to the user's achievements. */
	public static List<String> achievements()
	{
		return sAchievements;
	}

	/** Each app request sent: id, message, data and the recipients' ids ("to"). */
	public static List<JSONObject> appRequests()
	{
		return sAppRequests;
	}

	private static JSONObject graph()
	{
		if (sGraph == null)
		{
			try (InputStream tIn = GraphStandIn.class.getResourceAsStream("/facebook-graph.json"))
			{
				sGraph = new JSONObject(new String(tIn.readAllBytes(), StandardCharsets.UTF_8));
			} catch (IOException | JSONException e)
			{
				throw new IllegalStateException("facebook-graph.json", e);
			}
		}
		return sGraph;
	}

	static Response answer(Request request)
	{
		String tPath = request.mGraphPath;
		boolean tGet = request.mHttpMethod == HttpMethod.GET;
		sCalls.add(request.mHttpMethod + " " + tPath);
		if (request.mSession == null || !request.mSession.isOpened())
		{
			return error("session is not open");
		}
		String tUserId = me().optString("id");
		String[] tParts = tPath.split("/", -1);
		String tOwner = tParts[0].contains("_") ? tParts[0].substring(tParts[0].indexOf('_') + 1) : tParts[0];
		if (!tOwner.equals("me") && !tOwner.equals(tUserId))
		{
			return error("not the signed-in user: \"" + tOwner + "\"");
		}
		try
		{
			if (tGet && tPath.equals("me"))
			{
				return ok(me());
			} else if (tGet && tPath.equals("me/friends"))
			{
				return ok(new JSONObject().put("data", graph().getJSONArray("friends")));
			} else if (tGet && tParts.length == 3 && tParts[1].equals("likes"))
			{
				JSONArray tData = new JSONArray();
				JSONObject tPage = find(graph().getJSONArray("likes"), tParts[2]);
				if (tPage != null)
				{
					tData.put(tPage);
				}
				return ok(new JSONObject().put("data", tData));
			} else if (!tGet && tParts.length == 2 && tParts[1].equals("achievements"))
			{
				sAchievements.add(request.mParameters.getString("achievement"));
				return ok(new JSONObject().put("success", true));
			} else if (tGet && tParts.length == 1 && tParts[0].contains("_"))
			{
				JSONObject tRequest = find(graph().getJSONArray("apprequests"), tParts[0].substring(0, tParts[0].indexOf('_')));
				if (tRequest != null)
				{
					return ok(tRequest);
				}
			}
		} catch (JSONException e)
		{
			return error(e.toString());
		}
		return error("unknown path: " + request.mHttpMethod + " " + tPath);
	}

	/** Sends the app request of an apprequests dialog to "to" or, without it, to every friend. */
	public static Bundle answerDialog(Session session, String action, Bundle params)
	{
		if (session == null || !session.isOpened())
		{
			throw new FacebookException("session is not open");
		}
		if (!"apprequests".equals(action))
		{
			throw new FacebookException("unknown dialog: " + action);
		}
		List<String> tTo = new ArrayList<String>();
		if (params.getString("to") != null)
		{
			tTo.addAll(Arrays.asList(params.getString("to").split(",")));
		} else
		{
			JSONArray tFriends = graph().optJSONArray("friends");
			for (int i = 0; i < tFriends.length(); i++)
			{
				tTo.add(tFriends.optJSONObject(i).optString("id"));
			}
		}
		String tId = String.valueOf(900001 + sAppRequests.size());
		Bundle tValues = new Bundle();
		tValues.putString("request", tId);
		try
		{
			sAppRequests.add(new JSONObject().put("id", tId).put("message", params.getString("message"))
					.put("data", params.getString("data")).put("to", new JSONArray(tTo)));
		} catch (JSONException e)
		{
			throw new FacebookException(e.toString());
		}
		for (int i = 0; i < tTo.size(); i++)
		{
			tValues.putString("to[" + i + "]", tTo.get(i));
		}
		return tValues;
	}

	private static JSONObject find(JSONArray objects, String id)
	{
		for (int i = 0; i < objects.length(); i++)
		{
			if (id.equals(objects.optJSONObject(i).optString("id")))
			{
				return objects.optJSONObject(i);
			}
		}
		return null;
	}

	private static Response ok(JSONObject json)
	{
		return new Response(GraphObject.Factory.create(json, GraphObject.class), null);
	}

	private static Response error(String message)
	{
		return new Response(null, new FacebookRequestError(message));
	}
}
