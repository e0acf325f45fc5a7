/*
 * Connects the Facebook SDK session to a Cocos2d-x game's native code. It keeps the logged-in
 * user's id and names in static fields and passes them, the friends list and page-like results to
 * native callbacks. sharedManager and setContext must both run before the static entry points,
 * because those reach the singleton through INSTANCE and the activity through MAIN_INSTANCE. Login
 * opens the active session, asks for any missing read permissions, fetches the user and pushes the
 * names and id to native code; logout clears them and closes the session. Graph requests start on
 * the UI thread, and their completions log, call native hooks or, for friends, move to the GL
 * thread. onActivityResult routes permission results back to the session by request code.
 */
package uk.co.galvidor.KartFighter3;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.cocos2dx.lib.Cocos2dxActivity;

public class KFFacebookManager 
{
	/**
	 * Log tag used by part of the logging; many calls log under a separate literal tag instead.
	 */
	static String TAG = "KFFacebookManager";
	
	/**
	 * Static, so once onResume has handled a deep-link request it stays true for the life of the
	 * process, and later resumes skip the request_ids lookup.
	 */
	static boolean gameLaunchedFromDeepLinking = false;
	
	/**
	 * Static copies of the current user's id and names. The constructor, setCurrentFBUser and
	 * facebookLogout write them, and rewardAchievement and doesUserLike read m_id to build Graph
	 * paths.
	 */
	static String m_id;
	static String m_firstName;
	static String m_lastName;
	/**
	 * Written by doesUserLike and read again inside its response callback when comparing against
	 * the liked page's id.
	 */
	public static String PAGE_ID;
	
	/**
	 * Two distinct request codes let onActivityResult tell the publish-permission flow (100) from
	 * the read-permission flow (201) when it forwards results to the session.
	 */
	private static final int REAUTH_ACTIVITY_CODE = 100;
	private static final int READ_PERMISSIONS_REQUEST_CODE = 201;

	/**
	 * Checked with containsAll, so the read-permission request fires if any one of the three
	 * permissions is missing.
	 */
	static final List<String> READ_PERMISSIONS = Arrays.asList("email", "user_friends","user_likes");
	private static final List<String> WRITE_PERMISSIONS = Arrays.asList("publish_actions");
	
    /**
     * Created lazily by sharedManager; static methods dereference it directly.
     */
    static KFFacebookManager INSTANCE = null;
    /**
     * Activity used to open sessions and dialogs and to post work to the UI and GL threads.
     */
    static Cocos2dxActivity MAIN_INSTANCE = null;
    
    List<GraphUser> m_users;
    /**
     * Set through setCurrentFBUser; onResume treats a non-null value as proof that a user is
     * logged in.
     */
    private GraphUser currentFBUser;
	/**
	 * Replaced as a whole by setFriends, or by an empty list on logout; null until one of those
	 * runs, which getFriend checks for.
	 */
	private List<GraphUser> friends;
	/**
	 * Non-null from build until the completion listener runs, and set and cleared together with
	 * dialogAction and dialogParams.
	 */
	private WebDialog dialog = null;
	private String dialogAction = null;
	private Bundle dialogParams = null;
	
	/**
	 * Implemented in the game's native library. setCurrentFBUser and facebookLogout call the name
	 * and id setters; the login callback and setFriends call the rest.
	 */
	public static native void nativeSetFirstName(String pFirstName);
	public static native void nativeSetLastName(String pLastName);
	public static native void nativeSetFBID(String pFBID);
	public static native void nativeOnUserLoggedIn();
	public static native void nativeSetIsLoggingIn(boolean pIsLoggingIn);
	public static native void nativeAddFriend(String tId, String tFirstName,
			String tLastName, String tPicture, boolean tInstalled);
	public static native void nativeOnGotAppUsers();
	public static native void nativeOnUserLikes();
	
