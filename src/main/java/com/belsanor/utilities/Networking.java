/*
 * Wraps HTTP access for an Android activity. Each request method first checks connectivity, then
 * builds a fresh Apache HttpClient with a single-connection manager and the stored username and
 * password, and sends one request. The reply becomes a string or a bitmap. Form parameters
 * gathered through addParam are shared by getDataFromURL and postDataToURL on the same instance,
 * and GET calls record a total-entries header into a counter read back through getTOTAL_ENTRIES. A
 * separate login step posts the cached user's credentials to a community login page and copies the
 * resulting cookie into the WebView cookie store.
 */
package com.belsanor.utilities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.belsanor.common.Cache;
import com.belsanor.common.BelsanorException;
import com.belsanor.models.LoginInformation;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLKeyException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.ByteArrayBuffer;

public class Networking {

	/**
	 * Compared alongside the platform WIFI and MOBILE type constants in isOnline, so an active
	 * network of this type also counts as online.
	 */
	private static final int TYPE_WIMAX = 6;
	/**
	 * Needed for the connectivity service, for building a Persistance on every request and for
	 * creating the WebView cookie sync manager in login.
	 */
	private Activity context;
	/**
	 * Nothing in this class clears the list, so every GET query string and url-encoded POST body
	 * from this instance carries all pairs added so far, duplicates included.
	 */
	private ArrayList <NameValuePair> params;
	/**
	 * Written only by getDataFromURL when the reply has the total-entries header; otherwise it
	 * keeps its previous value, which starts at 0.
	 */
	private int TOTAL_ENTRIES;

	public Networking(Activity act){
		context = act;
		params = new ArrayList<NameValuePair>();
	}

	/**
	 * Appends rather than replaces: adding page=1 and then page=2 makes the next GET carry
	 * ?page=1&page=2.
	 */
	public void addParam(String key_param, String value_param){
		params.add(new BasicNameValuePair(key_param, value_param));
	}

