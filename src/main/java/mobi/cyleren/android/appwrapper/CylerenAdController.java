/*
 * Builds an ad request URL from device, locale, telephony and configuration data, downloads the ad
 * over HTTP, caches its bytes per zone id and hands the HTML to the UI through a Handler, calling
 * loadMainApp when a request fails or returns no ad. invokeApplication reads the manager's config
 * bundle, starts a TimeoutTask that runs once per second plus DataFetchThread workers, and then
 * chooses between a static ad, an SNS widget page or a pending config fetch. These threads and the
 * UI runnable share plain fields such as viewState, connectionStartTime and connectionTimedOut,
 * and every viewState change here is followed by posting uiUpdater. A nested JavaScript bridge
 * lets page script show toasts, record notification URLs and send notifications back through
 * openStream.
 */
package mobi.cyleren.android.appwrapper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Timer;
import java.util.Vector;

import mobi.cyleren.org.ormma.view.OrmmaView;

public class CylerenAdController implements CylerenConstants{

	//The ad controller gets the config values from the ad manager,
	//fetches the ad from the ad server and gauges the internet connection
	Context					context;
	/**
	 * Keys are notification URLs and each value is the string "false"; the bridge methods below
	 * add keys and ignore duplicates.
	 */
	Hashtable 				notifyUrls							= new Hashtable();
	CylerenAdManager			adManager;
	Handler 				uiHandler;
	/**
	 * Set just before each post of uiUpdater.
	 */
	int 					viewState;
	public Bundle 			cylerenConfigBundle;
	public boolean 			adLoaded;
	/**
	 * Zero means no timed request is in flight. openStream records the start time for
	 * non-notification requests and resets it to zero once a response code arrives or the request
	 * fails; fetchAd also resets it.
	 */
	public long 			connectionStartTime					= 0L;
	long					fetchStartTime						= 0L;
	public boolean 			startThread;
	String 					adUrl								= "";
	String 					zoneId								= "";
	private int 			screenWidth 						= 0;
	private int 			screenHeight 						= 0;
	boolean 				configFetchPending 					= false;
	private String 			userAgent;
	/**
	 * Defaults to 20 unless the bundle's "timeout" key overrides it in applyConfigBundle.
	 */
	int 					timeoutSeconds 						= 20;
	/**
	 * Stays -1 unless the bundle's "proceedTime" is a plain number without '<'.
	 */
	int 					proceedTime 						= -1;
	String 					connectionErrorMessage 				= "Data connection unavailable";
	String 					retryLabel 							= "Retry";
	String 					closeLabel 							= "Exit";
	public boolean 			connectionTimedOut 					= false;
	
	private WebView webView;		
	
	/* Ad caching stuff*/
	public static String 	showAt 								= "start";
	LinearLayout 			adPanel;		// Views for static ad
	public OrmmaView 		adComponentView;
	public boolean 			staticAdActive 						= false;
	boolean 				notifiedOnce 						= false;
	public boolean 			staticAdShown 						= false;
	public boolean 			enableWaitingScreen 				= false;
	private String 			snsUrl 								= "http://sns.vendor.example/sns/getWidget.php?";
	public String 			skipLabel 							= "Skip Ad";
	public String 			exitLabel 							= "Exit" ;
	public String 			cancelLabel 						= "Cancel" ;
	boolean 				exitAdCaching 						= false;
	private String 			snsZoneId 							= "";
	private String 			gameIdUrl 							= "http://gameid.vendor.example/getGameId.php?";
	boolean 				waitingForAd 						= false;
	boolean 				adReady 							= false;
	ProgressBar 			progressBar;
	boolean 				mandatoryViewShown 					= false;
	public boolean 			showSkipButton 						= false;
	public boolean 			showExitButton 						= false;
	public boolean 			showCancelButton 					= false;
	/**
	 * Holds the X-CYLEREN-CONTEXT header from the last ad response and sends it back on the next
	 * ad request; openStream clears it whenever showAt is "start".
	 */
	public static String 	cylerenContext						= null;
	File 					tempAdFile 							= null;	
	/**
	 * A single runnable that is reused for every UI post in this class.
	 */
	final Runnable 			uiUpdater 							= new UiUpdateRunnable(this);
	
	/**
	 * Static and shared by all controllers. It maps a zone id to the raw ad bytes, and loadMainApp
	 * removes the entry for the current zone.
	 */
	public static Hashtable 	cache 							= new Hashtable();
	public static boolean 		snsPageLoaded 					= false;
	public static boolean		sns								= false;
	public static String 		snsPosition 					= "1";
	public static boolean 		closeCylerenActivity				= false;
	public static boolean 		cylerenAdManagerActivityForced	= false;
	
	
	String adHtml = ""; // holds the HTML for the ad.
	/**
	 * Read by loadMainApp: while false, the position-2 static ad may be shown instead of
	 * finishing.
	 */
	public boolean adDeliverdSuccess = false;
	