	/**
	 * Package-private so instances come from sharedManager. Resetting the statics here means the
	 * first sharedManager call starts with an empty id and empty names.
	 */
	KFFacebookManager()
	{
		m_id = "";
		m_firstName = "";
		m_lastName = "";
	}
	
	/**
	 * Creates the instance on the first call and returns that same instance on every later call.
	 */
	public static KFFacebookManager sharedManager()
	{
	    INSTANCE = (INSTANCE!= null) ? INSTANCE : new KFFacebookManager();
		
		return INSTANCE;
	}
	
    /**
     * Must run before facebookLogin, the dialogs or any request that posts to a thread, since all
     * of them use MAIN_INSTANCE.
     */
    public void setContext(Cocos2dxActivity context)
    {
        MAIN_INSTANCE = context;
    }
    
	 public static void facebookLogin() 
	 {
		 Log.i("KartFighter3","KFFacebookManager::facebookLogin");
		 // Passing true lets the login UI be shown. The callback runs on each session state
		 // change, not just once.
		 Session.openActiveSession(MAIN_INSTANCE, true, new Session.StatusCallback() 
		 {
	        // callback when session changes state
			@Override
	        public void call(Session session, SessionState state, Exception exception) 
			{
	            
	        	if (session.isOpened()) 
	        	{
	        		Log.i("KartFighter3","KFFacebookManager::facebookLogin session.isOpened()");
					List<String> permissions = session.getPermissions();
					// Missing read permissions are requested with READ_PERMISSIONS_REQUEST_CODE so
					// onActivityResult can pass the result back to the session. The me request
					// below is sent without waiting for that result. They are asked for once, when
					// the session opens, not again on each token update.
					if (state == SessionState.OPENED && !permissions.containsAll(READ_PERMISSIONS) ) 
					{
						Session.NewPermissionsRequest readPermissionsRequest = new Session.NewPermissionsRequest(MAIN_INSTANCE, READ_PERMISSIONS);
						readPermissionsRequest.setRequestCode(READ_PERMISSIONS_REQUEST_CODE);
						session.requestNewReadPermissions(readPermissionsRequest);
					}

					// Sent on every opened state, including token updates, so a refreshed token
					// fetches the user again and pushes it to native code again.
					Request.newMeRequest(session, new Request.GraphUserCallback() 
					{
						@Override
						public void onCompleted(GraphUser user, Response response) 
						{
							Log.i("KartFighter3","# facebookLogin::onCompleted");
							if  (response.getError() != null)
							{
								// Each log sits in its own try; if getException returns null, the
								// second line throws and the exception is swallowed without
								// skipping the code below.
								try { Log.i("KartFighter3","# facebookLogin::onCompleted:message: " + response.getError().getErrorMessage()); } catch (Exception e) { }
								try { Log.i("KartFighter3","# facebookLogin::onCompleted:exception: " + response.getError().getException().getLocalizedMessage()); } catch (Exception e) { }
							}
							
							if (user != null)
							{
								Log.i("KartFighter3","# facebookLogin::onCompleted:user: " + user.toString());
								
								// setCurrentFBUser pushes the first name, last name and id to
								// native code before nativeOnUserLoggedIn, so they are already set
								// when native code is notified.
								INSTANCE.setCurrentFBUser(user);
								nativeOnUserLoggedIn();
							} else
							{
								Log.i("KartFighter3","# facebookLogin::error: missing user");
								
								
							}
						    // Runs whether or not a user came back, so native code leaves its
						    // logging-in state on errors as well. A login that fails or is cancelled
						    // tells native code below.
						    nativeSetIsLoggingIn(false);
							
						}
						
					}).executeAsync();

	        	} else
	        	{
	        		Log.i("KartFighter3","KFFacebookManager::facebookLogin: session not open");
	        		Log.i("KartFighter3","KFFacebookManager::facebookLogin: state: " + state.toString());
	        		if (exception != null)
	        		{
	        			Log.i("KartFighter3","KFFacebookManager::facebookLogin: exception: " + exception.getLocalizedMessage());
	        		}
	        		// Only this closed state clears the logging-in flag here; any other state that
	        		// is not open just logs.
	        		if (state == SessionState.CLOSED_LOGIN_FAILED)
	        		{
	        			nativeSetIsLoggingIn(false);
	        		}
	        	}
	        }
	    });
	 }