	/**
	 * False when there is no active network or its type is none of the three accepted ones;
	 * otherwise the answer is whether that network is currently connected, so a network that is
	 * still connecting reports false.
	 */
	public boolean isOnline() {

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
				Activity.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null) 
		{    
			int netType = netInfo.getType();
			if (netType == ConnectivityManager.TYPE_WIFI ||
					netType == ConnectivityManager.TYPE_MOBILE ||
					netType == TYPE_WIMAX) 
			{        
				return netInfo.isConnected();
			} 
			else
			{
				return false;
			}
		}
		else 
		{
			return false;
		}
	}

	/**
	 * Sends a GET to the stored server and returns the body as a string. Status 200 yields the
	 * body, and 401, 406, 404 and 500 each raise a BelsanorException with a fixed message. Any
	 * other status raises the generic failure message. Being offline fails before any Persistance
	 * or client is created.
	 */
	public String getDataFromURL(String url) throws BelsanorException , SocketTimeoutException,ClientProtocolException, IOException {
		if (!isOnline()){
			throw new BelsanorException("No internet access at this moment");
		}else{
			Persistance persintance = new Persistance(context);

			try
			{  
				String username = persintance.getUsername();
				String password = persintance.getPassword();
				// URL-encodes every queued pair as UTF-8, e.g. [(q, "a b"), (page, 2)] becomes
				// q=a+b&page=2; an empty list gives an empty string, so no "?" is appended.
				String paramString = URLEncodedUtils.format(params, "utf-8");
				if(paramString.length() > 0) {
					url += "?" + paramString;
				}

				SchemeRegistry schemeRegistry = new SchemeRegistry(); 
				// Registers http on port 80 and https on 443, so the stored server address may use
				// either scheme.
				schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
				schemeRegistry.register(new Scheme("https", new EasySSLSocketFactory(), 443));
				HttpParams httpParams = new BasicHttpParams();
				// A limit of one connection in total and one per route means each client here
				// serves a single request at a time.
				httpParams.setParameter("http.conn-manager.max-total", new Integer(1));
				httpParams.setParameter("http.conn-manager.max-per-route", new ConnPerRouteBean(1));
				// With expect-continue off, the client sends a request body right away instead of
				// waiting for a 100 Continue reply.
				httpParams.setParameter("http.protocol.expect-continue", false);
				HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
				HttpProtocolParams.setContentCharset(httpParams, "utf8"); 
				BasicCredentialsProvider credentialsProvider = new BasicCredentialsProvider();
				// AuthScope.ANY_HOST and ANY_PORT make these credentials answer an authentication
				// challenge from whatever host replies, including redirect targets.
				credentialsProvider.setCredentials(new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT), new UsernamePasswordCredentials(username, password)); 
				ClientConnectionManager m = new ThreadSafeClientConnManager(httpParams, schemeRegistry);  
				HttpContext httpContext = new BasicHttpContext();
				// The client looks up the credentials provider under this context attribute when
				// it is challenged, so the same context must be passed to execute.
				httpContext.setAttribute("http.auth.credentials-provider", credentialsProvider);


				HttpClient httpClient = new DefaultHttpClient(m, httpParams);  	
				HttpGet httpGet = new HttpGet(persintance.getServer() +"/"+ url);
				httpGet.addHeader("User-Agent", "Belsanor Android");
				
				HttpResponse response=httpClient.execute(httpGet, httpContext);  
				String dataJSON;
				Header[] headerList = response.getAllHeaders();
				
				// Each matching header overwrites the counter, so the last one wins. A non-numeric
				// value throws NumberFormatException, which is an IllegalArgumentException and is
				// rethrown by that catch below.
				for (Header header:headerList){
					if(header.getName().equals("X-Belsanor-Total-Entries")){
						TOTAL_ENTRIES = Integer.valueOf(header.getValue());
					}
				}
				
				switch (response.getStatusLine().getStatusCode()){ 
				case HttpStatus.SC_OK:

					InputStream is=response.getEntity().getContent(); 
					BufferedInputStream bis = new BufferedInputStream(is);
					ByteArrayBuffer baf = new ByteArrayBuffer(1024);
					byte[] buf = new byte[1024];
					int read;
					// Reads in 1 KB chunks until read returns -1. A read of 0 bytes appends
					// nothing and the loop continues.
					do {
						read = bis.read(buf, 0, buf.length);
						if (read > 0) {
							baf.append(buf, 0, read);
						}
					} while (read >= 0);

					// Decodes with the platform default charset, not the UTF-8 set on the request
					// parameters.
					dataJSON = new String(baf.toByteArray());
					return dataJSON; 
				case HttpStatus.SC_UNAUTHORIZED: 
					throw new BelsanorException("Failed to authenticate.\nInvalid username or password.");
				case HttpStatus.SC_NOT_ACCEPTABLE:
					throw new BelsanorException("Incompatible server version. Belsanor 5.1 or higher is required.");
				case HttpStatus.SC_NOT_FOUND:
					throw new BelsanorException("Incompatible server version.\nBelsanor 5.1 or higher is required.");
				case HttpStatus.SC_INTERNAL_SERVER_ERROR:
					throw new BelsanorException("Internal server error.\nThe server encountered an unexpected condition that prevented it from fulfilling the request.");
				default:
					throw new BelsanorException("This operation failed.\nPlease try again.");
				}
			}  catch ( SSLProtocolException e) {
				throw e;
			} catch ( SSLPeerUnverifiedException e1) {
				throw e1;
			} catch ( SSLKeyException e1) {
				throw e1;
			} catch ( SSLHandshakeException e1) {
				throw e1;
			} catch ( ConnectTimeoutException e) {
				throw e;
			} catch ( SocketException e) {
				throw e;
			} catch ( SocketTimeoutException e) {
				throw e;
			} catch ( ClientProtocolException e) { 
				throw e;
			} catch (IllegalArgumentException e){
				throw e;
			} catch (UnknownHostException e){
				throw e;
			} catch ( SSLException e) {
				throw e;
			} catch (IOException e) { 
				throw e;
			} 
		}
	}

	/**
	 * Fetches an image from a full URL used as given, with no server prefix. Any status other than
	 * 200 falls out of the switch and returns null. A 200 reply that BitmapFactory cannot decode
	 * also returns null.
	 */
	public Bitmap getDrawable(String url) throws IOException , BelsanorException  {
		if (!isOnline()){
			throw new BelsanorException("No internet access at this moment");
		}else{
			Persistance persintance = new Persistance(context);
			Bitmap image = null;
			try{
				String username = persintance.getUsername();
				String password = persintance.getPassword();
				SchemeRegistry schemeRegistry = new SchemeRegistry(); 
				schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
				schemeRegistry.register(new Scheme("https", new EasySSLSocketFactory(), 443));
				HttpParams httpParams = new BasicHttpParams();
				httpParams.setParameter("http.conn-manager.max-total", new Integer(1));
				httpParams.setParameter("http.conn-manager.max-per-route", new ConnPerRouteBean(1));
				httpParams.setParameter("http.protocol.expect-continue", false);
				HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
				HttpProtocolParams.setContentCharset(httpParams, "utf8"); 
				BasicCredentialsProvider credentialsProvider = new BasicCredentialsProvider();
				// Unlike the other requests, the credentials are limited to the host parsed from
				// the stored server address, so an image URL on another host gets no credentials.
				credentialsProvider.setCredentials(new AuthScope(Uri.parse(persintance.getServer()).getHost(), AuthScope.ANY_PORT), new UsernamePasswordCredentials(username, password)); 
				ClientConnectionManager m = new ThreadSafeClientConnManager(httpParams, schemeRegistry);  
				HttpContext httpContext = new BasicHttpContext();
				httpContext.setAttribute("http.auth.credentials-provider", credentialsProvider);


				HttpClient httpClient = new DefaultHttpClient(m, httpParams);  	
				HttpGet httpGet = new HttpGet(url);
				httpGet.addHeader("User-Agent", "Belsanor Android");
				HttpResponse response=httpClient.execute(httpGet, httpContext);  

				switch (response.getStatusLine().getStatusCode()){  
				case HttpStatus.SC_OK:
					InputStream is=response.getEntity().getContent(); 
					BufferedInputStream bis = new BufferedInputStream(is);
					image = BitmapFactory.decodeStream(bis);
					// Both streams are closed only on the 200 path; for other statuses the reply
					// body is never opened.
					bis.close();
					is.close();;
					break;  
				}  
			} catch ( SSLProtocolException e) {
				throw e;
			} catch ( SSLPeerUnverifiedException e1) {
				throw e1;
			} catch ( SSLKeyException e1) {
				throw e1;
			} catch ( SSLHandshakeException e1) {
				throw e1;
			} catch ( ConnectTimeoutException e) {
				throw e;
			} catch ( SocketException e) {
				throw e;
			} catch ( SocketTimeoutException e) {
				throw e;
			} catch ( ClientProtocolException e) { 
				throw e;
			} catch (IllegalArgumentException e){
				throw e;
			} catch (UnknownHostException e){
				throw e;
			} catch ( SSLException e) {
				throw e;
			} catch (IOException e) { 
				throw e;
			} 

			return image;
		}
	}


	/**
	 * A post answered 401 or 500 fails with the same messages as getDataFromURL, instead of
	 * handing the error page back as the result.
	 */
	private static void checkPostStatus(HttpResponse response) throws BelsanorException {
		switch (response.getStatusLine().getStatusCode()){
		case HttpStatus.SC_UNAUTHORIZED:
			throw new BelsanorException("Failed to authenticate.\nInvalid username or password.");
		case HttpStatus.SC_INTERNAL_SERVER_ERROR:
			throw new BelsanorException("Internal server error.\nThe server encountered an unexpected condition that prevented it from fulfilling the request.");
		}
	}

	/**
	 * Posts all queued pairs as a UTF-8 form to the stored server and returns the reply body. Only
	 * 401 and 500 are turned into exceptions through checkPostStatus; any other status returns its
	 * body as the result.
	 */
	public String postDataToURL(String url) throws Exception{
		if (!isOnline()){
			throw new BelsanorException("No internet access at this moment");
		}else{
			try{
				Persistance persintance = new Persistance(context);
				String username = persintance.getUsername();
				String password = persintance.getPassword();
				SchemeRegistry schemeRegistry = new SchemeRegistry(); 
				schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
				schemeRegistry.register(new Scheme("https", new EasySSLSocketFactory(), 443));
				HttpParams httpParams = new BasicHttpParams();
				httpParams.setParameter("http.conn-manager.max-total", new Integer(1));
				httpParams.setParameter("http.conn-manager.max-per-route", new ConnPerRouteBean(1));
				httpParams.setParameter("http.protocol.expect-continue", false);
				HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
				HttpProtocolParams.setContentCharset(httpParams, "utf8"); 
				BasicCredentialsProvider credentialsProvider = new BasicCredentialsProvider();
				credentialsProvider.setCredentials(new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT), new UsernamePasswordCredentials(username, password)); 
				ClientConnectionManager m = new ThreadSafeClientConnManager(httpParams, schemeRegistry);  
				HttpContext httpContext = new BasicHttpContext();
				httpContext.setAttribute("http.auth.credentials-provider", credentialsProvider);


				HttpClient httpClient = new DefaultHttpClient(m, httpParams); 
				HttpPost postMethod = new HttpPost(persintance.getServer()+"/"+url); 
				postMethod.addHeader("User-Agent", "Belsanor Android");

				// The UrlEncodedFormEntity constructor can throw UnsupportedEncodingException, an
				// IOException, which the last catch rethrows.
				postMethod.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));   

				HttpResponse response=httpClient.execute(postMethod, httpContext);    
				// Must run before the body is read, so that an error reply raises an exception
				// instead of being returned.
				checkPostStatus(response);
				InputStream is = response.getEntity().getContent(); 
				BufferedInputStream bis = new BufferedInputStream(is);
				ByteArrayBuffer baf = new ByteArrayBuffer(20);

				int current = 0;
				// Reads one byte per call; the buffered stream keeps this from hitting the socket
				// for each byte, and the 20-byte buffer grows as needed.
				while((current = bis.read()) != -1){
					baf.append((byte)current);
				}

				// Decoded with the platform default charset, as in getDataFromURL.
				String result=new String(baf.toByteArray());
				return result;
			} catch ( SSLProtocolException e) {
				throw e;
			} catch ( SSLPeerUnverifiedException e1) {
				throw e1;
			} catch ( SSLKeyException e1) {
				throw e1;
			} catch ( SSLHandshakeException e1) {
				throw e1;
			} catch ( ConnectTimeoutException e) {
				throw e;
			} catch ( SocketException e) {
				throw e;
			} catch ( SocketTimeoutException e) {
				throw e;
			} catch ( ClientProtocolException e) { 
				throw e;
			} catch (IllegalArgumentException e){
				throw e;
			} catch (UnknownHostException e){
				throw e;
			} catch ( SSLException e) {
				throw e;
			} catch (IOException e) { 
				throw e;
			} 
		}
	}

	/**
	 * Uploads a bitmap as a multipart form to the stored server and returns the reply body. The
	 * queued params are not sent here; status handling matches postDataToURL.
	 */
	public String postAvatarToURL(String url, Bitmap bitmap, String person_ID) throws Exception {
		if (!isOnline()){
			throw new BelsanorException("No internet access at this moment");
		}else{
			try{ 
				Persistance persintance = new Persistance(context);
				String username = persintance.getUsername();
				String password = persintance.getPassword();
				SchemeRegistry schemeRegistry = new SchemeRegistry(); 
				schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
				schemeRegistry.register(new Scheme("https", new EasySSLSocketFactory(), 443));
				HttpParams httpParams = new BasicHttpParams();
				httpParams.setParameter("http.conn-manager.max-total", new Integer(1));
				httpParams.setParameter("http.conn-manager.max-per-route", new ConnPerRouteBean(1));
				httpParams.setParameter("http.protocol.expect-continue", false);
				HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
				HttpProtocolParams.setContentCharset(httpParams, "utf8"); 
				BasicCredentialsProvider credentialsProvider = new BasicCredentialsProvider();
				credentialsProvider.setCredentials(new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT), new UsernamePasswordCredentials(username, password)); 
				ClientConnectionManager m = new ThreadSafeClientConnManager(httpParams, schemeRegistry);  
				HttpContext httpContext = new BasicHttpContext();
				httpContext.setAttribute("http.auth.credentials-provider", credentialsProvider);


				HttpClient httpClient = new DefaultHttpClient(m, httpParams); 
				HttpPost postMethod = new HttpPost(persintance.getServer()+"/"+url); 
				postMethod.addHeader("User-Agent", "Belsanor Android");

				// Browser-compatible mode writes the parts the way an HTML form upload does.
				MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);  
				ByteArrayOutputStream bos = new ByteArrayOutputStream(); 
				// The whole image is encoded as PNG in memory before sending, so the request size
				// grows with the bitmap's pixel count.
				bitmap.compress(CompressFormat.PNG, 75, bos); 
				byte[] data = bos.toByteArray();

				// Four fields describe the attachment: a fixed type, the given person_ID, a fixed
				// content name, and the PNG bytes sent as person.png with type image/png.
				reqEntity.addPart("attachment[attachable_type]", new StringBody("User"));
				reqEntity.addPart("attachment[attachable_id]", new StringBody(person_ID));
				reqEntity.addPart("attachment[content_name]", new StringBody("avatar"));
				reqEntity.addPart("attachment[uploaded_data]", new ByteArrayBody(data,"image/png", "person.png")); 

				postMethod.setEntity(reqEntity); 

				HttpResponse response=httpClient.execute(postMethod, httpContext); 
				checkPostStatus(response);

				InputStream is = response.getEntity().getContent(); 
				BufferedInputStream bis = new BufferedInputStream(is);
				ByteArrayBuffer baf = new ByteArrayBuffer(20);

				int current = 0;
				while((current = bis.read()) != -1){
					baf.append((byte)current);
				}

				String result=new String(baf.toByteArray());
				return result;  
			} catch ( SSLProtocolException e) {
				throw e;
			} catch ( SSLPeerUnverifiedException e1) {
				throw e1;
			} catch ( SSLKeyException e1) {
				throw e1;
			} catch ( SSLHandshakeException e1) {
				throw e1;
			} catch ( ConnectTimeoutException e) {
				throw e;
			} catch ( SocketException e) {
				throw e;
			} catch ( SocketTimeoutException e) {
				throw e;
			} catch ( ClientProtocolException e) { 
				throw e;
			} catch (IllegalArgumentException e){
				throw e;
			} catch (UnknownHostException e){
				throw e;
			} catch ( SSLException e) {
				throw e;
			} catch (IOException e) { 
				throw e;
			} 
		}
	}

	/************* COMMUNITY ******************/

	private final static String kBelsanorCommunityLoginURL = "https://community.belsanor.com/login/login";

	/**
	 * Logs the cached user into the community site with a one-off default client and hands the
	 * session cookie to the WebView cookie store. Errors are printed, not thrown. A failed request
	 * shuts the client down and returns without touching any cookies.
	 */
	public void login(){

		DefaultHttpClient httpclient = new DefaultHttpClient(); 
		HttpPost httpost = new HttpPost(kBelsanorCommunityLoginURL); 
		String cookieString = "";

		List <NameValuePair> nvps = new ArrayList <NameValuePair>();

		LoginInformation userInfo = Cache.getInstance().getCurrentUser();

		nvps.add(new BasicNameValuePair("email", userInfo.getUsername()));
		nvps.add(new BasicNameValuePair("password", userInfo.getPassword()));

		try {
			// If the encoding fails, the post is still sent, but without a body.
			httpost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		HttpResponse response = null;
		try {
			response = httpclient.execute(httpost);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (response == null) {
			// the request failed, nothing to read
			httpclient.getConnectionManager().shutdown();
			return;
		}
		HttpEntity entity = response.getEntity();

		System.out.println("Login form get: " + response.getStatusLine()); 
		if (entity != null) {
			try {
				// Consuming the entity releases its connection before the cookie store is read and
				// the manager shut down.
				entity.consumeContent();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} 
		System.out.println("Post logon cookies:");
		List <Cookie> cookies = httpclient.getCookieStore().getCookies();
		Cookie cookie = null;
		if (cookies.isEmpty()) {
			System.out.println("None");
		} else {
			// Each pass overwrites cookie and cookieString, so only the last cookie is kept: with
			// cookies A and B, only B reaches the WebView.
			for (int i = 0; i < cookies.size(); i++) {
				System.out.println("- " + cookies.get(i).getName());
				cookie =  cookies.get(i);
				cookieString = cookie.getName()+"="+cookie.getValue()+"; domain="+cookie.getDomain();
			}
		}
		httpclient.getConnectionManager().shutdown();  


		if (cookie != null){
			// createInstance has to run before CookieSyncManager.getInstance, which otherwise
			// throws; sync then pushes the new cookie to persistent storage.
			CookieSyncManager.createInstance(context);
			CookieManager cookieManager = CookieManager.getInstance();
			// The cookie's domain is passed as the URL argument, and the cookie string carries
			// name, value and domain.
			cookieManager.setCookie(cookie.getDomain(), cookieString);
			CookieSyncManager.getInstance().sync();
		}
	}

	/**
	 * Lets callers reset or preset the counter, for example to 0 before a GET whose reply may lack
	 * the header.
	 */
	public void setTOTAL_ENTRIES(int tOTAL_ENTRIES) {
		TOTAL_ENTRIES = tOTAL_ENTRIES;
	}

	/**
	 * Holds the value from the most recent total-entries header or setter call, not necessarily
	 * the last request.
	 */
	public int getTOTAL_ENTRIES() {
		return TOTAL_ENTRIES;
	} 

}