	/**
	 * Screen size is copied once from the manager's static fields, so later changes to them are
	 * not seen here.
	 */
	public CylerenAdController(Context context, CylerenAdManager adManager){
		this.context = context;
		this.adManager = adManager;
		uiHandler = new Handler();
		jsInterface = new CylerenAdControllerInterface(this);
		screenWidth = CylerenAdManager.width;
		screenHeight = CylerenAdManager.height;
		
	}
	
	CylerenAdControllerInterface jsInterface;
		
	/**
	 * Returns a response stream only for an HTTP 200 on a non-notification request. Otherwise it
	 * returns null, which callers treat as failure.
	 */
	InputStream openStream(String urlString, int openType) {
		// openType: 1: Ad download,
		//           2: Notification
		//	         3: sns page
		//           4: Game Id 
		InputStream stream = null;
		URL url;
		String postUrlString = "";
		try {
			if (openType == 1) {
				// The query of the given URL is sent as the POST body, the zone id as the query.
				String baseUrlString = urlString.substring(0, urlString.indexOf("?")) + "?" + zoneId;
				postUrlString = urlString.substring(urlString.indexOf("?") + 1).trim();
				urlString = baseUrlString.trim();
			}
			url = new URL(urlString);
			URLConnection urlConnection = url.openConnection();
			if(userAgent != null){
				urlConnection.setRequestProperty("User-Agent", userAgent);
			}
			// Start ads never send a context, so the header goes out only on later ad requests
			// after a response supplied one.
			if(openType == 1 && showAt.equalsIgnoreCase("start")){
				cylerenContext = null;
			}
			
			if(openType == 1 && cylerenContext != null && cylerenContext.trim().length() != 0){
				urlConnection.setRequestProperty("X-CYLEREN-CONTEXT", cylerenContext);
			}
			
			// Any non-HTTP connection throws here and ends in the catch below with a null result.
			if (urlConnection instanceof HttpURLConnection) {
				HttpURLConnection httpConnection = (HttpURLConnection) urlConnection;
				if (openType == 1) {
					String postData = "";
					// Only six characters are rewritten, so '&' and '=' survive as form
					// separators. Content-length is computed from the same default-charset bytes
					// that are written.
					postData += escapeSpecialChars(postUrlString);
					httpConnection.setRequestMethod("POST");
					httpConnection.setDoOutput(true);
					httpConnection.setDoInput(true);
					httpConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					httpConnection.setRequestProperty("Content-length",postData.getBytes().length + "");
					OutputStream os = httpConnection.getOutputStream();
					os.write(postData.getBytes());
					os.flush();
					os.close();
				} else {
					httpConnection.setAllowUserInteraction(false);
					httpConnection.setInstanceFollowRedirects(true);
					httpConnection.setRequestMethod("GET");
				}
				// A start time that is already running is kept, so a retry doesn't restart the
				// clock. Notification requests (type 2) never touch it.
				if (openType != 2) {
					if (connectionStartTime == 0L) {
						connectionStartTime = System.currentTimeMillis();
						connectionTimedOut = false;
					}
				}
				httpConnection.connect();
				int responseCode = httpConnection.getResponseCode();
				connectionStartTime = 0L;
				connectionTimedOut = false;
				if (openType != 2) {
					viewState = 3;
					uiHandler.post(uiUpdater);
				}
				
				// A notification's response body is never read. For other request types, any
				// non-200 code disconnects and calls loadMainApp with 96.
				if (openType != 2 && responseCode == HttpURLConnection.HTTP_OK) {
					stream = httpConnection.getInputStream();
					
					if(openType == 1 && urlConnection.getHeaderField("X-CYLEREN-CONTEXT") != null){
						cylerenContext = urlConnection.getHeaderField("X-CYLEREN-CONTEXT");
					}
				} else if (openType != 2 && responseCode != HttpURLConnection.HTTP_OK) {
					httpConnection.disconnect();
					loadMainApp(96, false);
				}
			} else {
				throw new IOException("Not an HTTP connection");
			}
		} catch (Exception ex) {
			connectionStartTime = 0L;
			connectionTimedOut = false;
		}
		return stream;
	}
	/**
	 * Percent-encodes only '-', '<', '>', '/', space and ':', and passes every other character
	 * through unchanged; for example "a b/c" becomes "a%20b%2Fc". Null input gives null.
	 */
	static String escapeSpecialChars(String mString){
        if(mString != null){
   			 StringBuffer buff = new StringBuffer();
   			 for(int i = 0; i < mString.length(); i++ ){
   				 char mChar= mString.charAt(i);
   				 switch(mChar){
   				 	case '-':{
   				 		buff.append("%2D");
   				 		break;
   				 	}
   				 	case '<':{
   				 		buff.append("%3C");
   				 		break;
   				 	}
   				 	case '>':{
   				 		buff.append("%3E");
   				 		break;
   				 	}
   				 	case '/':{
   				 		buff.append("%2F");
   				 		break;
   				 	}
   				 	case ' ':{
   				 		buff.append("%20");
   				 		break;
   				 	}
   				 	case ':':{
   				 		buff.append("%3A");
   				 		break;
   				 	}
   				 	default:{
   				 		buff.append(mChar);
   				 	}
   				 }
   			 }
			 return buff.toString();

         }
 		return null;
	}  
	
