package com.belsanor.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.belsanor.common.ExceptionHandler;
import com.belsanor.common.BelsanorException;
import com.belsanor.rss.RSSFeed;
import com.belsanor.rss.RSSHandler;
import com.belsanor.utilities.Networking;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Fetches and parses a community RSS feed on a worker thread, storing the result in response and
 * reporting to the handler with what = 1 on success.
 */
public class CommunityAPI {

	private static final String COMMUNITY_URL = "http://community.forum.example/feed/new_topics.rss";

	private Handler handler = null;
	/**
	 * Set only after a full parse; stays null if the feed could not be fetched or parsed.
	 */
	public RSSFeed response = null;
	private Activity contextActivity = null;

	public Thread communityThread = new Thread() {
		@Override
		public void run() {
			// Starts with what = 0; it is sent only on success, where what is set to 1 first.
			Message msg = new Message();
			Networking netUtil = new Networking(contextActivity);
			// Without connectivity no request is made and the handler is reached only through
			// ExceptionHandler.
			if(netUtil.isOnline()){
				try {

				    /* Get a URL instance for the feed. */
				    URL rssUrl = new URL(COMMUNITY_URL);

				    /* Get a SAXParser from the SAXPArserFactory. */
				    SAXParserFactory mySAXParserFactory = SAXParserFactory.newInstance();
				    SAXParser mySAXParser = mySAXParserFactory.newSAXParser();

				    /* Get the XMLReader of the SAXParser we created. */
				    XMLReader myXMLReader = mySAXParser.getXMLReader();
				    /* Do not resolve external entities from the remote feed. */
				    myXMLReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				    myXMLReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				    /* Create a new ContentHandler and apply it to the XML-Reader*/
				    RSSHandler myRSSHandler = new RSSHandler();
				    myXMLReader.setContentHandler(myRSSHandler);

				    /* Parse the xml-data from our URL. */
				    InputSource myInputSource = new InputSource(rssUrl.openStream());
				    // Blocks until the whole stream is parsed; the handler fills its feed during
				    // this call.
				    myXMLReader.parse(myInputSource);
				    /* Parsing has finished. */

				    /* Our RSSHandler now provides the parsed data to us. */
				    response = myRSSHandler.getFeed();				    				
					msg.what = 1;
					handler.sendMessage(msg);

					// Only sets the interrupt flag; run returns right after either way.
					interrupt();
				}catch (MalformedURLException e) {					
					ExceptionHandler.handleException(e, contextActivity, handler);					
				}catch (ParserConfigurationException e) {					
					ExceptionHandler.handleException(e, contextActivity, handler);					
				}catch (SAXException e) {					
					ExceptionHandler.handleException(e, contextActivity, handler);					
				}catch (IOException e) {
					ExceptionHandler.handleException(e, contextActivity, handler);					
				}catch(Exception e){
					ExceptionHandler.handleException(e, contextActivity, handler);
				}
			}
			else{
				ExceptionHandler.handleException(new BelsanorException("No internet access at this moment"), contextActivity, handler);
			}			
		}
	};

	public CommunityAPI(Activity contextActivity, Handler handler) {
		this.contextActivity = contextActivity;
		this.handler = handler;
	}


}
