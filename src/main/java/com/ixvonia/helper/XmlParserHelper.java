/*
 * Turns XML server responses into DTOs with one shared pull parser. Each get method points that
 * parser at a new stream and walks the events until the closing tag of its root element. On a
 * container start tag it creates a new child object. On a leaf start tag it reads the text into
 * the current child, and on the container's end tag it attaches the child. Because every method
 * resets the same parser instance, calls must not overlap on one helper. Any exception is printed
 * and the partly filled result is still returned.
 */
package com.ixvonia.helper;

import android.content.Context;

import com.ixvonia.dto.Contact;
import com.ixvonia.dto.ContactList;
import com.ixvonia.dto.Invite;
import com.ixvonia.dto.Member;
import com.ixvonia.dto.MemberList;
import com.ixvonia.dto.Notice;
import com.ixvonia.dto.PhotoList;
import com.ixvonia.dto.Roots;
import com.ixvonia.dto.Ultra;
import com.ixvonia.dto.VideoList;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlParserHelper {

	/**
	 * Shared by all get methods. Each call replaces its input through setInput, so only one parse
	 * can be in progress at a time.
	 */
	private XmlPullParser parser;
	private XmlPullParserFactory parserCreator;
	private Context mContext;

	/**
	 * If the factory or parser cannot be created, parser stays null. Every later get method then
	 * throws inside its own try and returns an empty DTO.
	 */
	public XmlParserHelper(Context context) {

		mContext = context;
		try {
			parserCreator = XmlPullParserFactory.newInstance();
			parser = parserCreator.newPullParser();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads the root element's attributes plus at most one current member and one current notice,
	 * which are built from their leaf elements.
	 */
	public Roots getRoots(InputStream input) {

		String tagName;
		Roots roots = new Roots();

		try {
			// setInput discards any state left by a previous parse, so the same parser can be
			// reused for each response.
			parser.setInput(new InputStreamReader(input));
			int eventType = parser.getEventType();
			boolean done = false;

			Member member = null;
			Notice notice = null;

			// The done flag stops at the closing root tag, so anything after it is never read.
			while (eventType != XmlPullParser.END_DOCUMENT && !done) {
				switch (eventType) {

				case XmlPullParser.START_TAG:
					tagName = parser.getName();
					if (tagName.equalsIgnoreCase("root")) {

						// getAttributeValue gives null for an absent attribute, so missing
						// attributes leave null in the DTO.
						roots.setResult(parser.getAttributeValue(null,
								"result"));
						roots.setZentaria(parser.getAttributeValue(null,
								"zentaria"));
						roots.setVersion(parser.getAttributeValue(null,
								"version"));
						roots.setCdtype(parser.getAttributeValue(null,
								"cdtype"));
						roots.setBarcode_reg(parser.getAttributeValue(null,
								"barcode_reg"));
						
						//영상 재생 정책 체크
						roots.setWmvpolicy(parser.getAttributeValue(null,
								"wmvpolicy"));
						
					} else if (tagName.equalsIgnoreCase("member")) {
						member = new Member();

					} else if (tagName.equalsIgnoreCase("notice")) {
						notice = new Notice();

					}

					// Leaf text is read by stepping once to the TEXT event. For <name>Kim</name>,
					// next() lands on TEXT "Kim", and the loop's own next() then consumes </name>.
					// For an empty <name/>, next() returns END_TAG and nothing is set. name,
					// babydue and login require an open member, and id and text require an open
					// notice; otherwise the null reference throws and parsing stops.
					if (tagName.equalsIgnoreCase("name")) {
						if (parser.next() == XmlPullParser.TEXT) {
							member.setName(parser.getText());
						}
					}

					if (tagName.equalsIgnoreCase("babydue")) {
						if (parser.next() == XmlPullParser.TEXT) {
							member.setBabydue(parser.getText());
						}
					}

					// The login element's text is stored as the member's change-password value.
					if (tagName.equalsIgnoreCase("login")) {
						if (parser.next() == XmlPullParser.TEXT) {
							member.setChangePW(parser.getText());
						}
					}

					if (tagName.equalsIgnoreCase("id")) {
						if (parser.next() == XmlPullParser.TEXT) {
							notice.setId(parser.getText());
						}
					}
					if (tagName.equalsIgnoreCase("text")) {
						if (parser.next() == XmlPullParser.TEXT) {
							notice.setText(parser.getText());
						}
					}

					break;

				case XmlPullParser.END_TAG:

					tagName = parser.getName();

					if (tagName.equalsIgnoreCase("root")) {
						done = true;
					} else if (tagName.equalsIgnoreCase("member")) {
						// The member is reset to null after being handed over, so leaf tags
						// outside a member element cannot write into a finished object.
						roots.setMember(member);
						member = null;

					} else if (tagName.equalsIgnoreCase("notice")) {
						roots.setNotice(notice);
						notice = null;
					}

					break;
				}

				// Advancing here also skips the end tag of a leaf whose text was consumed above.
				eventType = parser.next();
			}

		} catch (Exception e) {
			// Parsing stops at the first error; fields set before it remain in the returned
			// object.
			e.printStackTrace();
		}

		return roots;
	}

	/**
	 * Collects every invite element's mnum and name into a list that is stored on the result when
	 * UserList closes.
	 */
	public MemberList getMemberList(InputStream input) {

		String tagName;
		MemberList memberList = new MemberList();

		try {
			parser.setInput(new InputStreamReader(input));
			int eventType = parser.getEventType();
			boolean done = false;

			Invite inviter = null;
			ArrayList<Invite> inviters = null;

			while (eventType != XmlPullParser.END_DOCUMENT && !done) {
				switch (eventType) {

				case XmlPullParser.START_TAG:
					tagName = parser.getName();
					if (tagName.equalsIgnoreCase("UserList")) {

						memberList.setResult(parser.getAttributeValue(null,
								"result"));
						memberList.setType(parser.getAttributeValue(null,
								"type"));

					}

					if (tagName.equalsIgnoreCase("invite")) {

						// The list is created only when the first invite appears. A UserList with
						// no invites therefore stores null, not an empty list.
						if (inviters == null) {
							inviters = new ArrayList<Invite>();

						}
						inviter = new Invite();

					}
					if (tagName.equalsIgnoreCase("mnum")) {
						if (parser.next() == XmlPullParser.TEXT) {
							inviter.setMnum(parser.getText());
						}

					}

					if (tagName.equalsIgnoreCase("name")) {
						if (parser.next() == XmlPullParser.TEXT) {
							inviter.setName(parser.getText());
						}
					}

					break;

				case XmlPullParser.END_TAG:

					tagName = parser.getName();

					// The invites are attached only on the closing UserList tag. If the stream
					// ends or fails earlier, the list is never set.
					if (tagName.equalsIgnoreCase("UserList")) {
						memberList.setInvites(inviters);
						done = true;
					} else if (tagName.equalsIgnoreCase("invite")) {
						inviters.add(inviter);
						inviter = null;

					}

					break;
				}

				eventType = parser.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return memberList;
	}

	/**
	 * Builds one Ultra per photo element, plus page and count attributes taken from photoList, and
	 * attaches the list when photoList closes.
	 */
	public PhotoList getPhotoList(InputStream input) {

		String tagName;
		PhotoList photoList = new PhotoList();

		try {
			parser.setInput(new InputStreamReader(input));
			int eventType = parser.getEventType();
			boolean done = false;

			Ultra ultra = null;
			ArrayList<Ultra> ultras = null;

			while (eventType != XmlPullParser.END_DOCUMENT && !done) {
				switch (eventType) {

				case XmlPullParser.START_TAG:
					tagName = parser.getName();
					if (tagName.equalsIgnoreCase("photoList")) {

						photoList.setResult(parser.getAttributeValue(null,
								"result"));
						photoList.setTotalpage(parser.getAttributeValue(null,
								"totalpage"));
						photoList.setTotalphoto(parser.getAttributeValue(null,
								"totalphoto"));

					} else if (tagName.equalsIgnoreCase("photo")) {
						if (ultras == null) {
							ultras = new ArrayList<Ultra>();

						}
						ultra = new Ultra();
					}

					// date, place and ThumbnailUrl write into the current photo, so they must
					// appear inside a photo element.
					if (tagName.equalsIgnoreCase("date")) {
						if (parser.next() == XmlPullParser.TEXT) {
							ultra.setDate(parser.getText());
						}

					}

					if (tagName.equalsIgnoreCase("place")) {
						if (parser.next() == XmlPullParser.TEXT) {
							ultra.setPlace(parser.getText());

						}
					}

					if (tagName.equalsIgnoreCase("ThumbnailUrl")) {
						if (parser.next() == XmlPullParser.TEXT) {
							ultra.setThumbnailUrl(parser.getText());

						}
					}

					break;

				case XmlPullParser.END_TAG:

					tagName = parser.getName();
					if (tagName.equalsIgnoreCase("photoList")) {

						photoList.setUltras(ultras);
						done = true;

					} else if (tagName.equalsIgnoreCase("photo")) {
						ultras.add(ultra);
						ultra = null;

					}

					break;
				}

				eventType = parser.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return photoList;
	}

	/**
	 * Works like getPhotoList for movie elements, and also reads movie URLs and a diffcount
	 * attribute.
	 */
	public VideoList getVideoList(InputStream input) {

		String tagName;
		VideoList videoList = new VideoList();

		try {
			parser.setInput(new InputStreamReader(input));
			int eventType = parser.getEventType();
			boolean done = false;

			Ultra ultra = null;
			ArrayList<Ultra> ultras = null;

			while (eventType != XmlPullParser.END_DOCUMENT && !done) {
				switch (eventType) {

				case XmlPullParser.START_TAG:
					tagName = parser.getName();
					if (tagName.equalsIgnoreCase("movieList")) {

						videoList.setResult(parser.getAttributeValue(null,
								"result"));
						videoList.setTotalpage(parser.getAttributeValue(null,
								"totalpage"));
						videoList.setTotalmovie(parser.getAttributeValue(null,
								"totalmovie"));
						videoList.setDiffcount(parser.getAttributeValue(null,
								"diffcount"));

					} else if (tagName.equalsIgnoreCase("movie")) {
						if (ultras == null) {
							ultras = new ArrayList<Ultra>();

						}
						ultra = new Ultra();
					}

					if (tagName.equalsIgnoreCase("date")) {
						if (parser.next() == XmlPullParser.TEXT) {
							ultra.setDate(parser.getText());
						}

					}

					if (tagName.equalsIgnoreCase("place")) {
						if (parser.next() == XmlPullParser.TEXT) {
							ultra.setPlace(parser.getText());

						}
					}

					if (tagName.equalsIgnoreCase("mp4Url")) {
						if (parser.next() == XmlPullParser.TEXT) {
							ultra.setMp4Url(parser.getText());

						}
					}

					if (tagName.equalsIgnoreCase("ThumbnailUrl")) {
						if (parser.next() == XmlPullParser.TEXT) {
							ultra.setThumbnailUrl(parser.getText());

						}
					}
					
					//wmv Url
					if (tagName.equalsIgnoreCase("wmvUrl")) {
						// A wmvUrl fills the same mp4Url field. Whichever of mp4Url and wmvUrl
						// comes later in a movie element wins.
						if (parser.next() == XmlPullParser.TEXT) {
							String wmvUrl = parser.getText();
							
							ultra.setMp4Url(wmvUrl);
							// The thumbnail path is derived from the video path, for example
							// "clip/a.wmv" becomes "clip/a.jpg". Every ".wmv" occurrence in the
							// string is replaced.
							ultra.setThumbnailUrl(wmvUrl.replace(".wmv", ".jpg"));
							
						}
					}

					break;

				case XmlPullParser.END_TAG:

					tagName = parser.getName();
					if (tagName.equalsIgnoreCase("movieList")) {

						videoList.setUltras(ultras);
						done = true;

					} else if (tagName.equalsIgnoreCase("movie")) {
						ultras.add(ultra);
						ultra = null;

					}

					break;
				}

				eventType = parser.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return videoList;
	}
	
	/**
	 * Builds one Contact per contact element from its hp, status and name leaves, and attaches the
	 * list when contactList closes.
	 */
	public ContactList getContactList(InputStream input) {

		String tagName;
		ContactList contactlist = new ContactList();

		try {
			parser.setInput(new InputStreamReader(input));
			int eventType = parser.getEventType();
			boolean done = false;

			Contact contact = null;
			ArrayList<Contact> contacts = null;

			while (eventType != XmlPullParser.END_DOCUMENT && !done) {
				switch (eventType) {

				case XmlPullParser.START_TAG:
					tagName = parser.getName();
					if (tagName.equalsIgnoreCase("contactList")) {

						contactlist.setResult(parser.getAttributeValue(null,
								"result"));

					} else if (tagName.equalsIgnoreCase("contact")) {
						if (contacts == null) {
							contacts = new ArrayList<Contact>();

						}
						contact = new Contact();
					}

					if (tagName.equalsIgnoreCase("hp")) {
						if (parser.next() == XmlPullParser.TEXT) {
							contact.setHp(parser.getText());

						}
					}
					
					if (tagName.equalsIgnoreCase("status")) {
						if (parser.next() == XmlPullParser.TEXT) {
							contact.setStatus(parser.getText());

						}
					}

					if (tagName.equalsIgnoreCase("name")) {
						if (parser.next() == XmlPullParser.TEXT) {
							contact.setName(parser.getText());
						}
					}

					break;

				case XmlPullParser.END_TAG:

					tagName = parser.getName();
					if (tagName.equalsIgnoreCase("contactList")) {

						// As in the other lists, contacts stays null when no contact element was
						// seen.
						contactlist.setContacts(contacts);
						done = true;

					} else if (tagName.equalsIgnoreCase("contact")) {
						contacts.add(contact);
						contact = null;

					}

					break;
				}

				eventType = parser.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return contactlist;
	}

}
