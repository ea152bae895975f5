/*
 * Fills an RSS feed object and its item objects from SAX parse events. startElement picks a state
 * from the element's local name and clears the text buffer. characters appends each text chunk and
 * passes the whole text so far to the matching setter, on the current item once an item has
 * started and on the feed before that. endElement resets the state and closes descriptions and
 * items. startDocument must run first, since it creates the feed and item that the other callbacks
 * write to.
 */
package com.belsanor.rss;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RSSHandler extends DefaultHandler {

	RSSFeed feed;
	RSSItem item;

	/**
	 * Holds one of the state constants below; state_unknown means text is collected but stored
	 * nowhere.
	 */
	int currentState = 0;
	/**
	 * Set by the first item start and never cleared, so every later field goes to the current item
	 * rather than the feed.
	 */
	boolean itemFound = false;
	boolean description = false;

	private final static int state_unknown = 0;
	private final static int state_title = 1;
	private final static int state_description = 2;
	private final static int state_link = 3;
	private final static int state_category = 4;
	private final static int state_comments = 5;
	private final static int state_pubDate = 6;
	private final static int state_thumbnail = 7;
	private final static int state_creator = 8;

	String descriptionString;
	/**
	 * Text of the most recently started element; startElement clears it.
	 */
	String textString = "";

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Text chunks of an element are accumulated, and the state is reset to unknown when the
		// element ends, so every chunk of the same element is kept.
		String strCharacters = new String(ch, start, length);

		if (description) {
			descriptionString += strCharacters;
		}
		textString += strCharacters;
		// For example, chunks "Foo " and "Bar" call the setter with "Foo " and then "Foo Bar", so
		// the last call leaves the full text.
		strCharacters = textString;

		if (itemFound) {
			// Item descriptions have no case here; they are set from descriptionString when the
			// element closes.
			switch (currentState) {
			case state_title:
				item.setTitle(strCharacters);
				break;
			case state_link:
				item.setLink(strCharacters);
				break;
			case state_category:
				item.setCategory(strCharacters);
				break;
			case state_comments:
				item.setComments(strCharacters);
				break;
			case state_pubDate:
				item.setPubDate(strCharacters);
				break;
			case state_thumbnail:
				item.setThumbnail(strCharacters);
				break;
			case state_creator:
				item.setCreator(strCharacters);
				break;
			default:
				break;
			}
		} else {
			switch (currentState) {
			case state_title:
				feed.setTitle(strCharacters);
				break;
			case state_description:
				feed.setDescription(strCharacters);
				break;
			case state_link:
				feed.setLink(strCharacters);
				break;
			case state_comments:
				feed.setComments(strCharacters);
				break;
			case state_category:
				feed.setCategory(strCharacters);
				break;
			case state_pubDate:
				feed.setPubDate(strCharacters);
				break;
			case state_thumbnail:
				feed.setThumbnail(strCharacters);
				break;
			case state_creator:
				feed.setCreator(strCharacters);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Text between elements still grows textString, but with the state cleared no case
		// matches, so it reaches no setter.
		currentState = state_unknown;
		if (localName.equalsIgnoreCase("description")) {
			description = false;
			// Every closing description goes to the current item, including a channel description;
			// the next item replaces that object, so the feed keeps the text it was given while
			// the channel description was read.
			item.setDescription(descriptionString);
		}

		// The item is added when it closes, with all of its fields already set.
		if (localName.equalsIgnoreCase("item")) {
			feed.addItem(item);
		}
	}

	public RSSFeed getFeed() {
		return feed;
	}

	@Override
	public void startDocument() throws SAXException {
		// getFeed returns null until a parse has started.
		feed = new RSSFeed();
		item = new RSSItem();
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		textString = "";
		// Names are compared by local name, ignoring case, so prefixed tags such as a namespaced
		// thumbnail or creator also match; SAX fills localName only when the parser is
		// namespace-aware.
		if (localName.equalsIgnoreCase("item")) {
			itemFound = true;
			item = new RSSItem();
			currentState = state_unknown;
		} else if (localName.equalsIgnoreCase("title")) {
			currentState = state_title;
		} else if(localName.equalsIgnoreCase("description")) {
			// Description text may arrive in several chunks, so it is accumulated
			descriptionString = "";
			description = true;
			currentState = state_description;
		} else if (localName.equalsIgnoreCase("link")) {
			currentState = state_link;
		} else if (localName.equalsIgnoreCase("pubdate")) {
			currentState = state_pubDate;
		} else if (localName.equalsIgnoreCase("category")) {
			currentState = state_category;
		} else if (localName.equalsIgnoreCase("thumbnail")) {
			currentState = state_thumbnail;
		} else if (localName.equalsIgnoreCase("creator")) {
			currentState = state_creator;
		} else if (localName.equalsIgnoreCase("comments")) {
			currentState = state_comments;
		} else {
			currentState = state_unknown;
		}
	}
}