	/**
	 * Order matters here: the bundle and showAt are read first, then the timer and a first
	 * DataFetchThread start, and only after that is the URL built. Any exception ends the setup
	 * silently and skips the later steps, including the branch at the end.
	 */
	public void invokeApplication() {
		try {
			cylerenConfigBundle = adManager.cylerenConfigBundle;
			showAt = cylerenConfigBundle.getString("showAt");
			startThread = true;

			Timer timer = new Timer(); 			
			timer.scheduleAtFixedRate(new TimeoutTask(this), 0, 1000);
			new DataFetchThread(this).start();
			/*
			 * Build the URL
			 */
			webView = new WebView(adManager.getApplicationContext());
    		userAgent = webView.getSettings().getUserAgentString();
    		float zoomFactor = webView.getScale();
    		adUrl = "http://ads.vendor.example/delivery/adapi.php?ua=" + URLEncoder.encode(userAgent,"UTF-8") + "&vr="+ URLEncoder.encode("a0.1.15","UTF-8") + "&app=1&ml=html&zf="+ URLEncoder.encode(zoomFactor+"","UTF-8");
    		// The smaller side is always sent as sw. For example, 800x480 in landscape gives
    		// "&sw=480&sh=800".
    		if(screenWidth < screenHeight){
    			adUrl += "&sw=" + screenWidth;
    			adUrl += "&sh=" + screenHeight;
    			
    		}else{
    			adUrl += "&sw=" + screenHeight;
    			adUrl += "&sh=" + screenWidth;
    		}
			adUrl += "&vs3=1";
			adUrl += "&vsm=1";
			try {
				adUrl += "&pl=AN";
				// "h5=1" is added only on API level 10 (GINGERBREAD_MR1) or newer.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1)
					adUrl += "&h5=1";												
				adUrl += "&pv="+ URLEncoder.encode(Build.VERSION.RELEASE + "~"+ Build.VERSION.SDK, "UTF-8");
			} catch (Exception te) {
			}
			// Applied after the base parameters and before the telemetry ones.
			applyConfigBundle();

			// Each telemetry parameter has its own try block, so one failure only leaves out that
			// one parameter.
			TelephonyManager mgr = (TelephonyManager) adManager
					.getSystemService(Context.TELEPHONY_SERVICE);
			try {
				String android_id = Settings.Secure.getString(adManager
						.getContentResolver(), Settings.Secure.ANDROID_ID);
				if (android_id != null) {
					adUrl += "&aid=" + URLEncoder.encode(android_id, "UTF-8");
				}
			} catch (Exception telem) {
			}
			try {
				String networkOperator = mgr.getNetworkOperator();
				if (networkOperator != null) {
					adUrl += "&no="
							+ URLEncoder.encode(networkOperator, "UTF-8");
				}
			} catch (Exception telem) {
			}
			try {
				String simOperator = mgr.getSimOperator();
				if (simOperator != null) {
					adUrl += "&so=" + URLEncoder.encode(simOperator, "UTF-8");
				}
			} catch (Exception telem) {
			}
			// Location parameters are added only when "locationAds" equals "true" (ignoring case)
			// and the phone is GSM. Values of -1 are skipped, and a failed cast or null location
			// is caught.
			try {
				if(cylerenConfigBundle.containsKey("locationAds") && cylerenConfigBundle.getString("locationAds").equalsIgnoreCase("true")){
					if (mgr.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
						GsmCellLocation loc = (GsmCellLocation) mgr.getCellLocation();
						int lac = loc.getLac();
						if (lac != -1) {
							adUrl += "&lac=" + URLEncoder.encode(lac + "", "UTF-8");
						}
					}
				}
					
			} catch (Exception telem) {
			}
			try {
				if(cylerenConfigBundle.containsKey("locationAds") && cylerenConfigBundle.getString("locationAds").equalsIgnoreCase("true")){
					if (mgr.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
						GsmCellLocation loc = (GsmCellLocation) mgr.getCellLocation();
						int cid = loc.getCid();
						if (cid != -1) {
							adUrl += "&ce=" + URLEncoder.encode(cid + "", "UTF-8");
						}
					}
				}
			} catch (Exception telem) {
			}			
			try {
				// The "lc" value is the default locale's language code, for example "en".
				String country = Locale.getDefault().getLanguage();
				if (country != null) {
					adUrl += "&lc="
							+ URLEncoder.encode(country, "UTF-8");
				}
			} catch (Exception telem) {
			}

			try {
				PackageManager packageManager = context.getPackageManager();
				final String name = (String) packageManager.getApplicationInfo(context
						.getPackageName(), PackageManager.GET_META_DATA).loadLabel(packageManager);
				if (name != null) {
					adUrl += "&mn=" + URLEncoder.encode(name, "UTF-8");
				}
			} catch (Exception telem) {
			}

			// Appended after trimming, with spaces turned into '+' and no other encoding, so it
			// must already be in query form; for example "a=1 b" becomes "&a=1+b".
			try {
				if (cylerenConfigBundle.containsKey("cylerenAdParam")
						&& cylerenConfigBundle.getString("cylerenAdParam").trim()
								.length() > 0) {
					adUrl += "&"
							+ cylerenConfigBundle.getString("cylerenAdParam").trim()
									.replaceAll(" ", "+");
				}
			} catch (Exception telem) {
			}

			// Finished building URL.
			if (cylerenConfigBundle.containsKey("staticAdPosition") && (cylerenConfigBundle.get("staticAdPosition").equals("1"))) {
				showStaticAd();
			/*--------
			 *  SNS Specific Code
			 *---------
			 */
			} else if(showAt.equals("end") && sns && !(cylerenConfigBundle.containsKey("cache")) && snsPosition.equals("1")){ 
				enableWaitingScreen = true;
				new DataFetchThread(this).start();
				loadSns();
		    /*--------X-X-X-X-X-X-X-X----
			 *  End of  SNS Specific Code
			 * ----XXXXXXXXXXXXXXX-----
			 */
			} else {
				enableWaitingScreen = true;
				new DataFetchThread(this).start();
				fetchConfig();
			}
		} catch (Exception lfex) {
		}
	}
	