		/**
		 * Reads the static field, so it reflects the last setCurrentFBUser or logout call made
		 * through any instance.
		 */
		String getFacebookFirstName() 
		{
			return m_firstName;
		}

		public static void facebookLogout()
		{
			// Logout uses "0" as the id, unlike the empty string set by the constructor, and
			// passes it to native code as is.
			m_id = "0";
			Log.i("KartFighter3","KFFacebookManager::facebookLogout m_id: " + m_id);
			nativeSetFBID(m_id);
			m_firstName = "";
			Log.i("KartFighter3","KFFacebookManager::facebookLogout m_firstName: " + m_firstName);
			nativeSetFirstName(m_firstName);
			m_lastName = "";
			Log.i("KartFighter3","KFFacebookManager::facebookLogout m_lastName: " + m_lastName);
			nativeSetLastName(m_lastName);
			
			// setCurrentFBUser leaves the names and id untouched when given null, which is why
			// they are cleared by hand above.
			INSTANCE.setCurrentFBUser(null);
			// An empty list rather than null: getFriend then returns null through its size check,
			// and getFriendsAsArrayListOfStrings returns an empty list.
			INSTANCE.friends = new ArrayList<GraphUser>(0);

			Session tS = Session.getActiveSession();
			// Clears the cached token as well as closing the session, so the next facebookLogin
			// cannot reuse it.
			tS.closeAndClearTokenInformation(); 

		}

		void facebookCustomize() 
		{
			
		}

		public static void getAppUsers()
		{
			final Session session = Session.getActiveSession();
			// With no session, or a session that is not open, nothing is requested and native code
			// gets no nativeOnGotAppUsers call.
			if (session != null && session.isOpened()) 
			{
				MAIN_INSTANCE.runOnUiThread(new Runnable()
				{
					@Override
					public void run() 
					{

						// Request the user's friends; the result is handed to setFriends on the GL thread.
						Request request = Request.newMyFriendsRequest(session, new Request.GraphUserListCallback() 
						{
							@Override
							public void onCompleted(final List<GraphUser> users, Response response) 
							{
								FacebookRequestError error = response.getError();
								if (error != null) 
								{
									Log.e("KartFighter3", error.toString());
								} else if (session == Session.getActiveSession()) 
								{
									// Moves to the GL thread so the native calls in setFriends run
									// on the game's thread rather than the UI thread.
									MAIN_INSTANCE.runOnGLThread(new Runnable()
									{

										@Override
										public void run() 
										{
											INSTANCE.setFriends(users);
											
										}
									});
									
								}

								}
							
				        });

				        Bundle requestParameters = new Bundle();
				        // These fields match what setFriends reads: the id, both names,
				        // picture.data.url and installed.
				        String fields = "id,first_name,last_name,picture,installed";
				        requestParameters.putString("fields", fields);
				        request.setParameters(requestParameters);
				        request.executeAsync();
				    }

					});
				
			}
		}

		public boolean getIsLoggedIn() 
		{
	        Log.d(TAG,"KFFacebookManager::getIsLoggedIn m_firstName: " + m_firstName);
			return (m_firstName != "");
		}

		public GraphUser getCurrentFBUser() 
		{
			return currentFBUser;
		}
		
