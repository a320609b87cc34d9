/*
 * Hosts the native game library "game" inside a NativeActivity and gives the native side static
 * entry points for Google Play billing, Play Games leaderboards and achievements, the soft
 * keyboard, analytics, interstitial promos and storage paths. onCreate stores the live instance in
 * _activity and sets up mService, mHelper and mFBLogger, and most static helpers dereference
 * these, so they work only after onCreate has run. Billing results go back to native code through
 * transactionCallback with one of the tr* codes. The purchase path is: registerProduct collects
 * SKUs and then fetches prices, tryPurchaseProduct launches the buy flow with request code 1001,
 * and onActivityResult reports the purchase to the analytics SDKs, signals trComplete and then
 * consumes it.
 */
package com.bradero.laboursHercVI;

import android.app.Activity;
import android.app.NativeActivity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.storage.StorageManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.vending.billing.IInAppBillingService;
import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;
import com.appsflyer.AppsFlyerLib;
import com.apptentive.android.sdk.Apptentive;
import com.chartboost.sdk.Chartboost;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.games.Games;
import com.google.pgs.GameHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GameActivity
			extends NativeActivity
			implements GameHelper.GameHelperListener
{
	static { System.loadLibrary("game"); }
	
	/**
	 * Log tag shared by every Log call in the class.
	 */
	private static final String TAG = "game";

	/**
	 * Set in onCreate to the most recently created instance; static helpers such as rateGame,
	 * isTablet and getObbPath call methods on it, so using them before onCreate throws
	 * NullPointerException.
	 */
	private static GameActivity _activity = null;
	
	/**
	 * Static accessor for the current instance, used by the keyboard helpers.
	 */
	public static GameActivity Get() { return _activity; }
	
	/**
	 * Filled in onCreate from the application context and passed to every billing call and to the
	 * market URI in rateGame.
	 */
	private static String PACKAGE_NAME;
	/**
	 * Stays null if getPackageInfo throws in onCreate, because that exception is swallowed.
	 */
	private static String VERSION_STRING;

	// Billing
	
	private static IInAppBillingService mService;
    private static ServiceConnection mServiceConn;
    
    /**
     * Result codes passed as the first argument of the native transactionCallback.
     */
    private static final int trComplete           = 1;
    private static final int trFailed             = 0;
    private static final int trRestoreFailure     = 2;
    private static final int trRestoreSuccess     = 3;
    private static final int trRestoredCurrency   = 4;
    private static final int trProductDesc        = 5;
    
    /**
     * Product id of the purchase being handled; set in onActivityResult and read by the AppsFlyer
     * validator callbacks to look up the price and to report the result.
     */
    private static String mSkuValidating;
    /**
     * Created lazily together with mSkuPrice by the first registerProduct call; every non-empty
     * name is appended, so a repeated name appears twice in the query list.
     */
    private static ArrayList<String> mSkuList;
    /**
     * Maps SKU to price in currency units as a string, for example price_amount_micros "990000"
     * becomes 0.99f and is stored as "0.99"; onActivityResult and the validator parse it back with
     * Double.parseDouble.
     */
    private static Map<String, String> mSkuPrice;
    /**
     * Overwritten by each SKU detail parsed, so it holds the currency of the last entry and is
     * used for every purchase.
     */
    private static String mCurrencyCode;
    
    private static boolean mChannelDataShown = false;
    
    // Facebook
    
    private static AppEventsLogger mFBLogger = null;
    
    /**
     * Item type used by all billing calls here.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    // Game services
    
    private static final String sLeaderboard = "CgkIiPzGld4bEAIQAQ";
    
    /**
     * Achievement ids indexed by achId in reportAchievementProgress; the 23 entries accept indices
     * 0 to 22, and any other index throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] sAchNames = { "CgkIiPzGld4bEAIQAg",
												"CgkIiPzGld4bEAIQAw",
												"CgkIiPzGld4bEAIQBA",
												"CgkIiPzGld4bEAIQBQ",
												"CgkIiPzGld4bEAIQBg",
												"CgkIiPzGld4bEAIQBw",
												"CgkIiPzGld4bEAIQCA",
												"CgkIiPzGld4bEAIQCQ",
												"CgkIiPzGld4bEAIQCg",
												"CgkIiPzGld4bEAIQCw",
												"CgkIiPzGld4bEAIQDA",
												"CgkIiPzGld4bEAIQDQ",
												"CgkIiPzGld4bEAIQDg",
												"CgkIiPzGld4bEAIQDw",
												"CgkIiPzGld4bEAIQEA",
												"CgkIiPzGld4bEAIQEQ",
												"CgkIiPzGld4bEAIQEg",
												"CgkIiPzGld4bEAIQEw",
												"CgkIiPzGld4bEAIQFA",
												"CgkIiPzGld4bEAIQFQ",
												"CgkIiPzGld4bEAIQFg",
												"CgkIiPzGld4bEAIQFw",
												"CgkIiPzGld4bEAIQGA" };
												
	/**
	 * Static and created only while null, so the helper survives recreation of the activity, while
	 * setup is called again with each new instance in onCreate.
	 */
	private static GameHelper mHelper = null;
	
	static final int RC_RESOLVE = 5000;
	/**
	 * Request code for the leaderboard and achievement screens; onActivityResult treats any code
	 * other than 1001 as unknown and only logs it.
	 */
	static final int RC_UNUSED = 5001;
	
	// Boot channel code
	
	static final int ChannelNumber = 45;
	static final int ThreaSleepTime = 2500;
	
	private StorageManager storageManager;
    private String obbFile;    
	
	//--
	
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
		// The NativeActivity setup runs first, before the rest of the initialisation.
		super.onCreate(savedInstanceState);
		
		// Assigned before anything else so that static helpers called later reach this instance.
		_activity = this;
		
		PACKAGE_NAME = getApplicationContext().getPackageName();

		// A failure here leaves VERSION_STRING null, which getVersionString then returns.
		try
		{
			PackageInfo pi = getPackageManager().getPackageInfo(PACKAGE_NAME, 0);
	
			VERSION_STRING = pi.versionName;
			Log.i(TAG, "Running version " + VERSION_STRING + " build " + pi.versionCode);			
		}
		catch (Exception e) {}
		
		// BILLING
		
		ServiceConnection mServiceConn = new ServiceConnection()
		{
			// Clearing mService makes later billing calls throw NullPointerException, which their
			// handlers catch: registerProduct retries, tryPurchaseProduct logs, and
			// restorePurchases reports trRestoreFailure.
			@Override
		   public void onServiceDisconnected(ComponentName name) 
			{
				mService = null;
				Log.i(TAG, "serviceDisconnected");
			}
	
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) 
			{
				// Turns the raw binder into the billing API proxy that all billing methods use
				// through mService.
				mService = IInAppBillingService.Stub.asInterface(service);
	
				Log.i(TAG, "serviceConnected");
				
				try
				{
					// Checks billing API version 3 for in-app items; a non-zero response is only
					// logged and sets no flag, so later calls still go ahead.
					int response = mService.isBillingSupported(3, PACKAGE_NAME, ITEM_TYPE_INAPP);
					
					if(response != 0)
						Log.e(TAG, "Error checking for billing v3 support");
				}
				catch(RemoteException e)
				{
					Log.e(TAG, "RemoteException while setting up in-app billing");
				}            
			}
		};
	   
		// BILLING

		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		
		// Limits resolution of the bind intent to the Play Store package.
		serviceIntent.setPackage("com.android.vending");
		
		// Binds only when a service resolves the intent; otherwise mService stays null and the
		// billing methods end up in their catch paths.
		if(!getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty())
		{
			// service available to handle that Intent
			bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
		}
		else
		{
			// no service available to handle that Intent
			Log.e(TAG, "Billing service unavailable on device");
		}

		// Game Services

		if (mHelper == null)
		{
			// Logs the Play Services availability status code returned for this device.
			Log.i(TAG, "PlayServices request: " + Integer.toString(GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext())));
			
			mHelper = new GameHelper(this, GameHelper.CLIENT_GAMES);
			mHelper.enableDebugLog(true);
		}
		
		// Registers this activity as the GameHelperListener; it must run before onStart forwards
		// to mHelper.onStart.
		mHelper.setup(this);

		// AppsFlyer
		
		String gcmProjectNumber = "YOUR_GCM_PROJECT_NUMBER";
		
		AppsFlyerLib.getInstance().setGCMProjectNumber(this, gcmProjectNumber);
		AppsFlyerLib.getInstance().startTracking(this.getApplication(), "YOUR_APPSFLYER_DEV_KEY");
		
		// Apptentive

		Apptentive.register(this.getApplication(), "YOUR_APPTENTIVE_API_KEY");
		// Paired with the "session_finished" event sent in onDestroy.
		Apptentive.engage(this.getApplicationContext(), "session_started");

		// Chartboost

		Chartboost.startWithAppId(this, "YOUR_CHARTBOOST_APP_ID", "YOUR_CHARTBOOST_APP_SIGNATURE");
		// Stops interstitials from being requested during the first session.
		Chartboost.setShouldRequestInterstitialsInFirstSession(false);
		// The Chartboost lifecycle calls are forwarded from each matching activity callback below.
		Chartboost.onCreate(this);
		
		// Facebook

		FacebookSdk.sdkInitialize(this.getApplicationContext());
		
		// Runs after sdkInitialize; mFBLogger created here is reused later for purchase and level
		// events.
		AppEventsLogger.activateApp(this);
		mFBLogger = AppEventsLogger.newLogger(this);
		mFBLogger.logEvent(AppEventsConstants.EVENT_NAME_ACTIVATED_APP);
    }

	@Override
	public void onDestroy()
	{
		// Sent before the Chartboost teardown and super.onDestroy.
		Apptentive.engage(this.getApplicationContext(), "session_finished");
		
		Chartboost.onDestroy(this);
			
		super.onDestroy();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		// mHelper is already set up by onCreate, which runs before onStart.
		mHelper.onStart(this);

		Chartboost.onStart(this);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		Chartboost.onPause(this);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Immersive mode is applied again each time the activity resumes.
		setImmersiveMode();
		
		Chartboost.onResume(this);
	}

	@Override
	protected void onStop()
	{
		// GameHelper and Chartboost are stopped before super.onStop.
		mHelper.onStop();
	
		Chartboost.onStop(this);
		
		super.onStop();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		
		// Flags are applied again only when focus is gained, not when it is lost.
		if (hasFocus)
		{
			setImmersiveMode();
		}
	}	
	
	@Override
	public void onBackPressed()
	{		
	   // The default back handling runs only when Chartboost.onBackPressed returns false, meaning
	   // Chartboost did not handle the press.
	   if (!Chartboost.onBackPressed())
		   super.onBackPressed();
	}
	
    //

	public static void rateGame()
	{
		// Opens the store listing for this package through the market scheme.
		Uri marketUri = Uri.parse("market://details?id=" + PACKAGE_NAME);
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		
		intent.setData(marketUri);
		
		_activity.startActivity(intent);
	}
	
	public static String getVersionString()
	{
		return VERSION_STRING;
	}
	
	public static boolean isTablet()
	{
	    // Diagonal in inches: 1920x1200 pixels at 240 dpi on both axes gives 8 by 5 inches, so
	    // sqrt(64+25) is about 9.43 and the result is true, while 1080x1920 at 440 dpi gives about
	    // 5.0 and the result is false.
	    DisplayMetrics dm = new DisplayMetrics();
	    
	    _activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

	    // widthPixels is an int but xdpi is a float, so the division is done in floating point.
	    double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
	    double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
	    double screenInches = Math.sqrt(x + y);
	    
	    return screenInches > 6.9;
	}

	//-- BILLING

	private static void reRegister()
	{
		// Posts registerProduct("") to the main looper after 15 s; since that starts a new query
		// thread, failures keep retrying every 15 s until getSkuDetails succeeds.
		Handler mainHandler = new Handler(Looper.getMainLooper());
		
		mainHandler.postDelayed(new Runnable() 
		{
			public void run() 
			{
				registerProduct(""); 
			}
		}, 15000);
	}
	
	/**
	 * A non-empty name is only queued; an empty name sends the whole queued list to getSkuDetails
	 * on a background thread. The return value is always 0, and a null name throws
	 * NullPointerException at isEmpty.
	 */
	public static int registerProduct(String productName)
	{
		Log.i(TAG, "registerProduct " + productName);
		
		// mSkuPrice is created here too, so a price can only be stored or looked up after at least
		// one registerProduct call.
		if(mSkuList == null)
		{
			mSkuList = new ArrayList<String>();
			mSkuPrice = new HashMap<String, String>();
		}

		if(!productName.isEmpty() )
		{
			mSkuList.add(productName);
		}
		else
		{
			final Bundle querySkus = new Bundle();
			
			// "ITEM_ID_LIST" is the key getSkuDetails reads the SKU ids from.
			querySkus.putStringArrayList("ITEM_ID_LIST", mSkuList);

			// getSkuDetails is a blocking binder call, so it runs on its own thread and
			// onSkuDetails also runs there.
			new Thread(new Runnable() {
		        public void run() {
		        	try
		        	{
		        		Log.i(TAG, "getSkuDetails() for " + PACKAGE_NAME);
		        		
		        		// A null mService throws NullPointerException here, which is handled below
		        		// like a remote failure.
		        		Bundle skuDetails = mService.getSkuDetails(3, PACKAGE_NAME, ITEM_TYPE_INAPP, querySkus);

		        		Log.i(TAG, "onSkuDetails()");
		        		
		        		onSkuDetails(skuDetails);
		        	}
					catch(RemoteException re)
					{
						Log.e(TAG, "getSkuDetails() R exception: " + re.getMessage());

						// Both failure kinds schedule the same 15 s retry.
						reRegister();
					}						
					catch(NullPointerException ne)
					{
						Log.e(TAG, "getSkuDetails() NP exception: " + ne.getMessage());
						
						reRegister();
					}						
		        }
		    }).start();
		}
	    
	    return 0;
	}
	
	/**
	 * Parses each JSON detail, caches its price and currency, and tells native code the display
	 * price with trProductDesc; after a successful list it also registers the AppsFlyer purchase
	 * validator callbacks.
	 */
	private static void onSkuDetails(Bundle skuDetails) 
	{
		// A bundle without a response code counts as 0, which is OK.
		int response = getResponseCodeFromBundle(skuDetails);
		
	    if(response == 0 && skuDetails.containsKey("DETAILS_LIST"))
	    {
	        ArrayList<String> responseList	= skuDetails.getStringArrayList("DETAILS_LIST");
	
	        for(String thisResponse : responseList)
	        {
	            try
	            {
	                JSONObject object = new JSONObject(thisResponse);
	                String sku = object.getString("productId");
	                String price = object.getString("price");
	                
	                Log.i(TAG, "sku detail: " + sku + " " + price);
	                
	                // Micros are divided by 1,000,000, for example 1990000 gives "1.99".
	                mSkuPrice.put(sku, Float.toString(Float.parseFloat(object.getString("price_amount_micros")) / 1000000));
	                mCurrencyCode = object.getString("price_currency_code");
	                
	                Log.i(TAG, "value " + String.valueOf(Float.parseFloat(mSkuPrice.get(sku))));
	                Log.i(TAG, "currency " + mCurrencyCode);
	                
	                // The data argument carries the store's display price string rather than the
	                // numeric value.
	                transactionCallback(trProductDesc, sku, price, 0);
	            }
	            catch(JSONException je)
	            {
	            	// A malformed entry is skipped, and the remaining entries are still processed.
	            	Log.e(TAG, "JSONException: " + je.getMessage());
	            }
	        }
	        
    		// Registered after every successful details fetch; both callbacks act on whatever
    		// mSkuValidating holds at the time.
    		AppsFlyerLib.getInstance().registerValidatorListener(_activity, new AppsFlyerInAppPurchaseValidatorListener() 
    		{                       
    		    public void onValidateInApp() 
    		    {
    		    	Log.d(TAG, "Purchase validated successfully");
    		    	
    				// Requires a cached price for mSkuValidating, because Double.parseDouble(null)
    				// throws NullPointerException.
    				double price = Double.parseDouble(mSkuPrice.get(mSkuValidating));
    				
    				// Facebook
    				
    				mFBLogger.logPurchase(BigDecimal.valueOf(price), Currency.getInstance(mCurrencyCode));

    				// Apptentive

    				Map<String, Object> params = new HashMap<String,Object>();
    				
    				params.put("price", price);
    				params.put("currency", mCurrencyCode);

    				Apptentive.engage(_activity.getApplicationContext(), "revenue", params);

    				//

    				transactionCallback(trComplete, mSkuValidating, "", 0);
    		    }
    		    
    		    public void onValidateInAppFailure(String error) 
    		    {
    		        Log.d(TAG, "onValidateInAppFailure called: " + error);
    		        
        		    transactionCallback(trFailed, mSkuValidating, "", 0);

    		    }
    		});
       
    		Log.i(TAG, "done"); 
	    }
	    else
	    {
	    	// A non-zero code is logged and retried; a zero code with no DETAILS_LIST is only
	    	// logged and not retried.
	    	if(response != 0)
	    	{
	    		Log.e(TAG, "getSkuDetails() failed: " + getResponseDesc(response));
	    		reRegister();
	    	}
	    	else
	    		Log.e(TAG, "getSkuDetails() returned a bundle with neither an error nor a detail list.");
	    }
	}

	/**
	 * Returns 0 for any product without asking the billing service.
	 */
	public static int isProductPurchased(String productName)
	{
		Log.i(TAG, "isProductPurchased " + productName);

	    return 0;
	}
	
	/**
	 * Asks billing for a buy intent and starts it with request code 1001; the outcome arrives
	 * later in onActivityResult. It returns 0 except when it falls back to restorePurchases.
	 */
	public static int tryPurchaseProduct(String productName)
	{
		Log.i(TAG, "tryPurchaseProduct " + productName);
		
		// googleplay
		
    	try
    	{
	        // The product name is passed both as the SKU and as the developer payload.
	        Bundle buyIntentBundle = mService.getBuyIntent(3, PACKAGE_NAME, productName, ITEM_TYPE_INAPP, productName);  
		    
			Log.i(TAG, "getParcelable");

			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			
			// Without a buy intent, the purchase falls back to re-reporting owned items through
			// restorePurchases.
			if(pendingIntent == null)
				return restorePurchases();
			    
			Map<String,Object> params = new HashMap<String,Object>();
			
			params.put("productId",productName);

			// The checkout event is sent before the purchase screen opens.
			AppsFlyerLib.getInstance().trackEvent(_activity.getApplicationContext(), "af_initiated_checkout", params);
			
	    	Log.i(TAG, "startIntent");

		    // 1001 must match the request code that onActivityResult checks.
		    _activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 
           	     1001, new Intent(), 0, 0, 0);

    	}
    	catch(Exception e)
    	{
    		Log.e(TAG, "tryPurchaseProduct exception: " + e.getMessage());
    	}
	    
	    return 0;
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
     {
         // googleplay
    	
    	super.onActivityResult(requestCode, resultCode, data);
         
    	// GameHelper sees every result first, including its own sign-in resolutions; the code
    	// below handles only the purchase request.
    	mHelper.onActivityResult(requestCode, resultCode, data);

    	Log.i(TAG, "onActivityResult " + String.valueOf(requestCode) + " " + String.valueOf(resultCode));
   
         // Codes such as RC_UNUSED and GameHelper's own are only logged here.
         if(requestCode != 1001)
        	 Log.e(TAG, "unknown result");
         else if(resultCode != Activity.RESULT_OK || data == null)
         {
        	Log.e(TAG, "request not completed");
 	 		transactionCallback(trFailed, "", "", 0);
         }
         else if(resultCode == Activity.RESULT_OK) 
         {
        	 try
        	 {
	        	 Log.i(TAG, "getExtra");
	        	 
	             // The billing response code is read and logged.
	             int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
	             String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
	             String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
	             
	             Log.i(TAG, "responseCode " + String.valueOf(responseCode) + " " + purchaseData + " " + dataSignature );

	             try
	             {
			        JSONObject jo = new JSONObject(purchaseData);
			        
			    	String productId = jo.getString("productId");
			    	// Uses "token", falling back to "purchaseToken"; if both are absent, optString
			    	// yields "" and doConsumeProduct logs that no token was found.
			    	String skuToken = jo.optString("token", jo.optString("purchaseToken"));

			        Log.i(TAG, "Validating purchase of " + productId);

			        // Set before the price lookup and callbacks so that the validator listener
			        // reports the same SKU.
			        mSkuValidating = productId;
	
				    // A SKU without a cached price, or no registerProduct call at all, throws
				    // NullPointerException; the outer catch only logs it, so native code gets no
				    // callback.
				    double price = Double.parseDouble(mSkuPrice.get(mSkuValidating));
				    
				    // AppsFlyer
				    
                    Map<String,Object> eventValue = new HashMap<String,Object>();
                    
                    // The AppsFlyer purchase event carries price, product id and the cached
                    // currency.
                    eventValue.put(AFInAppEventParameterName.REVENUE, price);
                    eventValue.put(AFInAppEventParameterName.CONTENT_ID, productId);
                    eventValue.put(AFInAppEventParameterName.CURRENCY,   mCurrencyCode);

				    AppsFlyerLib.getInstance().trackEvent(_activity.getApplicationContext(), AFInAppEventType.PURCHASE, eventValue);
				    
				    // Facebook
				    
	  			    mFBLogger.logPurchase(BigDecimal.valueOf(price), Currency.getInstance(mCurrencyCode));

				    // Apptentive

	 				Map<String, Object> params = new HashMap<String,Object>();
    				
	 				params.put("price", price);
	 				params.put("currency", mCurrencyCode);

    				// After this revenue event, native code gets trComplete and the purchase is
    				// then consumed.
    				Apptentive.engage(_activity.getApplicationContext(), "revenue", params);

				    // Done
				    
    		 		transactionCallback(trComplete, mSkuValidating, "", 0);

			        // Consume the purchase so it can be made again
				    // if applicable
				    
			        doConsumeProduct(productId, skuToken);
			    }
			    catch(JSONException e)
			    {
			    	// Unparseable purchase data reports trFailed with an empty SKU.
			    	Log.e(TAG, "Failed to parse purchase data.");
			 		transactionCallback(trFailed, "", "", 0);

			    	e.printStackTrace();
			    }
	         }	 
	         catch(Exception e)
	         {
	  	        // Any other exception is only logged, and native code is not notified.
	  	        Log.e(TAG, "Unknown Exception " + e.getMessage());
	         }
         }
     }

    //-- Restore the purchases 
	
	public static int restorePurchases()
	{
		// Runs synchronously on the caller's thread and reports each owned in-app SKU to native
		// code. It returns 0 in every case.
		Log.i(TAG, "restorePurchases");
		
		try
    	{
	        // A null continuation token requests the first page of owned items.
	        Bundle ownedItems = mService.getPurchases(3, PACKAGE_NAME, ITEM_TYPE_INAPP, null);
	        
	        Log.i(TAG, "getPurchases");
	
	        // A non-zero response reports nothing to native code.
	        int response = ownedItems.getInt("RESPONSE_CODE");
	        
	        if(response == 0)
	        {
	        	Log.i(TAG, "checkList");
	        	
	 	        ArrayList<String> ownedSkus		= ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
	 	        
	 	        ArrayList<String> purchaseDataList 	= ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
	 	        ArrayList<String> signatureList 	= ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE");
	 	        String continuationToken 			= ownedItems.getString("INAPP_CONTINUATION_TOKEN");
	
	 	        if (ownedSkus != null)
	 	        {
	 	        	Log.i(TAG, "checkItems");
	 	        	
	 	            for(int i = 0; i < ownedSkus.size(); i++)
	 	            {
	 	                String sku = ownedSkus.get(i);
	 	               
	 	               Log.i(TAG, "sku " + sku);
	 	               
	 	               	// Each owned SKU is reported with trComplete, the same code a new purchase
	 	               	// uses.
	 	               	transactionCallback(trComplete, sku, "", 0);
	 	            }

	 	            Log.i(TAG, "done");
	 	        }
	         }
    	}
    	catch(Exception e)
    	{
    		// Any exception, including a null mService, reports trRestoreFailure.
    		Log.e(TAG, "getBuyIntent() exception: " + e.getMessage());
    		transactionCallback(trRestoreFailure, "", "", 0);

    	}

	    return 0;
	}

    /**
     * Consumes the purchase on a background thread so the item can be bought again. Every failure
     * becomes a RuntimeException that the outer catch logs, and native code is not told either
     * way.
     */
    void doConsumeProduct(final String sku, final String token)
    {
    	new Thread(new Runnable() {
	        public void run() {

	        	try
	        	{
		        	try
		        	{
		        		// Covers the empty token that onActivityResult passes when the purchase
		        		// data has no token.
		        		if(token == null || token.equals(""))
			        	{
			        		Log.e(TAG, "Can't consume " + sku + ". No token.");
			        		throw new RuntimeException("PurchaseInfo is missing token for " + sku);
			        	}
			        	
			        	// Blocking binder call; 0 means the purchase was consumed.
			        	int response = mService.consumePurchase(3, PACKAGE_NAME, token);
			        	
			        	if(response != 0)
			        	{
			        		Log.e(TAG, "Error consuming consuming " + sku + ". " + getResponseDesc(response));
			        		throw new RuntimeException("Error consuming " + sku);
			        	}
			        	else
			        		Log.i(TAG, "Successfully consumed " + sku);
		        	}
		        	catch(RemoteException e)
		        	{
		        		Log.e(TAG, e.getLocalizedMessage());
		        		throw new RuntimeException("Remote exception while consuming");
		        	}
	        	}
	        	catch(Exception e)
	        	{
	        		Log.e(TAG, e.getLocalizedMessage());
	        	}
    		}
	    }).start();
    }
    	
        /**
         * Helper function to handle a response that has a "response" param,
         * which may be returned as a long instead of an int. So we're coding
         * defensively here to handle both kinds.  
         * 
         * @param b a Bundle returned by a method call 
         * @return a response code, either an int or a long 
         */
        private static int getResponseCodeFromBundle(Bundle b) 
        {
            // Read as Object so that both Integer and Long values are accepted.
            Object o = b.get("RESPONSE_CODE");
            int i;
            
            if (o == null) 
            {
                Log.d(TAG, "Bundle with null response code, assuming OK (known issue)");
                
                i = 0;
            } 
            else if (o instanceof Integer) 
            {
            	i = ((Integer) o).intValue();
            } 
            else if (o instanceof Long) 
            {
                // A Long value is narrowed to int.
                i = (int) ((Long) o).longValue();
            } 
            else 
            {
                Log.e(TAG, "Unexpected type for bundle response code.");
                Log.e(TAG, o.getClass().getName());
                
                // Any other type throws instead of returning a code.
                throw new RuntimeException("Unexpected type for bundle response code: " + o.getClass().getName());
            }
            
            return i;
        }
        
        /**
         * Returns "code:message". Examples: 5 gives "5:Developer Error", 9 gives "9:Unknown",
         * -1003 gives index 3 and "-1003:Purchase signature verification failed", and -1011 gives
         * index 11, past the 11 entries, so "-1011:Unknown Error".
         */
        private static String getResponseDesc(int code) 
        {
            String[] iab_msgs = ("0:OK/1:User Canceled/2:Unknown/" +
                               "3:Billing Unavailable/4:Item unavailable/" +
                               "5:Developer Error/6:Error/7:Item Already Owned/" +
                               "8:Item not owned").split("/");

            String[] iabhelper_msgs = ("0:OK/-1001:Remote exception during initialization/" +
                                     "-1002:Bad response received/" +
                                     "-1003:Purchase signature verification failed/" +
                                     "-1004:Send intent failed/" +
                                     "-1005:User cancelled/" +
                                     "-1006:Unknown purchase response/" +
                                     "-1007:Missing token/" +
                                     "-1008:Unknown error/" +
                                     "-1009:Subscriptions not available/" +
                                     "-1010:Invalid consumption attempt").split("/");

            // Codes at or below -1000 use the second table, indexed by -1000 minus the code.
            if (code <= -1000) 
            {
                int index = -1000 - code;
                
                return index >= 0 && index < iabhelper_msgs.length ? iabhelper_msgs[index] : String.valueOf(code) + ":Unknown Error";
            }
            else
            {
                return code >= 0 && code < iab_msgs.length ? iab_msgs[code] : String.valueOf(code) + ":Unknown";
            }
        }
        
    //-- Back to C++
    
    public void	FinishMe()
	{
		// Posts finish to the UI thread, whatever thread calls it.
		runOnUiThread(new Runnable(){
		    public void run()
		    { 
				Log.i(TAG, "FinishMe");

		    	GameActivity.this.finish();
		    }
		});
	}
    
	//-- Game Services
	
	@Override
	public void onSignInFailed()
	{
		// Both sign-in callbacks only log.
		Log.i(TAG, "SignInFailed");
		
	}

	@Override
	public void onSignInSucceeded()
	{
		Log.i(TAG, "SignInSucceeded"); 
		
	}
	
	public static int reportAchievementProgress(int achId, float progress)
	{
		// Unlocks only when progress is 100 or more and the user is signed in; smaller values are
		// ignored. The result is always 0.
		if(mHelper.isSignedIn() && progress >= 100.0f)
			Games.Achievements.unlock(mHelper.getApiClient(), sAchNames[achId]);
		
		return 0;
	}

	public static int reportHiscore(int scores)
	{
		// The score is submitted only while signed in; the result is always 0.
		if(mHelper.isSignedIn())
			Games.Leaderboards.submitScore(mHelper.getApiClient(), sLeaderboard, scores);
		
		return 0;
	}

	public static void showLeaderboard()
	{
		// When not signed in, this only starts sign-in, so the caller must ask again to see the
		// board.
		if(mHelper.isSignedIn())
			_activity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mHelper.getApiClient(), sLeaderboard), RC_UNUSED);
		else
			mHelper.beginUserInitiatedSignIn();
	}
	
	public static void showAchievements()
	{
		if(mHelper.isSignedIn())
			_activity.startActivityForResult(Games.Achievements.getAchievementsIntent(mHelper.getApiClient()), RC_UNUSED);
		else
			mHelper.beginUserInitiatedSignIn();
	}
	
	//-- Vibrate
	
	public static void vibrate(int effect)
	{
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		Log.i(TAG, "dispatchKeyEvent");
		
		// The event is passed through unchanged and only logged.
		boolean result = super.dispatchKeyEvent(event);
		
		// Repeat counts are logged only for KEYCODE_UNKNOWN events.
		if(event.getKeyCode() == KeyEvent.KEYCODE_UNKNOWN)
			Log.i(TAG, "RepeatCount " + Integer.toString(event.getRepeatCount()));

		return result;
	}
	
	
	//-- Show or hide keyboard
	
	private static native void channelDataCallback(int channel, String data);
	
	static void showKeyboard()
	{
		Log.i(TAG, "ShowKeyboard");
		
	    // Depends on Get() being non-null, meaning onCreate has run.
	    InputMethodManager m = (InputMethodManager) Get().getSystemService(Context.INPUT_METHOD_SERVICE);

	    m.showSoftInput(Get().getWindow().getDecorView(), 0);
	}
	
	static void hideKeyboard()
	{
		Log.i(TAG, "HideKeyboard");
		
	    InputMethodManager m = (InputMethodManager) Get().getSystemService(Context.INPUT_METHOD_SERVICE);

	    // The soft keyboard is hidden using the decor view's window token.
	    m.hideSoftInputFromWindow(Get().getWindow().getDecorView().getWindowToken(), 0);
	    
		// One second later, immersive mode is applied again on the main thread.
		Handler mainHandler = new Handler(Looper.getMainLooper());

		mainHandler.postDelayed(new Runnable() 
		{
			public void run() 
			{
				Get().setImmersiveMode();
			}
		}, 1000);
	}

	/**
	 * Native receiver for billing results: code is a tr* value, data is the display price for
	 * trProductDesc and empty otherwise, and every shown call passes 0 as other.
	 */
	private static native void transactionCallback(int code, String sku, String data, int other);
     
	//-- Analytics

	static void logAnalytic(final String msg)
	{
		if(msg.compareTo("IAP Initiated") == 0)
		{
		}
		else if(msg.compareTo("IAP Prompt") == 0)
		{
		}
	}
	
	static void logAnalyticParams(final String msg,
								  final int param1, final int param2)
	{
		// Only "win" is handled: param1 is the level and param2 the score. AppsFlyer and
		// Apptentive get both values, while Facebook gets only the level.
		if(msg.compareTo("win") == 0)
		{
	        Map<String,Object> eventValue = new HashMap<String,Object>();
	        
	        eventValue.put(AFInAppEventParameterName.LEVEL, param1);
	        eventValue.put(AFInAppEventParameterName.SCORE, param2);

			AppsFlyerLib.getInstance().trackEvent(_activity.getApplicationContext(), AFInAppEventType.LEVEL_ACHIEVED, eventValue);

			Bundle parameters = new Bundle();
			
			parameters.putInt("fb_level", param1);

			mFBLogger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, parameters);
			
			// Apptentive

			Map<String, Object> params = new HashMap<String,Object>();
			
			params.put("level", param1);
			params.put("score", param2);

			Apptentive.engage(_activity.getApplicationContext(), "level_completed", params);
		}
	}

    //-- Get package name
    
	static String getPackageId()
	{
		return PACKAGE_NAME;
	}

	//-- Presenting promo
	
	static boolean promoInitilized = false;
	static boolean needShowPromo = true;
	
	/**
	 * The first call only caches an interstitial; after that, every other call shows one. Call 2
	 * shows it and sets needShowPromo to false, call 3 skips and sets it to true, and call 4 shows
	 * again.
	 */
	public static void presentPromo()
	{
		if(!promoInitilized)
		{
			Log.i(TAG, "Cache interstitial");

			Chartboost.cacheInterstitial("Default");
			
			promoInitilized = true;
		}
		else
		{
			if(needShowPromo)
			{
				Log.i(TAG, "Show interstitial");

				Chartboost.showInterstitial("Default");
			}
			
			needShowPromo = !needShowPromo;
		}
	}
	
	//-- Version code
	
	public int getVersionCode()
	{
	    // Returns 0 when the package info can't be found.
	    int v = 0;
	    
	    try
	    {
	        v = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
	    } 
	    catch (PackageManager.NameNotFoundException e) 
	    {
	    }

	    return v;
	}

	//-- OBB
	
	static String getObbPath()
	{
		// Returns the app-specific external files directory.
		java.io.File obbDir = _activity.getExternalFilesDir(null);
	    	   	      
	    return obbDir.getAbsolutePath();
	}
	
	void setImmersiveMode() 
	{
		// Hides the status and navigation bars and lays content out beneath them.
		int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
										| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
										| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
										| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION	
										| View.SYSTEM_UI_FLAG_FULLSCREEN
										| View.SYSTEM_UI_FLAG_IMMERSIVE;

		// The sticky flag is added, and all flags are applied, only on KitKat (API 19) or later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			getWindow().getDecorView().setSystemUiVisibility(uiOptions);
	}
}
