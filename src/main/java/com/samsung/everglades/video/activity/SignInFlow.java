/*
 * Drives an account sign-in as a chain of asynchronous steps on the main thread. onCreate checks
 * network and store settings, decides whether sign-in is needed, and then either sends request 401
 * with a stored token or starts a sign-in activity whose result arrives in onActivityResult. Each
 * later step sends a numbered request through ContentProviderClient and keeps the returned id;
 * resultReceiver matches each reply against those ids and sends the next request. DRM domain joins
 * and leaves report back through broadcasts, and domainState records which step the next
 * EVENT_PROCESSED belongs to. Dialog choices come back through the Handler fields, and most
 * failures end in failSignIn with result 2.
 */
package com.samsung.everglades.video.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.samsung.everglades.video.BaseActivity2;
import com.samsung.everglades.video.R;
import com.samsung.everglades.video.common.CommonStructure;
import com.samsung.everglades.video.common.CommonUtils;
import com.samsung.everglades.video.common.MaskedLogger;
import com.samsung.everglades.video.common.db.AccountStore;
import com.samsung.everglades.video.common.drm.AppStateHelper;
import com.samsung.everglades.video.dialog.DialogHelper;
import com.samsung.everglades.video.service.contentprovider.ContentProviderClient;
import com.samsung.everglades.video.service.contentprovider.ContentProviderHelper;
import com.samsung.everglades.video.service.contentprovider.RequestMessage;
import com.samsung.everglades.video.service.contentprovider.ResponseDispatcher;
import com.samsung.everglades.video.service.contentprovider.ResponseParser;
import com.sec.everglades.launch.LaunchHelper;

public class SignInFlow extends BaseActivity2 {

	/**
	 * Chosen once in onCreate. CASE_NEED_STORE_SIGN_IN makes onCreate send request 401 or launch
	 * the sign-in activity, and onActivityResult sends 401 for a returned token only while this
	 * case holds; CASE_NOT_NEED_SIGN_IN finishes with result 1 straight away.
	 */
	private enum SignInCase{
		CASE_NOT_NEED_SIGN_IN,
		CASE_NEED_STORE_SIGN_IN
	}
	
	private SignInCase signInCase=SignInCase.CASE_NOT_NEED_SIGN_IN;
	
	/**
	 * Records which DRM domain step is waiting for its outcome broadcast. Each value is set just
	 * before the matching AppStateHelper join or leave call, and the EVENT_PROCESSED branch of
	 * resultReceiver reads it to pick the next step. With NONE that broadcast is ignored;
	 * EVENT_NOT_PROCESSED reads it to choose between result 4 and result 2.
	 */
	private enum DomainState{
		DOMAIN_STATE_NONE,
		DOMAIN_STATE_JOIN,
		DOMAIN_STATE_JOIN_CHECK,
		DOMAIN_STATE_REJOIN,
		DOMAIN_STATE_LEAVE,
		DOMAIN_STATE_LEAVE_FOR_DASH
	}
	
	private DomainState domainState = DomainState.DOMAIN_STATE_NONE;
	
	/**
	 * Ids returned by contentClient.sendRequest, one per kind of outstanding request;
	 * resultReceiver checks every reply against them in a fixed order. Request code 411 is sent
	 * under three of them (domainJoinRequestId, domainJoinCheckRequestId, rejoinRequestId), so the
	 * field that holds the id, not the code, decides how the reply is handled. A
	 * ClassCastException while parsing a reply resends that request and overwrites its id.
	 */
	private long signInRequestId;
	private long domainJoinRequestId;
	private long domainJoinCheckRequestId;
	private long rejoinRequestId;
	private long removeDeviceRequestId;
	private long deviceListRequestId;
	private long registerRequestId;
	
	private ContentProviderClient contentClient;

	/**
	 * Parsed replies kept across steps. signInResponse carries domainJoinType and the sign-in
	 * notice counters, registerResponse the register notice counter and popup flag, and
	 * domainResponse the device list whose first entry supplies region, email, token and userId to
	 * the later leave and removal steps. checkSignInComplete treats a null response as having
	 * nothing pending.
	 */
	private CommonStructure.PageInfo signInResponse;
	private CommonStructure.Category registerResponse;
	private CommonStructure.ProductGroup domainResponse = null;
	/**
	 * userToken is sent with request 401. It comes from ContentProviderHelper in onCreate or from
	 * the sign-in activity's result, and it is reused when a ClassCastException forces 401 to be
	 * resent.
	 */
	private String userToken = null;
	private String userId = null;
	/**
	 * showDeletedToast is passed to CommonUtils.resetDrmState after a device removal. autoSignIn
	 * selects a translucent theme, skips the loading dialog, keeps the stored token in onCreate,
	 * and makes back broadcast a force-close action.
	 */
	private boolean showDeletedToast = true;
	private boolean autoSignIn = false;

	/**
	 * Non-cancelable dialog shown while a device removal runs. It is created in
	 * authorizationHandler and closed through dismissProgress, apart from loadingDialog.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Used only by the device-list branch of resultReceiver, which builds a new notificationView
	 * and notification for each new episode before posting it.
	 */
	private NotificationManager notificationManager;
	private Notification notification;
	private RemoteViews notificationView;

	/**
	 * Each handler here uses the no-argument constructor during activity construction, so it is
	 * bound to the main looper and its messages run on the UI thread. This one only finishes: no
	 * result is set, so the last setResult value stands, and unlike failSignIn it leaves the auth
	 * code alone.
	 */
	public final Handler failHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			CommonUtils.logDebug("EGVideoSignIn", "mSignIn failed !!!");

