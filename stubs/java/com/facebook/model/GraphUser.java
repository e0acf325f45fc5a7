/*
 * Stand-in for the Facebook SDK 3's GraphUser (the SDK is not available here): a user's id and
 * names, read from its JSON.
 */
package com.facebook.model;

public interface GraphUser extends GraphObject
{
	String getId();

	String getFirstName();

	String getLastName();
}