		/**
		 * Stores the user. For a non-null user, copies the first name, last name and id into the
		 * statics and into native code, in that order; null only clears currentFBUser.
		 */
		public void setCurrentFBUser(GraphUser currentFBUser) 
		{
			
			this.currentFBUser = currentFBUser;
			Log.i(TAG,"KFFacebookManager::setCurrentFBUser");
			if (currentFBUser!= null)
			{
				Log.i(TAG,"KFFacebookManager::setCurrentFBUser IS NOT NULL");
				m_firstName = currentFBUser.getFirstName();
				Log.i("KartFighter3","KFFacebookManager::setCurrentFBUser m_firstName: " + m_firstName);
				nativeSetFirstName(m_firstName);
				m_lastName = currentFBUser.getLastName();
				Log.i("KartFighter3","KFFacebookManager::setCurrentFBUser m_lastName: " + m_lastName);
				nativeSetLastName(m_lastName);
				m_id = currentFBUser.getId();
				Log.i("KartFighter3","KFFacebookManager::setCurrentFBUser m_id: " + m_id);
				nativeSetFBID(m_id);
			}
			
		}

		public List<GraphUser> getFriends()
		{
			return friends;
		}
		
		/**
		 * Replaces the stored list, feeds each friend to nativeAddFriend, then calls
		 * nativeOnGotAppUsers. That last call also runs for an empty list, so native code learns
		 * that the fetch has finished.
		 */
		public void setFriends(List<GraphUser> friends) 
		{
			this.friends = friends;

			if (friends.size() > 0) 
	        {
	        	
	            Iterator<GraphUser> friendsIterator = friends.iterator();
	            while (friendsIterator.hasNext())
	            {
	            	if (friendsIterator != null)
	            	{
	            		GraphUser tGU = friendsIterator.next();
	            		String tId = tGU.getId();
	            		String tFirstName = tGU.getFirstName();
	            		String tLastName = tGU.getLastName();
	                
	            		String tPicture = "";
	            		try 
	            		{
	            			// Reads the nested path picture → data → url. A missing key throws
	            			// JSONException, and the picture then stays "".
	            			JSONObject tProperty = (JSONObject) tGU.getProperty("picture");
	            			JSONObject tPictureData = tProperty.getJSONObject("data");
	            			tPicture = tPictureData.getString("url");
	            		} catch (JSONException e2) 
	            		{
	            			
	            		}
	            		
	            		// When the installed property is missing, the friend is reported to native
	            		// code as not installed.
	            		boolean tInstalled = false;
	                    if (tGU != null)
	                    {
		                     Object tInstalledProperty = tGU.getProperty("installed");
		                     if (tInstalledProperty != null)
		                     {
		                    	 tInstalled = (Boolean)tInstalledProperty;
		                     }
	                    }
	            		nativeAddFriend(tId, tFirstName, tLastName, tPicture, tInstalled);
	            	}
	            }	
	        } else
	        {
	        	Log.d(TAG,"KFFacebookManager::setFriends No friends.");
	        }
			nativeOnGotAppUsers();
		}

		/**
		 * Serializes each friend's raw Graph JSON to a string, keeping the list order.
		 */
		public ArrayList<String> getFriendsAsArrayListOfStrings()
		{
			ArrayList<String> tList = new ArrayList<String>();
			Iterator<GraphUser> friendsIterator = friends.iterator();
			
	        while(friendsIterator.hasNext()) 
	        {
	        	GraphUser graphUser = friendsIterator.next();
	        	String jsonString = graphUser.getInnerJSONObject().toString();
	        	tList.add(jsonString);
	        }
	      	return tList;
		}
		
		/**
		 * Returns null instead of throwing when there is no list or i is at or past the end; with
		 * 3 friends, getFriend(3) gives null.
		 */
		public GraphUser getFriend(int i)
		{
			if (friends != null)
			{
				if (friends.size() > i)
				{
					return friends.get(i);
				} else return null;
			} else
			{
				return null;
			}
		}
		/**
		 * Fetches the user again for a session that is already open. Unlike the facebookLogin
		 * completion, it never calls nativeOnUserLoggedIn or nativeSetIsLoggingIn.
		 */
		public void fetchUserInformationAndLogin()
		{
			final Session session = Session.getActiveSession();
			if ((session != null) && (session.isOpened()) )
			{
				Request meRequest = Request.newMeRequest(session, new Request.GraphUserCallback()
				{
	
					@Override
					public void onCompleted(GraphUser user, Response response)
					{
						Log.i(TAG, "KFFacebookManager::fetchUserInformationAndLogin meRequest onCompleted");
						FacebookRequestError tError = response.getError();
						if (tError != null)
						{
							Log.e("KartFighter3","KFFacebookManager::fetchUserInformationAndLogin Error fetching user information: " + tError.toString());
						} else if (session == Session.getActiveSession())
						{
							setCurrentFBUser(user);
						}
					}
					
				});
				meRequest.executeAsync();
			}
		}
		