	/**
	 * Views that are null are skipped. The ad view reference is dropped even when clearing it
	 * fails part way.
	 */
	public void clearAdPanel() {
		try {
			if (adComponentView != null) {
				adComponentView.clearCache(true);
				adComponentView.clearHistory();				
				adComponentView.clearView();
				System.gc();
			}
			if(adPanel != null) {
				adPanel.removeAllViews();	
			}
			adComponentView = null;
		} catch (Exception e) {
		}
	}

	// Marks the config fetch as pending.
	public void fetchConfig() {
		configFetchPending = true;
	}
	/**
	 * All keys share one try block, so the first value that fails to parse leaves the remaining
	 * keys unapplied. Only "minimumSessionTime" is trimmed before parsing.
	 */
	private void applyConfigBundle() {
		try {
			if (cylerenConfigBundle != null) {
				if (cylerenConfigBundle.containsKey("minimumSessionTime")) {
					adManager.minimumSessionTimeInSeconds = Integer.parseInt(cylerenConfigBundle
							.get("minimumSessionTime").toString().trim());
				}
				if (cylerenConfigBundle.containsKey("timeout")) {
					timeoutSeconds = Integer.parseInt(cylerenConfigBundle.get(
							"timeout").toString());
				}
				if (cylerenConfigBundle.containsKey("proceedTime")) {
					if (cylerenConfigBundle.getString("proceedTime").indexOf("<") == -1) { // static number
						proceedTime = Integer.parseInt(cylerenConfigBundle.get(
								"proceedTime").toString());
					}

				}
			}
		} catch (Exception afx) {
		}
	}
	
