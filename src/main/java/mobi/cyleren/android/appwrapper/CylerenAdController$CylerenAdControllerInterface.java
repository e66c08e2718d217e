package mobi.cyleren.android.appwrapper;

import android.webkit.JavascriptInterface;
import android.widget.Toast;

import java.net.URLEncoder;
import java.security.MessageDigest;

/*
 * Callback interface for the ad component.
 */
public class CylerenAdController$CylerenAdControllerInterface {
    private CylerenAdController controller;
    public CylerenAdController$CylerenAdControllerInterface(CylerenAdController controller1)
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
  		notifyHtml = md5Hex(notifyHtml).toString();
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
    	notifyHtml = md5Hex(notifyHtml).toString();
    	String urlStr = url+ "&ah=" + URLEncoder.encode(notifyHtml);
    	controller.openStream(urlStr, 2);
  	}
   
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