		public static void sendNotification(long pFBID, String pChallengeString)
		{
			
			Bundle params = new Bundle();
			params.putString("message", pChallengeString);
			// The recipient is the numeric id as a decimal string; for example, 1234 becomes
			// "1234".
			params.putString("to", String.valueOf(pFBID));
			JSONObject data = null;
			String dataString = "";
			
			try 
			{
		      	
				// org.json's parser accepts the unquoted key and value here, and toString writes
				// them back as quoted JSON. If parsing fails, "data" is sent as an empty string.
				data = new  JSONObject("{type:challenge}");
				dataString = data.toString();
			} catch (JSONException e) 
			{
			}
		    params.putString("data", dataString);
			
		    INSTANCE.showDialogWithoutNotificationBar("apprequests", params);
  
		}
		

		/**
		 * Builds and shows the dialog on the UI thread, because WebDialog is an Android dialog.
		 */
		private void showDialogWithoutNotificationBar(String action, Bundle params)
		{
			final String mAction = action;
			final Bundle mParams = params;
			MAIN_INSTANCE.runOnUiThread(new Runnable() 
			{
			    public void run() 
			    {
			      // Uses whatever session is active when the Runnable runs, not the one active
			      // when this method was called.
			      dialog = 
			          (new WebDialog.Builder(MAIN_INSTANCE,Session.getActiveSession(),mAction,mParams)).setOnCompleteListener(new WebDialog.OnCompleteListener() 
			          {

			            @Override
			            public void onComplete(Bundle values, FacebookException error) 
			            {
			              // A user cancel is silent; other errors only print. Both paths then
			              // clear the dialog state.
			              if (error != null && !(error instanceof FacebookOperationCanceledException)) 
			              {
			            	System.out.println("FBManager::showDialogWithoutNotificationBar network error");
			              }
			              dialog=null;
			              dialogAction=null;
			              dialogParams=null;
			            }
			          }).build();

			      Window dialog_window = dialog.getWindow();
			      // The fullscreen flag is set on the dialog's window before show, so the status
			      // bar stays hidden while it is open.
			      dialog_window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			              WindowManager.LayoutParams.FLAG_FULLSCREEN);

			      // Stored only once the build has succeeded; the completion listener clears both
			      // values.
			      dialogAction = mAction;
			      dialogParams = mParams;
			      dialog.show();
			    }
			  });
		}

		
		   /**
		    * Meant to be called from the activity's resume. It handles an app-request deep link at
		    * most once per process, and only when a user is already set.
		    */
		   public void onResume()
		   {  
			   if ((currentFBUser != null) && !gameLaunchedFromDeepLinking) // if user is already logged in, we also need to check for other requests!
			   {
		        	Uri target = MAIN_INSTANCE.getIntent().getData();
		        	if (target != null)
		        	{
		        		String graphRequestIDsForSendingUser =target.getQueryParameter("request_ids");
		        		if (graphRequestIDsForSendingUser !=  null)
		        		{
	        		 		// One can send multiple requests at the same time so we will take the last one.
		        			String[] graphRequestIDsForSendingUsers = graphRequestIDsForSendingUser.split(",");
		        			// For example, request_ids "111,222" splits into two ids, and "222" is
		        			// the one used.
		        			String graphRequestIDForSendingUser = graphRequestIDsForSendingUsers[graphRequestIDsForSendingUsers.length - 1];
		        			gameLaunchedFromDeepLinking = true;
		        			// The Graph path joins the request id and the recipient's id with an
		        			// underscore, for example "222_" followed by currentFBUser's id. The
		        			// response is only logged; nothing goes to native code.
		        			Request getFBRequestRequest = new Request(Session.getActiveSession(), graphRequestIDForSendingUser + "_" + currentFBUser.getId(), new Bundle(),
		        					HttpMethod.GET, new Request.Callback() 
		        					{
		        						@Override
		        						public void onCompleted(Response response)
		        						{
		        							FacebookRequestError error = response.getError();
		        							if (error != null) 
		        							{
		        				                Log.e(TAG, "Deleting consumed Request failed: " + error.getErrorMessage());
		        				            } else 
		        				            {
		        				            	GraphObject requestObject = response.getGraphObject();
		        					        	
		        					        	GraphObject from = (GraphObject)requestObject.getProperty("from");
		        					        	String from_id = (String)from.getProperty("id");
		        					        	String from_name = (String)from.getProperty("name");
		        					        	Log.i(TAG, "KFFacebookManager::onResume from_name: " + from_name + " from_id: " + from_id);
		        					        	
		        					        	GraphObject dataObject = (GraphObject)requestObject.getProperty("data");
		        					        	JSONObject data = dataObject.getInnerJSONObject();
		        					        	Log.i(TAG, "KFFacebookManager::onResume data: " +data.toString());
		        				            }
		        						}
		        			});
		                // A single request sent through the batch call; its callback still fires
		                // on completion.
		                Request.executeBatchAsync(getFBRequestRequest);
		        		}
		        	}
			   }
		   }
		   
		   /**
		    * Requests publish_actions only when it is missing, with a friends audience. The result
		    * returns through onActivityResult with REAUTH_ACTIVITY_CODE; with no session, nothing
		    * happens.
		    */
		   public static void requestWritePermissions() 
		   {
		        Session tSession = Session.getActiveSession();
		        if (tSession != null) 
		        {

		            // Check for publish permissions    
		            List<String> permissions = tSession.getPermissions();
		            if (!permissions.containsAll(WRITE_PERMISSIONS))
		            {
		                Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(MAIN_INSTANCE, WRITE_PERMISSIONS)
		                    .setDefaultAudience(SessionDefaultAudience.FRIENDS)
		                    .setRequestCode(REAUTH_ACTIVITY_CODE);
		                tSession.requestNewPublishPermissions(newPermissionsRequest);
		            }
		        }
		        
		        
		    }
		   /**
		    * Forwards the result to the session only for the two request codes this class sets;
		    * any other code is ignored here.
		    */
		   public void onActivityResult(int requestCode, int resultCode, Intent data) 
		   {

		        if (requestCode == REAUTH_ACTIVITY_CODE)
		        {
		            Log.i(TAG,"Reauthorized with publish permissions.");
		            Session.getActiveSession().onActivityResult(MAIN_INSTANCE, requestCode, resultCode, data);
		           
		        } else if (requestCode == READ_PERMISSIONS_REQUEST_CODE)
		        {
		            Session.getActiveSession().onActivityResult(MAIN_INSTANCE, requestCode, resultCode, data);
		        }
		    }
		   


		   /**
		    * Posts an achievement URL to /{m_id}/achievements on the UI thread; the outcome is
		    * only logged. m_id is read when the Runnable runs, not when this method is called.
		    */
		   public static void rewardAchievement(String pUUID)
		   {
			   final String tUUID = pUUID;
			   MAIN_INSTANCE.runOnUiThread(new Runnable()
			   {

				@Override
				public void run() 
				{
					// The UUID is appended to the URL as given, without encoding.
					String achievementURL = "http://game.example/achievements/get/"+ tUUID;
					Log.d(TAG,"KFFacebookManager::rewardAchievement achievementURL: " + achievementURL);
		        	String fbid = m_id;
		        	Log.d(TAG,"KFFacebookManager::rewardAchievement fbid: " + fbid);
		        	Bundle params = new Bundle();
				        params.putString("achievement",achievementURL );
				        
				        
				        Request postAchievementRequest = new Request(Session.getActiveSession(), fbid + "/achievements", params,	HttpMethod.POST, new Request.Callback() 
				        {
				        							            public void onCompleted(Response response) 
				        							            {
				        							                FacebookRequestError error = response.getError();
				        							                if (error != null)
				        							                {
				        							                    Log.e(TAG, "Posting Achievement failed: " + error.getErrorMessage());
				        							                } else 
				        							                {
				        							                	Log.i(TAG, "Achievement posted successfully");
				        							                }
				        							            }
				        				});
				
						        Request.executeBatchAsync(postAchievementRequest);
					}
				});
		   }
		   
			/**
			 * Opens the same app-request dialog as sendNotification, but with only a message: no
			 * "to" or "data".
			 */
			public static void inviteFriends(String pMessage)
			{
				Bundle params = new Bundle();
				params.putString("message", pMessage);
				
				INSTANCE.showDialogWithoutNotificationBar("apprequests", params);
			
	  
			}
			

			/**
			 * Checks whether the user likes a page with GET /{m_id}/likes/{page}.
			 * nativeOnUserLikes fires only on a match; when the page is not liked or an error
			 * occurs, native code gets no callback.
			 */
			public static void doesUserLike(String pPageId)
			{
				Log.d(TAG,"doesUserLike");
				// The callback reads PAGE_ID when the response arrives, so it compares against the
				// page id from the most recent call.
				PAGE_ID = pPageId;
				MAIN_INSTANCE.runOnUiThread(new Runnable()
			   {

				@Override
				public void run() 
				
				{
		        	String fbid = m_id;
		        	Log.d(TAG,"doesUserLike fbid: " + fbid);
		        	Log.d(TAG,"doesUserLike PAGE_ID: " + PAGE_ID);
		        	
			        Request postLikeRequest = new Request(Session.getActiveSession(), fbid + "/likes/" + PAGE_ID, new Bundle(),	HttpMethod.GET, new Request.Callback() 
			        {
					            public void onCompleted(Response response) 
					            {
					                FacebookRequestError error = response.getError();
					                if (error != null)
					                {
					                    Log.e(TAG, "# doesUserLike: Deleting consumed Request failed: " + error.getErrorMessage());
					                } else 
					                {
					                	
					                	Log.d(TAG,"KFFacebookManager::doesUserLike response: " + response.toString());
					                	GraphObject requestObject = response.getGraphObject();
					                	
					                	try 
					                	{
					                		// Copies the response's inner JSON through a string
					                		// round trip before reading the data array.
					                		JSONObject json =  new JSONObject(requestObject.getInnerJSONObject().toString());
					                		JSONArray tArray = json.getJSONArray("data");
											// An empty data array throws JSONException here, so
											// the not-liked case ends in the catch, logged, with
											// no native call.
											JSONObject tData = tArray.getJSONObject(0);
											String id = (String)tData.get("id");
					                		
											Log.d(TAG,"KFFacebookManager::doesUserLike id: " + id);
											Log.d(TAG,"KFFacebookManager::doesUserLike KFFacebookManager.PAGE_ID: " + KFFacebookManager.PAGE_ID);
											
											// Compared with equals, so the strings must match
											// exactly, character for character.
											if (id.equals(KFFacebookManager.PAGE_ID))
											{
												Log.d(TAG,"KFFacebookManager::doesUserLike nativeOnUserLikes");
												nativeOnUserLikes();
											}
										} catch (JSONException e) 
					                	{
					                		Log.e(TAG,"KFFacebookManager::doesUserLike JSONException: " + e);
										} 
					                }
					            }
					        });
					
			        Request.executeBatchAsync(postLikeRequest);
		        
				}
			   });
		   }
}