	/**
	 * Method is used to load and show main application in adcontroller.
	 */
	public void loadMainApp(int exitCode, boolean isINJresponseSuccess) {
		// Shows the position-2 static ad instead of finishing only when no ad was delivered,
		// showAt isn't "mid", the caller reports no success and the static ad hasn't been shown
		// yet. showStaticAd sets staticAdShown, so this fallback happens at most once. A null
		// bundle throws and is caught, which means nothing happens.
		try {
			if(!adDeliverdSuccess && "2".equals(cylerenConfigBundle.get("staticAdPosition")) && !cylerenConfigBundle.getString("showAt").equals("mid") && !isINJresponseSuccess && !staticAdShown){
				showStaticAd();	
			}else{
				viewState = 6;
				uiHandler.post(uiUpdater);
				if(cylerenConfigBundle.containsKey("zoneId") && cache.containsKey(cylerenConfigBundle.get("zoneId").toString()))
					cache.remove(cylerenConfigBundle.get("zoneId").toString());
				// Both cached ad files are deleted whichever one was used, before the manager
				// finishes.
				deleteCachedFile("startAd.html");
				deleteCachedFile("endAd.html");
				adManager.finish();				
			}			
		} catch (Exception lx) {
		}
		
	}


	/**
	 * The bytes are decoded with the platform default charset. A body that is blank or starts with
	 * '{' is treated as no ad and calls loadMainApp with 99; anything else is taken as ad HTML.
	 */
	void handleAdData(byte[] adBytes) {
		adHtml = new String(adBytes);
		if (adHtml.trim().length() != 0 && !adHtml.startsWith("{")) {
			adLoaded = true;	
			viewState = 4;
			uiHandler.post(uiUpdater);
		}else{ // no ad
			adDeliverdSuccess = false;
			viewState = 1;
			uiHandler.post(uiUpdater);
			loadMainApp(99, false);
		}
	}

	// Downloads the ad for the configured zone and shows it, or falls back to the main app.
	void fetchAd() {
		if (cylerenConfigBundle.containsKey("zoneId")) {
			zoneId = cylerenConfigBundle.get("zoneId").toString();
			staticAdShown = false;
			// The cache key is the zone id, so a zone already cached returns true without touching
			// the network.
			boolean downloaded = downloadAndCache(adUrl + "&showat=" + URLEncoder.encode(cylerenConfigBundle.getString("showAt"))
					+ "&zoneid=" + URLEncoder.encode(cylerenConfigBundle.get("zoneId").toString()),
					cylerenConfigBundle.get("zoneId").toString());
			// The timing state is reset whether or not the download succeeded.
			connectionStartTime = 0L;
			connectionTimedOut = false;
			viewState = 3;
			uiHandler.post(uiUpdater);
			if (downloaded) {
				adManager.adAvailable = true;
				handleAdData((byte[]) cache.get(cylerenConfigBundle.get("zoneId").toString()));
			} else if (cylerenConfigBundle.getString("viewMandatory").equalsIgnoreCase("true")
					&& cylerenConfigBundle.getString("showAt").equalsIgnoreCase("start")
					&& !adManager.runExitInstance) {
				showViewMandatory();
			} else {
				loadMainApp(100, false);
			}
		} else {
			loadMainApp(100, false);
		}
	}

	/**
	 * Reads the whole body into memory in 1 KB chunks and stores it under cacheKey. A failure
	 * while closing the stream turns the result to false even though the bytes are already cached.
	 */
	boolean downloadAndCache(String url, String cacheKey) {
		boolean success = true;
		InputStream stream= null;
		try {
			if(cache.containsKey(cacheKey)){
				return true;
			}
			stream = openStream(url, 1);
			if (stream == null) {
				success = false;				
			} else{
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte buffer[] = new byte[1024];
				int n;
				while ((n = stream.read(buffer)) != -1)
					bos.write(buffer, 0, n);
				byte[] data =bos.toByteArray();	
				cache.put(cacheKey, data);	
				success = true;
			}
		} catch (Exception ioex) {
			success = false;
		} finally {
			try {
				if (stream != null) {
					stream.close();
				}
			} catch (IOException e) {
				success = false;
			}
		}
		return success;
	}
	
