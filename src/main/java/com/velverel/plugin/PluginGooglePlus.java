/*
 * Signs a user in through the Plus API of Google Play services, and fetches or deletes a push
 * token for a configured sender id. Each command is answered through
 * PluginUtils.onPluginResultAsync with its request code. sendCommand keeps at most one pending
 * sign-in (curRequestCode) and one pending token command (curRequestCode2), sets curRequestType,
 * and calls doRequest when Play services is available. A sign-in that must wait for a connection
 * resumes later: onConnected, onConnectionFailed or onActivityResult re-enter doRequest while
 * curRequestCode is set. Request codes registered with PluginUtils and the mIntentInProgress flag
 * track open resolution screens and error dialogs, and the flag also decides reconnects and
 * disconnects in onLifeCycle.
 */
package com.velverel.plugin;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;

import com.velverel.plugin.helper.MoYuLog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.iid.InstanceID;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * class for using GooglePlus Sign
 */

public class PluginGooglePlus implements InterfacePlugin,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

	private static final String LOG_TAG = "GooglePlus";

	private GoogleApiClient mGoogleApiClient;
	
    /* Is there a ConnectionResult resolution in progress? */
    private boolean mIntentInProgress;
	/**
	 * Holds the last failed connection result until doRequest uses it to start a resolution. It is
	 * set to null once that resolution starts, so the next failure must supply a fresh one.
	 */
	private ConnectionResult mConnectionResult;
	private Activity mContext;
	/**
	 * Set by the first onConnected or onConnectionFailed. Until then, doRequest builds and
	 * connects a new client instead of using mGoogleApiClient.
	 */
	private boolean mInited; 
	private boolean bDebug = false;
	/**
	 * Request codes of the pending sign-in command and the pending token command; -1 means none. A
	 * second command of the same kind is answered with 2 while one is pending.
	 */
	private int curRequestCode, curRequestCode2;
	/**
	 * 1 is current person, 2 logout, 3 sign out with revoke, 4 fetch token, 5 delete token, and 6
	 * any other token command.
	 */
	private int curRequestType;
	/**
	 * Request codes registered with PluginUtils for the Play services error dialog and the sign-in
	 * resolution screen. onActivityResult matches them and resets each one to -1.
	 */
	private int recoverRequest;
	private int signRequest;
	/**
	 * Last token fetched by requestToken; set back to null after deleteToken succeeds.
	 */
	private String mGooglePushToken;
	private String mGoogleSenderId;
	/**
	 * Status returned by isGooglePlayServicesAvailable. It is refreshed on Resume and after the
	 * error dialog returns; any value but ConnectionResult.SUCCESS keeps sendCommand from calling
	 * doRequest.
	 */
	private int googleAvailable;
	
	
	private static final String TAG_GOOGLE_PLUS = "PluginGooglePlus";

	/**
	 * constructor
	 */
	public PluginGooglePlus(){
		MoYuLog.i("start");
		mGoogleApiClient = null;
        mIntentInProgress = false;
        mContext = PluginUtils.getInstance().getMainActivity();
        mInited = false;
        curRequestCode = -1;
        curRequestCode2 = -1;
        curRequestType = 0;
        
        recoverRequest = -1;
        signRequest = -1;
        
        mGooglePushToken = null;
        mGoogleSenderId = null;
        
        googleAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
        MoYuLog.i("end");
	}

	@Override
	public int getPluginFunc() {
		return 24;
	}

	@Override
	public String getPluginInfo() {
		return "Brief:Android Google+ Plugin; " +
				"PluginVersion:0.1; " +
				"Google Play Service SDK Version:7.5+; " +
				"Platform:Android; " +
				"Programmer:jdoe";
	}


	@Override
	public void changeConfigs(JSONObject configs) {
		try {
			if (configs.has("SenderId")) {
				MoYuLog.i( "changeConfigs" );
				mGoogleSenderId = configs.getString("SenderId");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Stores the debug mode flag.
	 * @param debugMode : true or false
	 */
	public void setDebugMode(boolean debugMode){
		bDebug = debugMode;
	}
	
	/**
	 * Token types 4 to 6 need no connection. Sign-in types first need a connected client: the
	 * first call builds one with the Plus API and login scope, connects, and returns at once, and
	 * the connection callbacks re-enter here. While the client is still connecting nothing
	 * happens, so the pending request waits for those callbacks.
	 */
	private void doRequest() {
		if (curRequestType == 4) {
	    	requestToken();
	    } else if (curRequestType == 5) {
	    	deleteToken();
	    } else if (curRequestType == 6) {
	    	// Type 6 is answered at once with result 1 and body {"code":2}, without touching Play
	    	// services.
	    	PluginUtils.onPluginResultAsync(curRequestCode2, 1, "{\"code\":2}" );
            curRequestCode2 = -1;
	    } else {
	    if (!mInited) {
			mGoogleApiClient = new GoogleApiClient.Builder(mContext)
	    									.addConnectionCallbacks(this)
	    									.addOnConnectionFailedListener(this)
	    									.addApi(Plus.API)
	    									.addScope(Plus.SCOPE_PLUS_LOGIN)
	    									.build();
	    	mGoogleApiClient.connect();
	    } else if (!mGoogleApiClient.isConnecting()) {
        	// When the client is not connected, a stored failure with a resolution starts that
        	// resolution's screen, whose outcome arrives in onActivityResult. A failure without a
        	// resolution fails the request, and with no stored failure the client connects again.
        	if (!mGoogleApiClient.isConnected()) {
	            if (mConnectionResult != null) {
	                if (mConnectionResult.hasResolution() && !mIntentInProgress) {	
	                    try {
	                        mIntentInProgress = true;
	                        // Registered with PluginUtils so onActivityResult can match this
	                        // screen's result against signRequest.
	                        signRequest = PluginUtils.getInstance().registerRequestCode(this, 20);
	                        mConnectionResult.startResolutionForResult(mContext, signRequest);
	                        // Cleared so a later failure must deliver a new result before another
	                        // resolution is tried.
	                        mConnectionResult = null;
	                    } catch (IntentSender.SendIntentException e) {
	                        // The intent was canceled before it was sent.  Return to the default
	                        // state and attempt to connect to get an updated ConnectionResult.
	                        mIntentInProgress = false;
	                        mGoogleApiClient.connect();
	                        MoYuLog.i( "Error sending the resolution Intent, connect() again." );
	                    }
	                } else {
	                	// There is no resolution, or one is already showing, so the pending
	                	// request fails with code 1.
	                	onNormalFail();
	                }
	            } else {
	            	mGoogleApiClient.connect();
	            }
	        } else if (curRequestType == 1) {
	        	// Type 1 replies with only the person's id, as {"id":"..."}. A null person is
	        	// reported as result 4 with code 2.
	        	Person person = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
	        	if (person != null) {
	        		MoYuLog.i( String.format("Current Person Got! Name:%s, Desc:%s; Id:%s; Url:%s", 
	        				person.getName(), person.getAboutMe(), person.getId(), person.getUrl()) );
	        		PluginUtils.onPluginResultAsync(curRequestCode, 0, 
	        				String.format("{\"id\":\"%s\"}", person.getId()));
	        	} else {
	        		MoYuLog.i( "Cannot get Current Person!" );
	        		PluginUtils.onPluginResultAsync(curRequestCode, 4, "{\"code\":2}");
	        	}
	        	curRequestCode = -1;
	        } else if (curRequestType == 2) {
	        	if (mGoogleApiClient.isConnected()) {
	        		// Logout reports success right away, then reconnects the client after clearing
	        		// its default account.
	        		Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
	        		PluginUtils.onPluginResultAsync(curRequestCode, 0, null);
	        		curRequestCode = -1;
	        		mGoogleApiClient.reconnect();
	        	}
	        } else if (curRequestType == 3) {
	        	if (mGoogleApiClient.isConnected()) {
	        		Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
			    	// Sign-out waits for the revoke callback, which gives 0 on success and 4
			    	// otherwise. curRequestCode stays set until then, so a new sign-in command
			    	// sent meanwhile is answered as busy.
			    	Plus.AccountApi.revokeAccessAndDisconnect(mGoogleApiClient)
			    	        .setResultCallback(new ResultCallback<Status>() {
			    	        	@Override
			                    public void onResult(Status status) {
			                		if (status.isSuccess()) {
			                    		PluginUtils.onPluginResultAsync(curRequestCode, 0, null);
			                		} else {
			                			PluginUtils.onPluginResultAsync(curRequestCode, 4, null);
			                		}
			                    	mGoogleApiClient.reconnect();
			                        curRequestCode = -1;
			                    }
			                });
	        	}
	        }
	    }
	   }
	}
	
	/**
	 * Answers one pending command with result 4 and {"code":1}. Example: with sign-in 7 pending
	 * and token command 9 running as type 6, request 9 fails and 7 stays pending.
	 */
	private void onNormalFail() {
		// Types 4 to 6 belong to the token request of the current command.
		if (curRequestCode >= 0 && curRequestType < 4) {
	    	PluginUtils.onPluginResultAsync(curRequestCode, 4, "{\"code\":1}");
            curRequestCode = -1;
		} else if (curRequestCode2 >= 0) {
	    	PluginUtils.onPluginResultAsync(curRequestCode2, 4, "{\"code\":1}");
	    	curRequestCode2 = -1;
	    }
	}
	
	@Override
	public void sendCommand(int requestCode, int funcCode, JSONObject params) {
		boolean isClick = false;
		// A token command uses curRequestType for this call only, so a pending sign-in keeps its type.
		int signType = curRequestType;
		if (funcCode == 4) {
			MoYuLog.i( "sendCommand" );
			if (curRequestCode >= 0) {
				// Busy: the new request gets result 2, and the pending one keeps running.
				PluginUtils.onPluginResultAsync(requestCode, 2, null);
				return;
			}
			curRequestCode = requestCode;
			curRequestType = 1;
			if (params != null) {
				try {
					if (params.has("click")) {
						isClick = params.getBoolean("click");
					}
		            if (params.has("logout") && params.getBoolean("logout")) {
		            	curRequestType = 2;
		            } else if (params.has("signout") && params.getBoolean("signout")) {
		            	curRequestType = 3;
		            }
				} catch (JSONException e) {
					MoYuLog.e( "JSON Error", e );
				}
	        }
		} else if (funcCode == 3) {
			if (curRequestCode2 >= 0) {
				PluginUtils.onPluginResultAsync(requestCode, 2, null);
				return;
			}
			curRequestCode2 = requestCode;
			curRequestType = 6;
			if (params != null) {
				try {
		            if (params.has("init") && params.getBoolean("init")) {
		            	curRequestType = 4;
		            } else if (params.has("delete") && params.getBoolean("delete")) {
		            	curRequestType = 5;
		            }
				} catch (JSONException e) {
					MoYuLog.e( "JSON Error", e );
				}
	        }
		}
		// googleAvailable is the value cached at construction, on the last Resume or after
		// recovery; it is not checked again here.
		if (googleAvailable != ConnectionResult.SUCCESS) {
			MoYuLog.i( "googleAvailable != ConnectionResult.SUCCESS" );
			if (isClick) {
				// The error dialog is created and shown on the UI thread.
				mContext.runOnUiThread(new Runnable() {
	        		@Override
	        		public void run() {
	        			if (GooglePlayServicesUtil.isUserRecoverableError(googleAvailable)) {
	        				recoverRequest = PluginUtils.getInstance().registerRequestCode(PluginGooglePlus.this, 10);
	    	        		Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(googleAvailable, mContext, recoverRequest);
	    	        		// Backing out of the dialog brings no activity result, so it is answered as a cancel here.
	    	        		errorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	    	        			@Override
	    	        			public void onCancel(DialogInterface dialog) {
	    	        				onActivityResult(recoverRequest, Activity.RESULT_CANCELED, null);
	    	        			}
	    	        		});
	    	        		errorDialog.show();
	    	        		// Marks a resolution as in progress, so onConnectionFailed does not
	    	        		// store results and Stop keeps the client while the dialog is up.
	    	        		mIntentInProgress = true;
	        			} else {
	        				onNormalFail();
	        			}
	        		}
	        	});
			} else {
				onNormalFail();
			}
		} else {
			MoYuLog.i( "doRequest" );
			doRequest();
		}
		if (funcCode == 3) {
			curRequestType = signType;
		}
	}

	/**
	 * Fetches the token on an AsyncTask background thread, because InstanceID.getToken blocks. The
	 * reply is sent from that thread: result 0 with the raw token, or 4 on any exception. With no
	 * SenderId configured, it fails at once.
	 */
	private void requestToken() {
		if (mGoogleSenderId != null) {
			AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {	
				protected String doInBackground(String... params) {
					try {
						InstanceID instanceID = InstanceID
									.getInstance(mContext);
						mGooglePushToken = instanceID.getToken(mGoogleSenderId, 
							    "GCM", null);
						if (curRequestCode2 >= 0) {
				        	PluginUtils.onPluginResultAsync(curRequestCode2, 0, mGooglePushToken);
				        	curRequestCode2 = -1;
				        }
					} catch (Exception e) {
						e.printStackTrace();
						if (curRequestCode2 >= 0) {
				        	PluginUtils.onPluginResultAsync(curRequestCode2, 4, null);
				        	curRequestCode2 = -1;
				        }
					}
					return mGooglePushToken;
				}
			};
			task.execute();
		} else {
			PluginUtils.onPluginResultAsync(curRequestCode2, 4, null);
			curRequestCode2 = -1;
		}
	}
	
	/**
	 * Follows the same pattern as requestToken but deletes the token. The success reply still
	 * carries the old mGooglePushToken, because the field is cleared only after replying; the
	 * field stays set if deletion throws.
	 */
	private void deleteToken() {
		if (mGoogleSenderId != null) {
			AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {	
				protected String doInBackground(String... params) {
					try {
						InstanceID instanceID = InstanceID
									.getInstance(mContext);
						instanceID.deleteToken(mGoogleSenderId, 
							    "GCM");
						if (curRequestCode2 >= 0) {
				        	PluginUtils.onPluginResultAsync(curRequestCode2, 0, mGooglePushToken);
				        	curRequestCode2 = -1;
				        }
						mGooglePushToken = null;
					} catch (Exception e) {
						e.printStackTrace();
						if (curRequestCode2 >= 0) {
				        	PluginUtils.onPluginResultAsync(curRequestCode2, 4, null);
				        	curRequestCode2 = -1;
				        }
					}
					return null;
				}
			};
			task.execute();
		} else {
			PluginUtils.onPluginResultAsync(curRequestCode2, 4, null);
			curRequestCode2 = -1;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == signRequest ||
			requestCode == recoverRequest) {
			mIntentInProgress = false;
			if (requestCode == signRequest) {
				signRequest = -1;
			} else {
				recoverRequest = -1;
				googleAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
			}
			if (curRequestCode >= 0) {
				if (resultCode == Activity.RESULT_OK) {
		        	doRequest();
				} else {
					if (resultCode == Activity.RESULT_CANCELED) {
		            	MoYuLog.i( "Cancel during resolving recoverable error." );
		            	PluginUtils.onPluginResultAsync(curRequestCode, 2, null);
					} else {
						MoYuLog.i( "Error during resolving recoverable error." );
			            PluginUtils.onPluginResultAsync(curRequestCode, 4, null);
					}
					curRequestCode = -1;
				}
	        }
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		mInited = true;
        if (!mIntentInProgress) {
            // Store the ConnectionResult so that we can use it later when the user clicks
            // 'sign-in'.
            mConnectionResult = result;
            if (curRequestCode >= 0) {
            	doRequest();
            }
        }

	}

	@Override
	public void onConnected(Bundle connectionHint) {
		mInited = true;
		if (curRequestCode >= 0) {
        	doRequest();
        }
	}

	@Override
	public void onConnectionSuspended(int cause) {
		mGoogleApiClient.connect();
	}

	@Override
	public void onLifeCycle(ActivityLifeCycle lifeCycle, Bundle otherParams) {
		// Start reconnects only when a resolution or error dialog is in progress, and Stop keeps
		// the connection while one is showing. Resume reads availability again, so a Play services
		// install or update made meanwhile is seen by the next command.
		switch(lifeCycle) {
		case Start:
			if (mInited && mIntentInProgress) {
				mGoogleApiClient.connect();
			}
			break;
		case Stop:
			if (mInited && mGoogleApiClient.isConnected() && !mIntentInProgress) {
				mGoogleApiClient.disconnect();
			}
			break;
		case Resume:
			googleAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
			break;
		default:
			break;
		}
	}
}