			finish();
		}
	};

	/**
	 * Routes messages by arg1. Values 0, 1 and 2 forward msg.what to resultHandler, 9 forwards it
	 * to webHandler, and any other arg1 is dropped. Only msg.what travels on, not arg1 or any
	 * payload. resultReceiver hands this handler to ResponseDispatcher.dispatchError for replies
	 * whose response_msg flag is false.
	 */
	public Handler dispatchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 0:
			case 1:
			case 2:
				resultHandler.sendEmptyMessage(msg.what);
				break;
			case 9:
				webHandler.sendEmptyMessage(msg.what);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Sets result 2 for any message. Only what == 1 also ends the flow through failSignIn; other
	 * values leave the activity open. It is also the callback of the error dialog shown for domain
	 * result 4009.
	 */
	public final Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			setResult(2);	
			switch (msg.what) {
			case 1:
				failSignIn();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Used after a null parsed reply. sendEmptyMessage queues failSignIn for a later turn of the
	 * main loop, so it runs after onReceive has returned rather than inside it.
	 */
	public final Handler finishHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {			
			failSignIn();
		}
	};

	/**
	 * For what == 1 opens a fixed web address in a browser through ACTION_VIEW; other values are
	 * ignored.
	 */
	public final Handler webHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com"));
				startActivity(i);
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Callback of the device-management dialog. Every message closes the loading dialog, sets
	 * result 2 and clears the auth code. what 0 then finishes, what 1 starts the screen for the
	 * device-management action and finishes, and any other value leaves the activity open with the
	 * loading dialog gone.
	 */
	public final Handler deviceManagementHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideLoading(true);
			
			setResult(2);
			ContentProviderHelper.getInstance(SignInFlow.this).setAuthCode(null); 
			switch (msg.what) {
			case 0:
				finish();
				break;

			case 1:
				// go to device management
				Intent i = new Intent();
				i.setAction("com.sec.everglades.main.devicemanagement.request");
				startActivity(i);
				finish();
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Callback of the remove-device dialog. what 0 shows the authorisation-failure dialog, whose
	 * callback authFailedHandler ends with result 4. what 1 starts removal of the device held as
	 * domainResponse.devices.get(0): with hardening it runs DRM domain steps first, otherwise it
	 * sends request 412 right away.
	 */
	public final Handler authorizationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:	
					DialogHelper.showErrorDialog(SignInFlow.this, 
							getText(R.string.authorisation_failed),
			                getText(R.string.device_authorisation_failed),
			                authFailedHandler);
					break;

				case 1:
				    // The key listener returns true for every key, so back cannot close this
				    // progress dialog; it stays up until dismissProgress runs on one of the
				    // removal outcomes.
				    progressDialog = ProgressDialog.show(SignInFlow.this, "", getText(R.string.deleting), true, false);					    
				    progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							return true;
						}
				    });
					
					if (CommonUtils.isHardeningSupported(SignInFlow.this)) {
						// When the domain is not joined here, the chain rejoins first. Request 411
						// goes out under rejoinRequestId, its reply calls joinDomain with state
						// REJOIN, and the following EVENT_PROCESSED broadcast moves on to
						// leaveDomain and then to request 412.
						if (!AppStateHelper.isDomainJoined(domainResponse.devices.get(0).email, domainResponse.devices.get(0).token)) {
							CommonUtils.logDebug("EGVideoSignIn", "mRequestIdDeviceRejoinDomainsHardening Start !!!");
							
							Bundle args = new Bundle();
							args.putString("domain_method", "01");
							args.putString("domain_userid", domainResponse.devices.get(0).userId);
							
							rejoinRequestId = contentClient.sendRequest(411, args);
						} else {
							CommonUtils.logDebug("EGVideoDRM", "[DRM] Leave Domain L2");
							// State is set before leaveDomain so a following EVENT_PROCESSED
							// broadcast is handled by the LEAVE branch. A non-zero return closes
							// the progress dialog and ends through the authorisation-failure
							// dialog with result 4.
							domainState = DomainState.DOMAIN_STATE_LEAVE;
							int leaveDomainResult = AppStateHelper.leaveDomain(domainResponse.devices.get(0).region, domainResponse.devices.get(0).email, domainResponse.devices.get(0).token);
							CommonUtils.logDebug("EGVideoDRM", "leaveDomainResult == " + leaveDomainResult);
							if (leaveDomainResult != 0) {
								dismissProgress();
								DialogHelper.showErrorDialog(SignInFlow.this, 
										getText(R.string.authorisation_failed),
						                getText(R.string.device_authorisation_failed),
						                authFailedHandler);
							}
						}	
					} else {
						// Without hardening the DRM domain steps are skipped. Request 412 is sent
						// at once with a null device uid and the old user id taken from the first
						// device.
						Bundle args = new Bundle();
						args.putString("delete_device_uid", null);
						args.putString("old_user_id", domainResponse.devices.get(0).userId);
						
						removeDeviceRequestId = contentClient.sendRequest(412, args);
					}
					break;
					
				default:
					break;
			}
		}
	};
	
	/**
	 * Exit after an authorisation failure. It shows the sign-in failure toast, sets result 4
	 * instead of the 2 that failSignIn sets, clears the auth code and finishes.
	 */
	public final Handler authFailedHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			CommonUtils.logDebug("EGVideoSignIn", "mHandlerFailedAuthorization");
			Toast.makeText(SignInFlow.this, getText(R.string.toast_sign_in_fail),
					Toast.LENGTH_LONG).show();
			setResult(4);
			ContentProviderHelper.getInstance(SignInFlow.this).setAuthCode(null);
			finish();
		}
	};
	
	/**
	 * Callback of the blocked-account dialog. It repeats the continuation that resultReceiver runs
	 * directly for an account that is not blocked: it saves hd_available_device and the server
	 * info, then picks the next request from domainJoinType and hardening support. A change to one
	 * copy has to be made in the other as well.
	 */
	public final Handler signInContinueHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			CommonUtils.logDebug("EGVideoSignIn", "mRequestSignIn end !!! ");
			
			CommonUtils.setPreference(SignInFlow.this, "hd_available_device", signInResponse.hdAvailableDevice);
			CommonUtils.saveSignInInfo(SignInFlow.this, signInResponse.serverInfo);
			
			// domainJoinType 1 sends 411 under domainJoinRequestId, whose reply may join the
			// domain and then send 409. Otherwise hardened devices send 411 under
			// domainJoinCheckRequestId, and other devices record the account and request the
			// device list (402) at once.
			if (signInResponse.domainJoinType == 1) {
				CommonUtils.logDebug("EGVideoSignIn", "mRequestIdDeviceDomainsHardening Start !!!");
				
				Bundle args = new Bundle();
				args.putString("domain_method", "01");
				args.putString("domain_userid", signInResponse.userId);
				
				domainJoinRequestId = contentClient.sendRequest(411, args);
			} else {				
				if (CommonUtils.isHardeningSupported(SignInFlow.this)) {
					CommonUtils.logDebug("EGVideoSignIn", "mRequestIdDeviceJoinDomainsHardeningCheck Start !!!");
					
					Bundle args = new Bundle();
					args.putString("domain_method", "01");
					args.putString("domain_userid", signInResponse.userId);
					
					domainJoinCheckRequestId = contentClient.sendRequest(411, args);
				} else {
					ContentProviderHelper.getInstance(SignInFlow.this).setSignInAccount(CommonUtils.getAccountId(SignInFlow.this));
					deviceListRequestId = contentClient.sendRequest(402, null);
				}
			}
		}
	};
	
	/**
	 * Each notice handler counts down one dismissed notice dialog and then rechecks completion.
	 * With N service notices shown, the N-th callback brings pendingServiceNotices to zero, and
	 * checkSignInComplete can finish once the other counters are zero too.
	 */
	public final Handler serviceNoticeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			--signInResponse.pendingServiceNotices;
			checkSignInComplete();
		}
	};
	
	public final Handler noticeDialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			--signInResponse.pendingPopupNotices;
			checkSignInComplete();
		}
	};
	
	/**
	 * Counts down the register reply's service notices. This counter lives on registerResponse,
	 * apart from the sign-in reply's counters.
	 */
	public final Handler registerNoticeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			--registerResponse.pendingServiceNotices;
			checkSignInComplete();
		}
	};

	/**
	 * Marks the register popup as confirmed; until this runs, checkSignInComplete keeps the flow
	 * open.
	 */
	public final Handler registerFinishHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			registerResponse.popupConfirmed = true;
			checkSignInComplete();
		}
	};
	
	/**
	 * Dialog created by showLoading. isLoading reports whether this reference is non-null, and
	 * hideLoading(true) resets it to null so showLoading can create a fresh one.
	 */
	ProgressDialog loadingDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		contentClient = ContentProviderClient.getInstance(this);

		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		domainState = DomainState.DOMAIN_STATE_NONE;
		
		signInCase = SignInCase.CASE_NOT_NEED_SIGN_IN;

		// Result 2 is set before any check, so every exit that does not set its own result later
		// reports 2.
		setResult(2);
		
		showDeletedToast = true;
		Intent intent = getIntent();
		autoSignIn = false;
		if (intent != null) {
			Bundle b = intent.getExtras();
			if (b != null) {
				// The extra is inverted: sign_in_fail_without_deleted_toast true turns the deleted
				// toast off. Both extras default to false when absent, which gives
				// showDeletedToast true and autoSignIn false.
				showDeletedToast = !b.getBoolean("sign_in_fail_without_deleted_toast", false);
				autoSignIn = b.getBoolean("is_auto_sign_in", false);
				
				if (autoSignIn) {
					this.setTheme(R.style.Theme_EvergladesVideoDefault_Translucent_NoDim_NoActionbar_Fullscreen);
				}
			}
		}
		
		// The receiver is registered before any early exit below. onDestroy calls
		// unregisterReceiver unconditionally, and Android throws IllegalArgumentException when
		// unregistering a receiver that was never registered.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.samsung.everglades.video.drm.EVENT_PROCESSED");
		filter.addAction("com.samsung.everglades.video.drm.EVENT_NOT_PROCESSED");
		registerReceiver(resultReceiver, filter);
		// The DRM agent's events come from outside the app, the store's responses from the app alone.
		CommonUtils.registerOwnReceiver(this, resultReceiver, new IntentFilter("com.samsung.everglades.video.contentProvider.RESPONSE"));
		
		// Compares the account id stored by the last sign-in with the one from
		// CommonUtils.getAccountId; both are logged only in masked form.
		String authenticatedId = ContentProviderHelper.getInstance(this).getPrevSignInAccount();
		userId = CommonUtils.getAccountId(this);
		MaskedLogger ml = new MaskedLogger();
		CommonUtils.logDebug("EGVideoSignIn", "prevSigninS******A****** == " + ml.mask("DEMAIL:" + authenticatedId));
		CommonUtils.logDebug("EGVideoSignIn", "mC******A******F***A******M****** == " +  ml.mask("DEMAIL:" + userId));
		//add check for network condition
		if(!CommonUtils.isNetworkAvailable(SignInFlow.this)){
			CommonUtils.logDebug("EGVideoSignIn", " SIGN_IN_FLOW No Network");
			setResult(2);
			DialogHelper.showToast(this,getText(R.string.network_disconnected),Toast.LENGTH_LONG);			
			finish();
			return;
		} else if((ContentProviderHelper.getInstance(SignInFlow.this).getShopId() == null)
				|| (ContentProviderHelper.getInstance(SignInFlow.this).getServerUrl() == null)){
			CommonUtils.logDebug("EGVideoSignIn", " SIGN_IN_FLOW No Egshopid or No EgServerUrl");
			DialogHelper.showToast(this,getText(R.string.not_enough_main_info),Toast.LENGTH_LONG);			
			setResult(2);						
			finish();
			return;
		} else if ((ContentProviderHelper.getInstance(SignInFlow.this).getShopId() == null)
				|| (ContentProviderHelper.getInstance(SignInFlow.this).getChannelId() == null)) {
			CommonUtils.logDebug("EGVideoSignIn", " SIGN_IN_FLOW No shopid or No Channelid");
			setResult(2);	
			DialogHelper.showToast(this, getText(R.string.connecting_to_server), Toast.LENGTH_LONG);
			finish();
			return;
		} else if ((userId != null) && (authenticatedId != null) && (ContentProviderHelper.getInstance(SignInFlow.this).getSignInInfo() != null)) {
			if(!userId.equals(authenticatedId)){
				CommonUtils.logDebug("EGVideoSignIn", " 2.CASE_VERIFY_AND_AUTH_CODE_MODE");
				if (!autoSignIn) {
					ContentProviderHelper.getInstance(SignInFlow.this).setUserToken(null);
				}
				userToken = null;					
				ContentProviderHelper.getInstance(SignInFlow.this).setSignInAccount(null);
				signInCase = SignInCase.CASE_NEED_STORE_SIGN_IN;
			} else {
				// Matching account: request 513 is sent only while the DB is not updated, and the
				// activity finishes with result 1.
				if(!ContentProviderHelper.getInstance(SignInFlow.this).isDbUpdated()){
					contentClient.sendRequest(513, null);
				}
				CommonUtils.logDebug("EGVideoSignIn", "NO_CASE");
				setResult(1);
				finish();
			}
		} else {
			// Reached when either id or the stored sign-in info is missing. The stored token is
			// cleared only for a manual sign-in with no current account id, so an existing token
			// can still be reused below.
			CommonUtils.logDebug("EGVideoSignIn", " 1.CASE_VERIFY_AND_AUTH_CODE_MODE");
			if ((!autoSignIn) && (userId == null)) {
				ContentProviderHelper.getInstance(SignInFlow.this).setUserToken(null);
			}
			userToken = null;					
			ContentProviderHelper.getInstance(SignInFlow.this).setSignInAccount(null);
			signInCase = SignInCase.CASE_NEED_STORE_SIGN_IN;
		}
		
		CommonUtils.logDebug("EGVideoSignIn", "SignInFlow onCreate mSingInCase = " + signInCase);

		// Auto sign-in runs without the loading dialog, in keeping with its translucent theme.
		if (!autoSignIn) {
			showLoading(false, false);
		}
		
		if (signInCase == SignInCase.CASE_NEED_STORE_SIGN_IN) {
			// A stored non-empty token skips the sign-in activity and goes straight to request
			// 401. Otherwise the sign-in activity is started for result with request code 9, which
			// onActivityResult handles; if starting it throws, the exception is only logged.
			userToken = ContentProviderHelper.getInstance(SignInFlow.this).getUserToken();
			if (userToken != null && userToken.length() > 0) {
				Bundle args = new Bundle();
				args.putString("user_token", userToken);
				signInRequestId = contentClient.sendRequest(401, args);
			} else {
				try {
					Intent i = new Intent();
					i.setAction("com.sec.everglades.main.signin.request");
					i.putExtra("from_where", 1118);
					startActivityForResult(i, 9);
				} catch (Exception e) {
					CommonUtils.logError("EGVideoAPP", e.getMessage());
				}
			}
		} else {
			// Same exit as for a matching account: request 513 if the DB is not updated, result 1,
			// finish.
			if(!ContentProviderHelper.getInstance(SignInFlow.this).isDbUpdated()){
				contentClient.sendRequest(513, null);
			}
			
			setResult(1);
			finish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
		
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Any error reported through this callback ends the activity with the last result set, without
	 * clearing the auth code.
	 */
	@Override
	public void onError(int what, String msg) {
		finish();
	}

	@Override
	public void onStateChanged(int code) {
	}

	@Override
	public void onProgress(int progress) {
	}

	@Override
	public void onLoadComplete(int state) {
	}
	
	@Override
	public boolean isLoading() 
    {
		if (loadingDialog == null) {
            return false;
        }
        return true;
    }   
	
	/**
	 * For auto sign-in, broadcasts the force-close action with set_result_yn false before the
	 * default back handling finishes this activity.
	 */
	@Override
	public void onBackPressed() {
		if (autoSignIn) {
			Intent intent = new Intent("com.samsung.everglades.ACTION_FORCE_CLOSE_EVERGLADES_SUICIDE");
			intent.putExtra("set_result_yn", false);
			sendBroadcast(intent);
		}
		
		super.onBackPressed();
	}

	/**
	 * Creates and shows a single non-cancelable dialog; while loadingDialog is non-null, further
	 * calls do nothing, and both parameters are ignored. A BadTokenException from show, thrown
	 * when the window token is not valid, is logged and the reference is kept.
	 */
	@Override
	public void showLoading(boolean isSystemLoading, boolean isDeviceLoading) 
	{
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(SignInFlow.this);
			loadingDialog.setCancelable(false);
			loadingDialog.setMessage(getString(R.string.sv_loading));
			loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Canceled key events are consumed. On key-up, back closes the dialog and ends
					// the activity, and menu is consumed; every other key returns false.
					if (event.isCanceled()) {
						return true;
					}
					if (KeyEvent.ACTION_UP == event.getAction()) {
						if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
							dialog.dismiss();
							dialog.cancel();
							finish();
						}
						if (KeyEvent.KEYCODE_MENU == event.getKeyCode()) {
							return true;
						}
					}
					return false;
				}
			});
			try{loadingDialog.show();}
			catch(WindowManager.BadTokenException e){
				CommonUtils.logError("EGVideoDEBUG", "Occured BadTokenException!");
			}
		}
	}

	/**
	 * Acts only when ab is true: it dismisses and cancels the dialog and clears the reference, so
	 * isLoading returns false. Any exception is swallowed, and in that case loadingDialog may stay
	 * non-null.
	 */
	@Override
	public void hideLoading(boolean ab) {
		CommonUtils.logDebug("EGVideoDEBUG", "abHideLoading forceClose = " + ab);
		if (ab && loadingDialog != null) {
			try {
				loadingDialog.dismiss();
				loadingDialog.cancel();
				loadingDialog = null;
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Request 9 is the sign-in activity started in onCreate and reads its extras; request 10 is
	 * handled by resultCode alone.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 9) {
			if (data != null) {
				String resultUserId = null;
				// With LaunchHelper enabled the extras are encoded. The indexer from
				// intent_result_indexer is applied before decodeValue, and a missing or negative
				// indexer leaves resultUserId null, which is treated as a failure below.
				if(LaunchHelper.isEnabled()){
					int indexer = data.getIntExtra("intent_result_indexer", -1);
					CommonUtils.logDebug("EGVideoAPP", "k*****ex = " + indexer);
					if(indexer >= 0){
						LaunchHelper.applyIndexer(SignInFlow.this, indexer);
						resultUserId = LaunchHelper.decodeValue(data.getStringExtra("intent_result_userid"));
					}
				} else {
					resultUserId = data.getStringExtra("intent_result_userid");
				}

				if (resultUserId != null && resultUserId.length() > 0) {		// Success case
					if(LaunchHelper.isEnabled()){
						userToken = LaunchHelper.decodeValue(data.getStringExtra("intent_result_accesstoken"));
					} else {
						userToken = data.getStringExtra("intent_result_accesstoken");
					}
					
					// Store result extras are parsed only while intentData is still empty, so an
					// earlier value is kept.
					if((intentData == null) || (intentData.length() < 1)){
						parseStoreResult("SignInFlow", data);
					}
					
					// Only a non-empty token is stored and sent with request 401. An empty or
					// missing token still ends in failSignIn, even when a user id was returned.
					if (userToken != null && userToken.length() > 0) {
						ContentProviderHelper.getInstance(SignInFlow.this).setUserToken(userToken);

						if (signInCase == SignInCase.CASE_NEED_STORE_SIGN_IN) {
							Bundle args = new Bundle();
							args.putString("user_token", userToken);
							
							signInRequestId = contentClient.sendRequest(401, args);
						}
					} else {
						String failedMsg = getString(R.string.failed_to_get_userid) + "_1";
						CommonUtils.logDebug("EGVideoSignIn", failedMsg);
						failSignIn();
					}
				} else {
					int stage = data.getIntExtra("intent_result_stage", -999);
					int code = data.getIntExtra("intent_result_code", -999);
					String msg = data.getStringExtra("intent_result_errormessage");
					// Stage 601 skips the log line but still fails. Otherwise the message ends
					// with stage and code; for example stage 3 and code 12 give (3/12), and
					// missing extras show as -999.
					if (stage != 601) {
						String failedMsg = getString(R.string.failed_to_get_userid) + "\n";
						if(LaunchHelper.isEnabled()){
							failedMsg += LaunchHelper.decodeValue(msg);
						} else {
							failedMsg += msg;
						}
						failedMsg += "(" + stage + "/" + code + ")";
						CommonUtils.logDebug("EGVideoSignIn", failedMsg);
					}
					failSignIn();
				}
			} else {
				String failedMsg = getString(R.string.failed_to_get_userid) + "_2";
				CommonUtils.logDebug("EGVideoSignIn", failedMsg);
				failSignIn();
			}
		} else if (requestCode == 10) {
			// RESULT_OK is -1, so case 0 is RESULT_CANCELED. Codes 0, 1 and 3 fail with a toast,
			// and any other code is ignored, leaving the activity open.
			switch(resultCode) {
			case Activity.RESULT_OK:
				if(!ContentProviderHelper.getInstance(SignInFlow.this).isDbUpdated()){
					contentClient.sendRequest(513, null);
				}
				setResult(1);
				finish();
				break;
				
			case 0:
			case 1:
			case 3:
				CommonUtils.logDebug("EGVideoSignIn", "Authenticate SamsungAccount Error(" + resultCode + ")");
				Toast.makeText(this, getText(R.string.toast_sign_in_fail), Toast.LENGTH_LONG).show();
				failSignIn();
				break;

			default:
				break;
			}
		}
	}	
	

	/**
	 * Single receiver for both store replies and DRM domain broadcasts. onReceive runs on the main
	 * thread like the handlers, so the request id and state fields are only touched from that
	 * thread.
	 */
	private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {			
			if (intent != null) {
				String action = intent.getAction();
				if (action != null)
				{
					if (action.equals("com.samsung.everglades.video.contentProvider.RESPONSE")) {
						Bundle result = intent.getExtras();
						if (result != null) {
							// check the request id
							RequestMessage response = contentClient.parseMessage(result);

							// A false response_msg flag is sent to dispatchError before any
							// request id is checked. An error for any request therefore goes
							// through dispatchHandler, whichever step sent it.
							if (!result.getBoolean("response_msg")) {
								int errorCode = result.getInt("error_code");
								String errorMsg = result.getString("error_msg");

								ResponseDispatcher.dispatchError(SignInFlow.this, 
										requestTag, 
										errorCode, 
										errorMsg, 
										dispatchHandler);
							} else if (contentClient.matchesRequest(response, signInRequestId)) {
								try {
									// ResponseParser.parse looks up the reply by its requestId. A
									// ClassCastException means the parsed object is not the type
									// this branch expects; the catch resends 401 with the same
									// token and replaces signInRequestId.
									signInResponse = (CommonStructure.PageInfo) ResponseParser.parse(response.requestId);

									if (signInResponse != null) {
										if (signInResponse.resultCode == 0) { // success
											
											// Block state 1 pauses the flow on a dialog, and
											// signInContinueHandler then runs the same steps as
											// the else branch.
											if (ContentProviderHelper.getInstance(SignInFlow.this).getBlockState() == 1) {
												DialogHelper.showErrorDialog(context, context.getResources().getText(R.string.blocked),
														context.getResources().getText(R.string.blocked_comment), signInContinueHandler);
											} else {
												CommonUtils.logDebug("EGVideoSignIn", "mRequestSignIn end !!! ");
												
												CommonUtils.setPreference(SignInFlow.this, "hd_available_device", signInResponse.hdAvailableDevice);
												CommonUtils.saveSignInInfo(SignInFlow.this, signInResponse.serverInfo);
												
												if (signInResponse.domainJoinType == 1) {
													CommonUtils.logDebug("EGVideoSignIn", "mRequestIdDeviceDomainsHardening Start !!!");
													
													Bundle args = new Bundle();
													args.putString("domain_method", "01");
													args.putString("domain_userid", signInResponse.userId);
													
													domainJoinRequestId = contentClient.sendRequest(411, args);
												} else {				
													if (CommonUtils.isHardeningSupported(SignInFlow.this)) {
														CommonUtils.logDebug("EGVideoSignIn", "mRequestIdDeviceJoinDomainsHardeningCheck Start !!!");
														
														Bundle args = new Bundle();
														args.putString("domain_method", "01");
														args.putString("domain_userid", signInResponse.userId);
														
														domainJoinCheckRequestId = contentClient.sendRequest(411, args);
													} else {
														ContentProviderHelper.getInstance(SignInFlow.this).setSignInAccount(CommonUtils.getAccountId(SignInFlow.this));
														deviceListRequestId = contentClient.sendRequest(402, null);
													}
												}
											}
										} else {
											CommonUtils.logDebug("EGVideoSignIn", "mRequestSignIn fail !!!");
											
											// The toast text comes from
											// CommonUtils.getErrorMessage for the server's result
											// code and message; failSignIn then sets result 2.
											Toast.makeText(SignInFlow.this, 
													CommonUtils.getErrorMessage(context, signInResponse.resultMessage, signInResponse.resultCode), 
													Toast.LENGTH_LONG).show();
													
											// notify failure
											failSignIn();
										}
									}
									else {
										// A null parse result gets the unstable network or server
										// toast, and the exit goes through finishHandler.
										DialogHelper.showToast(SignInFlow.this,
												getString(R.string.network_or_server_unstable),
												Toast.LENGTH_LONG);
										finishHandler.sendEmptyMessage(0);
									}
								} catch (ClassCastException e) {
									Bundle args = new Bundle();
									args.putString("user_token", userToken);
									signInRequestId = contentClient.sendRequest(401, args);
								}

							} else if (contentClient.matchesRequest(response, domainJoinRequestId)) {
								try {
									// The reply is parsed into a local first, so a null reply does
									// not overwrite domainResponse from an earlier step.
									CommonStructure.ProductGroup pgResponse = (CommonStructure.ProductGroup) ResponseParser.parse(response.requestId);
									
									if (pgResponse != null) {
										domainResponse = pgResponse;
										if (domainResponse.resultCode == 0) { // success
											// A first device with a non-empty userId leads to the
											// remove-device dialog, whose choice goes to
											// authorizationHandler. Otherwise a hardened device
											// joins the DRM domain and waits for EVENT_PROCESSED
											// in state JOIN before request 409, and other devices
											// send 409 at once.
											if ((domainResponse.devices.size() > 0
													&& domainResponse.devices.get(0).userId != null
																	&& !domainResponse.devices.get(0).userId.equals(""))) {
												DialogHelper.showRemoveDeviceDialog(SignInFlow.this, authorizationHandler);
											} else if (CommonUtils.isHardeningSupported(SignInFlow.this)) {
												CommonUtils.logDebug("EGVideoSignIn", "mRequestIdDeviceDomainsHardening OK !!!");
												domainState = DomainState.DOMAIN_STATE_JOIN;
												
												int joinDomainResult = AppStateHelper.joinDomain(domainResponse.domainServer, domainResponse.domainId, domainResponse.domainKey);
												CommonUtils.logDebug("EGVideoDRM", "joinDomainResult == " + joinDomainResult);
												
												// A non-zero joinDomain return ends sign-in here
												// with the failure toast and result 2.
												if (joinDomainResult != 0) {
													Toast.makeText(SignInFlow.this, 
															getText(R.string.toast_sign_in_fail),
															Toast.LENGTH_LONG).show();
													failSignIn();
												}		
											} else {
												CommonUtils.logDebug("EGVideoSignIn", "mRequestedRegisterDevice start !!! ");
												registerRequestId = contentClient.sendRequest(409, null);
											}
										} else if (domainResponse.resultCode == 1051) {
											if ((domainResponse.devices.size() > 0
													&& domainResponse.devices.get(0).userId != null
													&& !domainResponse.devices.get(0).userId.equals(""))) {
												DialogHelper.showRemoveDeviceDialog(SignInFlow.this, authorizationHandler);
											} else {											
												CommonUtils.logDebug("EGVideoSignIn", "joinDomain OK !!!");
												CommonUtils.logDebug("EGVideoSignIn", "mRequestedRegisterDevice start !!! ");
												registerRequestId = contentClient.sendRequest(409, null);
											}
										} else if (domainResponse.resultCode == 1052) {
											Bundle args = new Bundle();
											args.putString("delete_device_uid", null);
											args.putString("old_user_id", domainResponse.devices.get(0).userId);
											
											removeDeviceRequestId = contentClient.sendRequest(412, args);
										} else if (domainResponse.resultCode == 4002) {
											DialogHelper.showDeviceManagementDialog(SignInFlow.this, deviceManagementHandler);
										} else if (domainResponse.resultCode == 4009) {
											DialogHelper.showErrorDialog(SignInFlow.this,
										             CommonUtils.getErrorMessage(context, domainResponse.resultMessage, domainResponse.resultCode),
										             resultHandler);
										} else {
											Toast.makeText(SignInFlow.this, 
													CommonUtils.getErrorMessage(context, domainResponse.resultMessage, domainResponse.resultCode), 
													Toast.LENGTH_LONG).show();
													
											// notify failure
											failSignIn();
										}
									} else {
										DialogHelper.showToast(SignInFlow.this,
												getString(R.string.network_or_server_unstable),
												Toast.LENGTH_LONG);
										finishHandler.sendEmptyMessage(0);
									}
									
								} catch (ClassCastException e) {
									// The retry carries signInResponse.userId, the same value the
									// first 411 on this path was sent with.
									Bundle args = new Bundle();
									args.putString("domain_method", "01");
									args.putString("domain_userid", signInResponse.userId);
									
									domainJoinRequestId = contentClient.sendRequest(411, args);
								}	
								
							} else if (contentClient.matchesRequest(response, rejoinRequestId)) {
								try {
									CommonStructure.ProductGroup pgResponse = (CommonStructure.ProductGroup) ResponseParser.parse(response.requestId);
									
									if (pgResponse != null) {
										// Four result codes are accepted as carrying domain data
										// for the rejoin. Any other code, or a null reply, closes
										// the progress dialog and ends through authFailedHandler
										// with result 4.
										if (pgResponse.resultCode == 0 || pgResponse.resultCode == 4002 || pgResponse.resultCode == 1051 || pgResponse.resultCode == 4005) {
											CommonUtils.logDebug("EGVideoSignIn", "mRequestIdDeviceRejoinDomainsHardening OK !!!");
											domainState = DomainState.DOMAIN_STATE_REJOIN;
											
											// State REJOIN makes the next EVENT_PROCESSED call
											// leaveDomain for the first device, which continues
											// the removal chain.
											int rejoinDomainResult = AppStateHelper.joinDomain(pgResponse.domainServer, pgResponse.domainId, pgResponse.domainKey);
											CommonUtils.logDebug("EGVideoDRM", "joinDomainResult == " + rejoinDomainResult);
											if (rejoinDomainResult != 0) {
												dismissProgress();
												DialogHelper.showErrorDialog(SignInFlow.this, 
														getText(R.string.authorisation_failed),
										                getText(R.string.device_authorisation_failed),
										                authFailedHandler);
											}	
										} else {
											dismissProgress();
											DialogHelper.showErrorDialog(SignInFlow.this, 
													getText(R.string.authorisation_failed),
									                getText(R.string.device_authorisation_failed),
									                authFailedHandler);
										}
									} else {
										dismissProgress();
										DialogHelper.showErrorDialog(SignInFlow.this, 
												getText(R.string.authorisation_failed),
								                getText(R.string.device_authorisation_failed),
								                authFailedHandler);
									}
								} catch (ClassCastException e) {
									Bundle args = new Bundle();
									args.putString("domain_method", "01");
									args.putString("domain_userid", domainResponse.devices.get(0).userId);
									
									rejoinRequestId = contentClient.sendRequest(411, args);
								}	
							} else if (contentClient.matchesRequest(response, domainJoinCheckRequestId)) {
								try {
									CommonStructure.ProductGroup pgResponse = (CommonStructure.ProductGroup) ResponseParser.parse(response.requestId);
									
									// success
									if (pgResponse != null && pgResponse.domainKey != null  
										&& !pgResponse.domainKey.equals("") 
										&& pgResponse.domainId != null 
										&& !pgResponse.domainId.equals("") 
										&& pgResponse.domainServer != null
										&& !pgResponse.domainServer.equals("")) {
										CommonUtils.logDebug("EGVideoSignIn", "mRequestIdDeviceJoinDomainsHardeningCheck OK !!!");
										// The domain is joined only when AppStateHelper reports it
										// is not joined yet; state JOIN_CHECK makes the
										// EVENT_PROCESSED branch go on to request 402. If it is
										// already joined, the code goes straight to 402.
										if (!AppStateHelper.isDomainJoined(pgResponse.domainId, pgResponse.domainKey)) {
											CommonUtils.logDebug("EGVideoSignIn", "mRequestIdDeviceJoinDomainsHardeningCheck isNeedToRejoinDomain true ");
											domainState = DomainState.DOMAIN_STATE_JOIN_CHECK;
											
											int joinDomainResult = AppStateHelper.joinDomain(pgResponse.domainServer, pgResponse.domainId, pgResponse.domainKey);
											CommonUtils.logDebug("EGVideoDRM", "joinDomainResult == " + joinDomainResult);
											
											if (joinDomainResult != 0) {
												Toast.makeText(SignInFlow.this, 
														getText(R.string.toast_sign_in_fail),
														Toast.LENGTH_LONG).show();
												failSignIn();
											}	
										} else {
											CommonUtils.logDebug("EGVideoSignIn", "mRequestIdDeviceJoinDomainsHardeningCheck isNeedToRejoinDomain false ");
											ContentProviderHelper.getInstance(SignInFlow.this).setSignInAccount(CommonUtils.getAccountId(SignInFlow.this));
											deviceListRequestId = contentClient.sendRequest(402, null);
										}
									} else {
										CommonUtils.logDebug("EGVideoSignIn", "mRequestIdDeviceJoinDomainsHardeningCheck fail !!!");
										
										DialogHelper.showToast(SignInFlow.this,
												getString(R.string.network_or_server_unstable),
												Toast.LENGTH_LONG);
										finishHandler.sendEmptyMessage(0);
									}
								} catch (ClassCastException e) {
									Bundle args = new Bundle();
									args.putString("domain_method", "01");
									args.putString("domain_userid", signInResponse.userId);
									
									domainJoinCheckRequestId = contentClient.sendRequest(411, args);
								}
							} else if (contentClient.matchesRequest(response, removeDeviceRequestId)) {
								try {
									CommonStructure.SectionInfo siResponse = (CommonStructure.SectionInfo) ResponseParser.parse(response.requestId);
	                        		
	                        		if (siResponse != null) {
	                        			// Removal success clears the stored account and DRM state,
	                        			// then ends with result 3 and no stored auth code. 4009
	                        			// shows the server's own message and other codes a fixed
	                        			// one, and both end with result 4 through
	                        			// authFailedHandler.
	                        			if (siResponse.resultCode == 0) { // success	
	                        				AccountStore.getInstance(SignInFlow.this).clearAccount();
	                        				CommonUtils.resetDrmState(SignInFlow.this, showDeletedToast);
	                        				dismissProgress();
	                        				ContentProviderHelper.getInstance(SignInFlow.this).setSignInAccount(null);
	                        				
	                        				SignInFlow.this.setResult(3);	
	                        				ContentProviderHelper.getInstance(SignInFlow.this).setAuthCode(null);
	                        				finish();
	                        			} else if (siResponse.resultCode == 4009) {
	                        				dismissProgress();
	                        				
											DialogHelper.showErrorDialog(SignInFlow.this, 
													getText(R.string.authorisation_failed),
									                siResponse.resultMessage,
									                authFailedHandler);
	                        			} else {
	                        				dismissProgress();
	                        				
											DialogHelper.showErrorDialog(SignInFlow.this, 
													getText(R.string.authorisation_failed),
									                getText(R.string.device_authorisation_failed),
									                authFailedHandler);
	                        			}
	                        		} else {		
	                        			dismissProgress();
	                        			
										DialogHelper.showErrorDialog(SignInFlow.this, 
												getText(R.string.authorisation_failed),
								                getText(R.string.device_authorisation_failed),
								                authFailedHandler);
	                        		}
								} catch (ClassCastException e) {
									Bundle args = new Bundle();
									args.putString("delete_device_uid", null);
									args.putString("old_user_id", domainResponse.devices.get(0).userId);
									
									removeDeviceRequestId = contentClient.sendRequest(412, args);
								}
								
							} else if (contentClient.matchesRequest(response, registerRequestId)) {
								try {
									// registerResponse is assigned before the null check, so a
									// null reply also resets it to null and checkSignInComplete
									// then ignores it.
									registerResponse = (CommonStructure.Category) ResponseParser.parse(response.requestId);
                        		
                        			if (registerResponse == null) {
                        				DialogHelper.showToast(SignInFlow.this,
                        						getString(R.string.network_or_server_unstable),
                        						Toast.LENGTH_LONG);
                        				finishHandler.sendEmptyMessage(0);
                        			} else if (registerResponse.resultCode == 0) { // success
                        				if(ContentProviderHelper.getInstance(SignInFlow.this).isDbUpdated() == false){
                        					contentClient.sendRequest(513, null);
                        				}

                        				CommonUtils.logDebug("EGVideoSignIn", "mRequestedRegisterDevice end !!! ");
                        				
                        				// Result 1 is set before the device list request, so an
                        				// exit that sets no result of its own reports it; the flow
                        				// still waits for the device list reply and its notices.
                        				SignInFlow.this.setResult(1);
                        				ContentProviderHelper.getInstance(SignInFlow.this).setSignInAccount(CommonUtils.getAccountId(SignInFlow.this));
                        				deviceListRequestId = contentClient.sendRequest(402, null);
                        	
                        			} else if (registerResponse.resultCode == 4002) {
                        				ContentProviderHelper.getInstance(SignInFlow.this).setAuthCode(null);
                        				DialogHelper.showDeviceManagementDialog(SignInFlow.this, deviceManagementHandler);
                        			} else {
                        				ContentProviderHelper.getInstance(SignInFlow.this).setAuthCode(null);
                        				CommonUtils.logDebug("EGVideoSignIn", "mRequestedRegisterDevice fail !!!");
                        				
                        				Toast.makeText(SignInFlow.this, 
                        						CommonUtils.getErrorMessage(context, registerResponse.resultMessage, registerResponse.resultCode), 
                        						Toast.LENGTH_LONG).show();
                        				
                        				// notify failure
                        				failSignIn();
                        			}
								} catch (ClassCastException e) {
									registerRequestId = contentClient.sendRequest(409, null);
								}
							} else if (contentClient.matchesRequest(response, deviceListRequestId)) {
                        		
                        		try {
                        			CommonStructure.ListItem liResponse = (CommonStructure.ListItem) ResponseParser.parse(response.requestId);
                        			
                                	if (liResponse != null && liResponse.resultCode == 0) {
                                		// Each new episode gets its own notification keyed by
                                		// productId, which serves as both the notify id and the
                                		// PendingIntent request code. Episodes with different ids
                                		// do not replace each other, while a repeated id replaces
                                		// the earlier entry.
                                		for (int i = 0; i < liResponse.episodes.size(); i++) {
                                			int id = liResponse.episodes.get(i).productId;
                                			
                                			notificationView = new RemoteViews(getPackageName(), R.layout.notification_episode);
                                			notificationView.setImageViewResource(R.id.iv_icon, R.drawable.video);
                                			notificationView.setTextViewText(R.id.tv_notifi_title, getText(R.string.new_episode));
                                			notificationView.setTextViewText(R.id.tv_episode_title, liResponse.episodes.get(i).title);
                                			notificationView.setTextViewText(R.id.tv_total, "( " + Integer.toString(liResponse.episodes.get(i).totalCount) + " )");
                                			
                                			Intent detailIntent = new Intent(context, Details.class);
                                			// FLAG_ACTIVITY_CLEAR_TOP brings an existing Details
                                			// instance in the task to the top by clearing the
                                			// activities above it; the extras fix the product type
                                			// and store type.
                                			detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                			detailIntent.putExtra("product_id", id);
                                			detailIntent.putExtra("product_type", "05");				
                                			detailIntent.putExtra("store_type", 2);							
                                			
                                			PendingIntent pIntent = PendingIntent.getActivity(context, id, detailIntent, 0);
                                			
                                			notification = new Notification();
                                        	notification.icon = R.drawable.video;
                                        	notification.tickerText = getText(R.string.app_name);
                                        	notification.contentView = notificationView;
                                        	notification.contentIntent = pIntent;
                                        	// FLAG_AUTO_CANCEL removes the notification when it is
                                        	// tapped.
                                        	notification.flags |= Notification.FLAG_AUTO_CANCEL;
                                    		notificationManager.notify(id, notification);
                                    		notification.tickerText = null;
                                		}
                                	} else {
                                		CommonUtils.logDebug("EGVideoSignIn", "mRequestIdNewEpisode fail !!!");
                                	}
				
									// Notices are shown whether or not the device list request
									// succeeded. Each counter starts at the number of dialogs
									// shown; for example, two service notices and one popup give 2
									// and 1, and the flow ends only after all three callbacks have
									// run.
									if (signInResponse != null) {
										if (signInResponse.serviceNotices != null
													&& signInResponse.serviceNotices.size() > 0) {
											signInResponse.pendingServiceNotices = signInResponse.serviceNotices.size();											
											
											for (int i=0; i<signInResponse.serviceNotices.size(); i++) {
												DialogHelper.showErrorDialog(SignInFlow.this,
														getText(R.string.sv_notice),
														signInResponse.serviceNotices.get(i).errorCode,
														serviceNoticeHandler);
											}
										} else {
											signInResponse.pendingServiceNotices = 0;
										}
										
										if (signInResponse.popupNotices != null && signInResponse.popupNotices.size() > 0) {
											signInResponse.pendingPopupNotices = signInResponse.popupNotices.size();
											
											for (int i=0; i<signInResponse.popupNotices.size(); i++) {
												DialogHelper.showErrorDialog(SignInFlow.this,
														getText(R.string.sv_notice),
														signInResponse.popupNotices.get(i).token,
														noticeDialogHandler);	
											}
										} else {
											signInResponse.pendingPopupNotices = 0;
										}
									}
									
									if (registerResponse != null) {
										if (registerResponse.serviceNotices != null && registerResponse.serviceNotices.size() > 0) {
											registerResponse.pendingServiceNotices = registerResponse.serviceNotices.size();
											
											for (int i=0; i<registerResponse.serviceNotices.size(); i++) {
												DialogHelper.showErrorDialog(SignInFlow.this,
														getText(R.string.sv_notice),
														registerResponse.serviceNotices.get(i).errorCode,
														registerNoticeHandler);
											}
										} else {
											registerResponse.pendingServiceNotices = 0;
										}
										
										// popupYn "Y" holds completion until registerFinishHandler
										// marks the popup confirmed; any other value, including
										// null, counts as confirmed.
										if (registerResponse.popupYn != null && registerResponse.popupYn.equals("Y")) {
											registerResponse.popupConfirmed = false;
											DialogHelper.showErrorDialog(SignInFlow.this,
													registerResponse.popupMessage,
													registerFinishHandler);
										} else {
											registerResponse.popupConfirmed = true;
										}
									}
									
									// Called here as well as from each notice callback, so with no
									// notices at all the flow completes at once.
									checkSignInComplete();
								} catch (ClassCastException e) {
									deviceListRequestId = contentClient.sendRequest(402, null);
								}
							} 
						}
					} else if (action.equals("com.samsung.everglades.video.drm.EVENT_PROCESSED")) {
						// EVENT_PROCESSED advances the DRM step recorded in domainState. JOIN
						// sends 409, JOIN_CHECK records the account and sends 402, REJOIN leaves
						// the domain, LEAVE checks that both domains are left, and LEAVE_FOR_DASH
						// sends the removal request.
						if (domainState == DomainState.DOMAIN_STATE_JOIN) {
							domainState = DomainState.DOMAIN_STATE_NONE;
							
							CommonUtils.logDebug("EGVideoSignIn", "joinDomain OK !!!");
							CommonUtils.logDebug("EGVideoSignIn", "mRequestedRegisterDevice start !!! ");
							registerRequestId = contentClient.sendRequest(409, null);
						} else if (domainState == DomainState.DOMAIN_STATE_JOIN_CHECK) {
							ContentProviderHelper.getInstance(SignInFlow.this).setSignInAccount(CommonUtils.getAccountId(SignInFlow.this));
							deviceListRequestId = contentClient.sendRequest(402, null);
						} else if (domainState == DomainState.DOMAIN_STATE_REJOIN) {
							// On the hardened removal path, the rejoin reply calls joinDomain in
							// state REJOIN, this event calls leaveDomain in state LEAVE, and the
							// next event is checked in the LEAVE branch before request 412. A
							// non-zero leave result resets the state to NONE and ends with result
							// 4.
							domainState = DomainState.DOMAIN_STATE_LEAVE;
									
							int leaveDomainResult = AppStateHelper.leaveDomain(domainResponse.devices.get(0).region, domainResponse.devices.get(0).email, domainResponse.devices.get(0).token);
							CommonUtils.logDebug("EGVideoDRM", "leaveDomainResult == " + leaveDomainResult);
							if (leaveDomainResult != 0) {
								dismissProgress();
								domainState = DomainState.DOMAIN_STATE_NONE;
								
								DialogHelper.showErrorDialog(SignInFlow.this, 
										getText(R.string.authorisation_failed),
						                getText(R.string.device_authorisation_failed),
						                authFailedHandler);
							}
						} else if (domainState == DomainState.DOMAIN_STATE_LEAVE) {
							// Removal is requested only once both isDomainJoined and
							// isDashDomainJoined return false. A remaining DASH domain is left
							// first in state LEAVE_FOR_DASH, and while the regular domain still
							// reports joined, this broadcast changes nothing.
							if (!AppStateHelper.isDomainJoined(domainResponse.devices.get(0).email, domainResponse.devices.get(0).token)) {
								if (!AppStateHelper.isDashDomainJoined(domainResponse.devices.get(0).email, domainResponse.devices.get(0).token)) {
									CommonUtils.logDebug("EGVideoSignIn", "LeaveDomain OK !!!");
									CommonUtils.logDebug("EGVideoSignIn", "mRequestIdRemoveDevices start !!! ");
									domainState = DomainState.DOMAIN_STATE_NONE;
									
									Bundle args = new Bundle();
									args.putString("delete_device_uid", null);
									args.putString("old_user_id", domainResponse.devices.get(0).userId);
									
									removeDeviceRequestId = contentClient.sendRequest(412, args);
								} else {
									CommonUtils.logDebug("EGVideoSignIn", "LeaveDomain OK !!!");
									CommonUtils.logDebug("EGVideoSignIn", "LeaveDomainForDASH start !!! ");
									domainState = DomainState.DOMAIN_STATE_LEAVE_FOR_DASH;
											
									int leaveDomainForDASHResult = AppStateHelper.leaveDomainForDash(domainResponse.devices.get(0).region, domainResponse.devices.get(0).email, domainResponse.devices.get(0).token);
									CommonUtils.logDebug("EGVideoDRM", "leaveDomainForDASHResult == " + leaveDomainForDASHResult);
									if (leaveDomainForDASHResult != 0) {
										dismissProgress();
										domainState = DomainState.DOMAIN_STATE_NONE;
										
										DialogHelper.showErrorDialog(SignInFlow.this, 
												getText(R.string.authorisation_failed),
								                getText(R.string.device_authorisation_failed),
								                authFailedHandler);
									}
								}
							}							
						} else if (domainState == DomainState.DOMAIN_STATE_LEAVE_FOR_DASH) {
							CommonUtils.logDebug("EGVideoSignIn", "LeaveDomainForDash OK !!!");
							CommonUtils.logDebug("EGVideoSignIn", "mRequestIdRemoveDevices start !!! ");
							domainState = DomainState.DOMAIN_STATE_NONE;
							
							Bundle args = new Bundle();
							args.putString("delete_device_uid", null);
							args.putString("old_user_id", domainResponse.devices.get(0).userId);
							
							removeDeviceRequestId = contentClient.sendRequest(412, args);
						}
					} else if (action.equals("com.samsung.everglades.video.drm.EVENT_NOT_PROCESSED")) {
						// Any failed DRM step closes the progress dialog. During rejoin or leave
						// the flow ends with result 4 through authFailedHandler; otherwise it ends
						// with the sign-in failure toast and result 2.
						dismissProgress();
						if (domainState == DomainState.DOMAIN_STATE_LEAVE
								|| domainState == DomainState.DOMAIN_STATE_REJOIN)  {
							DialogHelper.showErrorDialog(SignInFlow.this, 
									getText(R.string.authorisation_failed),
					                getText(R.string.device_authorisation_failed),
					                authFailedHandler);
						} else {
							CommonUtils.logDebug("EGVideoSignIn", "Drm Domain fail !!!");
							
							Toast.makeText(SignInFlow.this, 
									getText(R.string.toast_sign_in_fail),
									Toast.LENGTH_LONG).show();
							failSignIn();
						}
					}
				}
			}
		}
	};	
	
	/**
	 * Does nothing when no removal dialog has been created; the reference is kept after dismissal.
	 */
	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
		
	/*
	 * If there are no notices which should be shown, then close the flow
	 * In other case, wait untill user responses the notices
	 */
	private void checkSignInComplete() {
		// Completes only when no counter on signInResponse or registerResponse is above zero and
		// any register popup has been confirmed. It then sends 513 if the DB is not updated, shows
		// the success toast and finishes with result 1.
		boolean signInComplete = true;
		if (signInResponse != null) {
			if (signInResponse.pendingServiceNotices > 0) {
				signInComplete = false;
			}
			
			if (signInResponse.pendingPopupNotices > 0) {
				signInComplete = false;
			}
		}
		
		if (registerResponse != null) {
			if (!registerResponse.popupConfirmed) {
				signInComplete = false;
			}
			
			if (registerResponse.pendingServiceNotices > 0) {
				signInComplete = false;
			}
		}
		
		if (signInComplete) {
			if(!ContentProviderHelper.getInstance(SignInFlow.this).isDbUpdated()){
				contentClient.sendRequest(513, null);
			}
			Toast.makeText(SignInFlow.this, getText(R.string.toast_sign_in_successful), Toast.LENGTH_LONG).show();
			setResult(1);
			finish();
		}
	}
	
	/**
	 * Unregisters the receiver registered in onCreate and force-closes the loading dialog, so none
	 * is left tied to the destroyed window.
	 */
	@Override
	protected void onDestroy() {
		unregisterReceiver(resultReceiver);
		hideLoading(true);
		super.onDestroy();
	}
	
	/**
	 * Common failure exit: result 2 and a cleared auth code, then finish. authFailedHandler is the
	 * variant that reports 4.
	 */
	private void failSignIn() {
		setResult(2);
		ContentProviderHelper.getInstance(SignInFlow.this).setAuthCode(null);
		finish();
	}
}