	//Caches the ad html to a file
	//(String whtml) html to be cached
	//(String fileName ) name of the file
	final File saveToCacheFile(String whtml, String fileName) {	 //Saves the String in a file under the cache directory.
		 // Any old file is deleted first. If createNewFile returns false, nothing is written but
		 // the file object is still returned. On an exception it calls loadMainApp with 500 and
		 // returns null.
		 File tempFile = null;
		try{
			File cacheDir = adManager.getCacheDir();
			tempFile = new File(cacheDir, fileName);
			tempFile.delete();
			if (tempFile.createNewFile()) {
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(tempFile);
					fos.write(whtml.getBytes());
				}catch(Exception e){
					e.printStackTrace();
					throw e;
				}finally {
					if (fos != null) {
						fos.close();
					}
				}
			}
			tempFile.deleteOnExit();
		}catch(Exception ex){	
			ex.printStackTrace();
			loadMainApp(500, false);
			return null;
		}
		 return tempFile;
	}
	
	/**
	 * Errors are only printed, so a missing file or directory doesn't stop loadMainApp.
	 */
	private void deleteCachedFile(String fileName){			
			try{
				File cacheDir = adManager.getCacheDir();
				File f = new File(cacheDir, fileName);
				f.delete();
			}catch(Exception ex){
				ex.printStackTrace();
			}
	}
	
	// Reads the ad file from the assets and returns it as a string.
	// String assetFileName name of the asset file read below	
	
	
	final String readAssetText(String assetFileName) {
		// Returns null when the asset can't be opened or available() reports 0 bytes. Line breaks
		// are removed so the HTML comes back on one line.
		String assetData = null;
		InputStream stream = null;
		try {
			AssetManager am = adManager.getAssets();
			stream = am.open(assetFileName);
			if (stream != null) {
				if (stream.available() != 0) {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte buffer[] = new byte[1024];
					int n;
					while ((n = stream.read(buffer)) != -1)
						bos.write(buffer, 0, n);
					byte[] data =bos.toByteArray();	
					assetData = new String(data);
					assetData = assetData.replaceAll("\n", "");
					assetData = assetData.replaceAll("\r", "");	
				}
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (stream != null) {
					stream.close();
				}
			} catch (Exception e) {
			}
		}
		return assetData;
	}

	/**
	 * Splits on the literal delimiter, not a regex, which matters for "|" and "." used by the
	 * callers. Every part is trimmed and empty parts are kept, so "a|b|" gives "a", "b", "". The
	 * result always has at least one element.
	 */
	private static String[] splitString(String str, String delimiter) {
		Vector lst = new Vector();
		String u = str;
		int index = u.indexOf(delimiter);
		while (index >= 0) {
			lst.addElement(u.substring(0, index));
			u = u.substring(index + delimiter.length());
			index = u.indexOf(delimiter);
		}
		lst.addElement(u);
		String result[] = new String[lst.size()];
		if (lst.size() > 0) {
			for (int i = 0; i < lst.size(); i++) {
				result[i] = ((String) lst.elementAt(i)).trim();
			}
		}
		return result;
	}
	/**
	 * Expects "supportedScreens" in the form "WxH|WxH...". The first pass sorts entries by width,
	 * largest first; the second pass orders entries of equal width by height, largest first. The
	 * first entry that fits within the screen wins; if none fits, or the screen size is 0, the
	 * last (smallest) entry is used.
	 */
	final String pickScreenVariant(String fileName){
		int sw = CylerenAdManager.width;
		int sh = CylerenAdManager.height;
		String basefileName = "";
		String results[] = splitString(cylerenConfigBundle.get("supportedScreens").toString(), "|");
		int sdim[] = new int[results.length];
		int sdim2[] = new int[results.length];
		
		for(int i = 0;i<results.length;i++){
			String dim[] = splitString(results[i].toLowerCase(), "x");
			sdim[i] = Integer.parseInt(dim[0]);
			sdim2[i] = Integer.parseInt(dim[1]);
		}
		for(int i = 0;i<results.length-1;i++){
			String i_res = results[i];
			int g_ind = i;
			int max  = sdim[i];
			int dim_orig = sdim[i];
			int dim_min2 = sdim2[i];
			for(int j =i; j < (results.length - 1); j++) {
				if(sdim[j + 1] > max){
					g_ind = j + 1;
					max = sdim[j + 1];
				}
			}
			results[i] = results[g_ind];
			sdim[i] = sdim[g_ind]; 
			sdim2[i] = sdim2[g_ind]; 
			
			results[g_ind] = i_res;
			sdim[g_ind] = dim_orig;
			sdim2[g_ind] = dim_min2;
		}
		
		for(int i = 0;i<results.length-1;i++){
			String i_res = results[i];
			int g_ind = i;
			int max  = sdim2[i];
			int dim_min = sdim[i];
			int min = sdim2[i];
			for(int j =i; j < (results.length - 1); j++) {
				if(sdim2[j + 1] > max && sdim[j+1] == dim_min){
					g_ind = j + 1;
					max = sdim2[j + 1];
					dim_min = sdim[j+1];
				}
			}
			results[i] = results[g_ind];
			sdim[i] = sdim[g_ind]; 
			sdim2[i] = sdim2[g_ind]; 
			
			results[g_ind] = i_res;
			sdim[g_ind] = dim_min;
			sdim2[g_ind] = min;
			
		}
		basefileName = "";
		int aw = 0;
		int ah = 0;
		// Example: "320x480|480x800|320x240" sorts to 480x800, 320x480, 320x240; on a 320x480
		// screen the first fails and 320x480 is picked.
		for(int i = 0;i< results.length;i++){
			if(sw >= sdim[i] && sh >= sdim2[i] ){
				aw = sdim[i]; 
				ah = sdim2[i]; 
				break;
			}
		}
		if(aw==0||ah==0|| sw==0 || sh==0){
			aw = sdim[results.length-1];
			ah = sdim2[results.length-1];
		}
		// The name needs at least one dot: "ad.v2.html" gives prefix "ad.v2" and suffix "html".
		String parts[] = splitString(fileName, ".");
		int lastIndex = parts.length -1;
		String suffix = parts[lastIndex];
		String prefix = "";
		for(int i =0; i<parts.length-1  ; i++){
			prefix += (parts[i] + ".");
		}
		prefix = prefix.substring(0, prefix.length()-1);
		// Tries "ad_320x480.html", then "ad_320X480.html", then "ad.html". The last name tried is
		// returned even if that asset doesn't exist.
		boolean check = assetExists(prefix+"_"+aw+"x"+ah+"." +suffix);
		basefileName = prefix+"_"+aw+"x"+ah+"." +suffix;
		if(!check){
			boolean check1 = assetExists(prefix+"_"+aw+"X"+ah+"."+suffix);
			basefileName = prefix+"_"+aw+"X"+ah+"."+suffix;
			if(!check1){
				check1 = assetExists(prefix+"."+suffix);
				basefileName = prefix+"."+suffix;
			}
		}
		return basefileName;
	}

	// Replaces the asset file name after "file:///android_asset/" in the html with
	// the variant that fits the screen.
	String localizeAssetPath(String html) {
		if (html.indexOf("file:///android_asset/") != -1) {
			int start = html.indexOf("file:///android_asset/");
			// Only the first asset reference is rewritten, and it ends at the next double quote;
			// with no closing quote the HTML is returned unchanged.
			int end = html.indexOf("\"", start);
			if (end == -1)
				return html;
			// 22 is the length of "file:///android_asset/"
			String assetName = html.substring(start + 22, end);
			start += 22;
			html = new StringBuffer().append(html.substring(0, start)).append(pickScreenVariant(assetName))
					.append(html.substring(end)).toString();
		}
		return html;
	}
	
	/**
	 * Existence is tested by opening and closing the asset. This uses the context's assets, while
	 * readAssetText uses the manager's.
	 */
	private boolean  assetExists(String f){
		boolean result = false;
		AssetManager am = context.getAssets();
		try {
		    am.open(f).close();
		    result = true;
		} catch (IOException e) {
		}
		return result;
	}
	public void showStaticAd(){
		// Set before the thread starts; loadMainApp reads it to prevent a second static fallback.
		staticAdShown = true;
		enableWaitingScreen = true;
		new DataFetchThread(this).start();
	}


	public void cacheExitAd(){
		enableWaitingScreen = true;
		new DataFetchThread(this).start();
		exitAdCaching = true;
	}
	
	public void spawnDataFetchThreadFromManager(){
		new DataFetchThread(this).start();
	}
	/**
	 * Makes two requests: first a game id, then the widget page, which goes through handleAdData
	 * under the same ad/no-ad rule. A null page stream calls loadMainApp with 901, and any
	 * exception is swallowed.
	 */
	public void loadSns(){
		try{
			PackageManager packageManager = context.getPackageManager();
			final String appName = (String) packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).loadLabel(packageManager);
			String gameId = "0";
			String packageName = adManager.getApplicationContext().getPackageName();
			int sw1,sh1;
			if(screenWidth < screenHeight){
				sw1 = screenWidth;
				sh1 = screenHeight;
			}else{
				sw1 = screenHeight;
				sh1 = screenWidth;
			}
			
			InputStream stream = null;
			// A "cache" value containing '<' is ignored and the zone id is used instead.
			if(cylerenConfigBundle.containsKey("cache") && cylerenConfigBundle.getString("cache").indexOf("<") == -1){
					snsZoneId = cylerenConfigBundle.getString("cache").trim();	
			}else{
				snsZoneId = cylerenConfigBundle.getString("zoneId").trim();
			}
			
			stream = openStream(gameIdUrl + "&zoneId="+ snsZoneId + "&mn=" + URLEncoder.encode(appName, "UTF-8") +"&pkg_name=" + URLEncoder.encode(packageName, "UTF-8"), 4);
			String data = null;
			if (stream != null) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte buffer[] = new byte[1024];
				int n;
				while ((n = stream.read(buffer)) != -1)
					bos.write(buffer, 0, n);
				stream.close();
				byte[] datas =bos.toByteArray();			
				data = new String(datas);
				// Takes the text after the first '='; for example "gameId=42" gives "42". With no
				// '=', indexOf returns -1 and the whole trimmed text is used. If no response
				// arrives, the id stays "0".
				gameId = data.trim().substring(data.trim().indexOf("=") + 1);
			}
			stream = openStream(snsUrl + "&zoneId="+ snsZoneId + "&gameId=" + URLEncoder.encode(gameId, "UTF-8") + "&mn=" + URLEncoder.encode(appName, "UTF-8")+"&pkg_name=" + URLEncoder.encode(packageName, "UTF-8") + "&sw=" + URLEncoder.encode(sw1 + "", "UTF-8") + "&sh=" + URLEncoder.encode(sh1 + "", "UTF-8") + "&zf="+ URLEncoder.encode(webView.getScale()+"","UTF-8"), 3);
			if (stream == null) {
				loadMainApp(901, false);
			}else{
				snsPageLoaded = true;
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte buffer[] = new byte[1024];
				int n;
				while ((n = stream.read(buffer)) != -1)
					bos.write(buffer, 0, n);
				stream.close();
				byte[] data1 =bos.toByteArray();
				handleAdData(data1);
			}
			
			
		}catch(Exception e){			
		}
	}
	public void showViewMandatory(){
		viewState = 7;
		uiHandler.post(uiUpdater);
	}
	
	public void showWaitingScreen() {
		viewState = 0;
		uiHandler.post(uiUpdater);
	}
	
	
	/*
	 * Callback interface for the ad component.
	 */
	public static class CylerenAdControllerInterface {
	    private CylerenAdController controller;
	    public CylerenAdControllerInterface(CylerenAdController controller1)
	    {
	        controller = controller1;
	    }
    
	    @JavascriptInterface
	    public void showMsg(final String msg){
	    	controller.uiHandler.post(new Runnable() {
	    		public void run() {
	    			Toast.makeText(controller.context, msg, Toast.LENGTH_SHORT).show();
	    		}
	    	});
	    }
	    @JavascriptInterface
	    public void notifyOnce(){
	    	controller.notifiedOnce = true;
	    	new DataFetchThread(controller).start();
	    }   
	  	@JavascriptInterface
	  	public void addNotifyUrlsToHashTable(final String notifyUrl){
	  		if(!controller.notifyUrls.containsKey(notifyUrl))
	  			controller.notifyUrls.put(notifyUrl,"false");
	  		else{
	  			return;
	  		}
	  	}
  
	  	@JavascriptInterface
	  	public void addNotifyUrlsToHashTable(final String notifyUrl,String notifyHtml){
	  		// The key includes the MD5 hex of the HTML, so the same URL with different HTML gives
	  		// separate entries. Hex digits pass through escapeSpecialChars unchanged.
	  		notifyHtml = md5Hex(notifyHtml);
	  		String url = notifyUrl+ "&ah=" + CylerenAdController.escapeSpecialChars(notifyHtml);
	  		if(!controller.notifyUrls.containsKey(url))
	  			controller.notifyUrls.put(url,"false");
	  		else{
	  			return;
	  		}
	  	}
    
	  	@JavascriptInterface
	  	public void showSkipPage() {
			controller.viewState = 5;
			controller.uiHandler.post(controller.uiUpdater);
		}
  	
	    @JavascriptInterface
	    public void notify(final String url, String notifyHtml){
	    	notifyHtml = md5Hex(notifyHtml);
	    	String urlStr = url+ "&ah=" + URLEncoder.encode(notifyHtml);
	    	controller.openStream(urlStr, 2);
	  	}
   
	    /**
	     * Turns the 16-byte MD5 digest of the default-charset bytes into 32 lowercase hex
	     * characters, high nibble first, so byte 0xA5 becomes "a5". On failure it returns an empty
	     * string.
	     */
	    private static String md5Hex(String data) {
			String retVal = "";
		    try {
		        byte[] bytes = data.getBytes();
		        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
		        messageDigest.update(bytes);
		        bytes = messageDigest.digest();
		        final char[] HEX_CHARS = {'0', '1', '2', '3', '4', '5','6', '7', '8', '9', 'a',
			        'b', 'c', 'd', 'e', 'f' };
		        char[] chars = new char[2 * bytes.length];
		        for (int i = 0; i < bytes.length; ++i){
		           chars[2 * i] = HEX_CHARS[(bytes[i] & 0xF0) >>> 4];
		           chars[2 * i + 1] = HEX_CHARS[bytes[i] & 0x0F];
		        }
		        retVal = new String(chars);
		    }catch(Exception e) {
		    	e.printStackTrace();
		    } 
		    return retVal;
		}  
	}
}
