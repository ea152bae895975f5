/*
 * Downloads one file over HTTP or HTTPS into a download/belsanor-cache folder on external storage
 * while a progress dialog is shown, then asks the system to open it. onPreExecute shows the dialog
 * on the UI thread, and doInBackground calls getFileFromURL. That method authenticates with the
 * stored username and password, takes the file name from the Content-Disposition header and
 * streams the body to disk while publishing percentages. Two fields carry results from the
 * background thread to onPostExecute: mError, set when any step throws, and fileName, set from the
 * response headers. onPostExecute then either shows an error toast or builds a view intent whose
 * MIME type comes from the file extension.
 */
package com.belsanor.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.belsanor.common.BelsanorException;
import com.belsanor.utilities.EasySSLSocketFactory;
import com.belsanor.utilities.Networking;
import com.belsanor.utilities.Persistance;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLKeyException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class DownloadFileAsync extends AsyncTask<String, String, String> {
	
    public static final int DIALOG_DOWNLOAD_PROGRESS = 0;	
	private ProgressDialog mProgressDialog;
	/**
	 * Set by doInBackground when getFileFromURL throws, and read by onPostExecute to choose
	 * between the error toast and opening the file.
	 */
	private boolean mError=false;
	private Activity mContext;
    /**
     * Name of the saved file, filled in on the background thread from the Content-Disposition
     * header and read later by onPostExecute; it stays empty when the response has no such header.
     */
    private String fileName;
	
	/**
	 * Constructor that takes a progress dialog
	 * @param pd	Progress Dialog to use
	 */
	public DownloadFileAsync (ProgressDialog pd, Activity context)
	{
		mProgressDialog=pd;
		mContext=context;
		mError=false;
        fileName = "";
	}	
	
	/**
	 * Checks if device has an internet connection
	 * @return Boolean that indicates if device has an interne connection
	 */
	public boolean isOnline ()
	{
		Networking net=new Networking(mContext);
		return net.isOnline();
	}

	/**
	 * Gets called before the processing starts on background
	 *
	 */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Showing the dialog here, before doInBackground starts, means it is already visible when
        // the first publishProgress value arrives.
        mProgressDialog.show();
    }

    /**
     * Downloads the file at the given URL
     * @param urls     String that indicates the URL of the resource to fetch
     */
    @Override
    protected String doInBackground(String... urls) {
        try {
            // Only the first argument is used; building a URL first means a malformed address
            // throws MalformedURLException, which the catch below turns into the error flag like
            // any other failure.
            URL url = new URL(urls[0]);
            getFileFromURL(url.toString());
        } catch (Exception e) {
            // Every failure, including BelsanorException, socket and SSL errors, is reduced to
            // this flag; the specific message is not passed on, so onPostExecute can only show a
            // generic toast.
            mError=true;
        }
        // The result is always null; the outcome travels through mError and fileName instead.
        return null;
    }
    
    /**
     * Updates the progress dialog with the progress of the download
     * @param progress   A string array that stores the percentages of progress
     */
    @Override
    protected void onProgressUpdate(String[] progress) {
    	// Values come from publishProgress in getFileFromURL as decimal strings, e.g. "25", and
    	// are parsed back to an int for the dialog.
    	mProgressDialog.setProgress(Integer.parseInt(progress[0]));
        }
    
    
    /**
     * Gets called after the processing is finished to dismiss the
     * progress dialog and open the downloaded file
     * @param unused    Unused result
     */
    @Override
    protected void onPostExecute(String unused) {
    	mProgressDialog.hide();
    	mProgressDialog.dismiss();
        // Runs on the UI thread after doInBackground returns, so mError and fileName here hold
        // what the background thread wrote.
        if (mError) {
			Toast.makeText(mContext, 
					"There was an error downloading the file", Toast.LENGTH_SHORT).show();
        } else {
        	try
        	{    	
	        	// Looks the file up by the name taken from the response headers; if it is missing
	        	// the user gets a toast instead of an intent.
	        	File f=new File("sdcard/download/belsanor-cache/" + fileName);
	        	if (f.exists()){
		            Uri path = Uri.fromFile(f);
		            Intent intent = new Intent(Intent.ACTION_VIEW);
		            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		            String ext = getMIMEType(f);
		            
		            intent.setDataAndType(path, ext);
		            // startActivity throws ActivityNotFoundException when no installed app handles
		            // the type; catching it here turns that into a toast instead of a crash.
		            try
		            {
		            	mContext.startActivity(intent);
		            } catch (Exception ex)
		            {
						Toast.makeText(mContext, 
								"Error opening the file. No app available to open this type of file", Toast.LENGTH_SHORT).show();
		            }
        		} else {
					Toast.makeText(mContext, 
							"File doesn't exist", Toast.LENGTH_SHORT).show();        			
        		}
        	} catch (Exception ex)
        	{
        		ex.printStackTrace();
        	}
		}
    }
    
    /**
     * Gets the contents of a file on the given URL and saves it
     * to the download/belsanor-cache directory on external storage.
     * This method also updates the progress of the download.
     * @param url   URL for the resource to fetch
     * @return              Empty string
     * @throws Exception
     */
    public String getFileFromURL(String url) throws BelsanorException, SocketTimeoutException, ClientProtocolException, IOException 
    {
    	int lenghtOfFile;
    	InputStream is;

    	// Fails fast with a BelsanorException when Networking reports no connection, before any
    	// client is built.
    	if (!isOnline())
			throw new BelsanorException("No internet access at this moment");

    	// Nothing assigns this, so the method returns an empty string on success; callers learn
    	// the saved name through the fileName field.
    	String relativePath="";
    	
        Persistance p=new Persistance(mContext);
        
        try
        {
	        // Credentials come from Persistance and are offered below for any host and port, so
	        // the client can answer an authentication challenge with them.
	        String username=p.getUsername();
			String password=p.getPassword();

			//Register http - https(ssl) schemas
			SchemeRegistry schemeRegistry=new SchemeRegistry();
            // Port 80 for http and 443 for https are the defaults used when the URL names no port;
            // https sockets come from EasySSLSocketFactory.
            schemeRegistry.register(new Scheme("http",PlainSocketFactory.getSocketFactory(),80));
            schemeRegistry.register(new Scheme("https",new EasySSLSocketFactory(),443));

            //Set params to be user by DefaultHttpClient
            HttpParams httpParams = new BasicHttpParams();
            // Limits the connection manager to one connection in total and per route, enough for a
            // single GET; expect-continue is off so the request is sent without waiting for a 100
            // Continue reply.
            httpParams.setParameter("http.conn-manager.max-total",new Integer(1));
            httpParams.setParameter("http.conn-manager.max-per-route",new ConnPerRouteBean(1));
            httpParams.setParameter("http.protocol.expect-continue", false);
            HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(httpParams, "utf8");

            //Setup basic authentication
            CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
            credentialsProvider.setCredentials(
            		new AuthScope(AuthScope.ANY_HOST,AuthScope.ANY_PORT),
            		new UsernamePasswordCredentials(username, password));
                        
            //Initalize http client with http or https schemas
            ClientConnectionManager cm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
            // The credentials provider is attached through this per-request context, so it applies
            // to the execute call that receives the context.
            HttpContext context = new BasicHttpContext();
            context.setAttribute(ClientContext.CREDS_PROVIDER, credentialsProvider);
            HttpClient client = new DefaultHttpClient(cm, httpParams);

            HttpGet get=new HttpGet(url);        
            get.addHeader ("User-Agent", "Belsanor Android");

        	//Execute the get
            HttpResponse response=client.execute(get, context);
            
            // Every header is scanned, so if Content-Disposition appears more than once the last
            // one wins; headers are read before the status check, so fileName may be set even for
            // an error response.
            Header[] headerList=response.getAllHeaders () ;
            for (Header h: headerList)
            {
            	if (h.getName ().equals ("Content-Disposition"))
            	{
            		// Example: attachment; filename="report.pdf" gives "report.pdf" with quotes
            		// after the last '=', the quotes are then removed, and getName keeps only the
            		// final path segment, so a/report.pdf becomes report.pdf.
            		fileName=h.getValue ().substring (h.getValue().lastIndexOf ("=")+1);
            		fileName = fileName.replaceAll ("\"", "");
            		fileName = new File(fileName).getName();
            	}
            }
            
            switch (response.getStatusLine ().getStatusCode ()) {
            case HttpStatus.SC_OK:
	            Header[] lengthHeaders=response.getHeaders("Content-Length");
	            // A missing Content-Length leaves the length at 0, which turns off progress
	            // reporting in the loop below instead of dividing by zero.
	            lenghtOfFile = lengthHeaders.length > 0 ? Integer.parseInt(lengthHeaders[0].getValue()) : 0;
	            is = response.getEntity().getContent();
	            
	            //Gets a BufferedInputSTream from the InputStream
	            BufferedInputStream bis = new BufferedInputStream(is);
	            
	            //Find the external storage directory to store file
	            File sdard = Environment.getExternalStorageDirectory();
	            File dir=new File(sdard.getAbsolutePath()+"/download/belsanor-cache");
	            
	            // Directories are created only when external storage is mounted; otherwise writing
	            // depends on the folder already existing.
	            if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
	            {
	            	//If SD Card exists, make the directories
	            	dir.mkdirs();
	            }
	
	            //Creates a file
	            File file1=new File(dir.getAbsolutePath(),fileName);
	            // Rejects any name that does not resolve inside the cache folder; the trailing
	            // separator also rejects an empty fileName, because the file then resolves to
	            // .../belsanor-cache itself, which lacks the separator after it.
	            if (!file1.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator))
	            	throw new BelsanorException("This operation failed.\nPlease try again.");
	
	            //Creates a byte stream to write the output
	            OutputStream output = new FileOutputStream(file1);
	            
	            //Loop reading the file
	            byte data[] = new byte[1024];
	            // total is a long so total*100 does not overflow an int for files above about 21
	            // MB; e.g. 512 bytes read of 2048 gives 51200/2048 = 25.
	            long total = 0;
	            int count;
	            // read returns -1 at end of stream; only count bytes are written each pass because
	            // a read may fill the buffer partially.
	            while ((count = bis.read(data)) != -1) {
	               total += count;
	               if (lenghtOfFile > 0)
	                   publishProgress(""+(int)((total*100)/lenghtOfFile));
	               output.write(data, 0, count);
	            }
	          
	            //Close all streams
	            is.close();
	            
	            //If the external storage isn't mounted
	            //throw an exception
	            if (!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
	            	throw new BelsanorException("Attachment can't be written. Please verify SD Card is present and have enough free space.");
	            // Flush and close happen only after the second mount check, which turns storage
	            // removed during the download into a BelsanorException.
	            output.flush();
	            output.close();
	            break;
            // Every status other than 200 throws a BelsanorException with a user-facing message;
            // 404 and 406 are both reported as an old server version.
            case HttpStatus.SC_UNAUTHORIZED:            	
            	throw new BelsanorException("Failed to authenticate.\nInvalid username or password.");
            	
            case HttpStatus.SC_INTERNAL_SERVER_ERROR:            	
            	throw new BelsanorException("Internal server error.\nThe server encountered an unexpected condition that prevented it from fulfilling the request.");
            	
            case HttpStatus.SC_NOT_FOUND:            	
            	throw new BelsanorException("Incompatible server version.\nBelsanor 5.1 or greater is required.");
            	
            case HttpStatus.SC_NOT_ACCEPTABLE:
                throw new BelsanorException("Incompatible server version. Belsanor 5.1 or higher is required.");
                
	    	default:
	    		throw new BelsanorException("This operation failed.\nPlease try again."); 
            }
            return relativePath;
            
	    } catch (SSLProtocolException ex) {
		 	throw ex;
	    } catch (SSLPeerUnverifiedException ex) {
		 	throw ex;
	    } catch (SSLKeyException ex) {
	    	throw ex;
	    } catch (SSLHandshakeException ex) {
	    	throw ex;
	    } catch(ConnectTimeoutException ex) {
	    	throw ex;
	    } catch (SocketException ex){
	    	throw ex;
	    } catch (SocketTimeoutException ex){	    
	    	throw ex;
	    } catch (ClientProtocolException ex){
	    	throw ex;
	    } catch (IllegalArgumentException ex){	    	
	    	throw ex;
	    } catch (UnknownHostException ex){
	    	throw ex;
	    } catch (SSLException ex){
	    	throw ex;
	    } catch (IOException ex){
	    	throw ex;
	    } 
	}
    
    /**
     * Gets the MIME Type of a file based on its extension. Specific to Android.
     * @param f     File to check
     * @return      String that indicates the MIME type
     */
    private String getMIMEType(File f) {
    	String type="";
    	String ext=f.getName().substring(f.getName().lastIndexOf(".")+1,f.getName().length());
    	ext=ext.toLowerCase ();
    	if (ext.equals("mp3")||ext.equals("aac")||
    		ext.equals("aac")||ext.equals("amr")||
    		ext.equals("mpeg")||ext.equals("mp4"))
    	{
    		type="audio";
    	} else if (ext.equals("jpg")||ext.equals("gif")||
    			   ext.equals("png")||ext.equals("jpeg"))
    	{
    		type="image";
    	} else if (ext.equals("htm")||ext.equals("html"))
    	{
    		type="text";
    	} else if (ext.equals("pdf")||ext.equals("txt"))
    	{
    		type="application";
    	} 
        return type + "/*";
    }
}
