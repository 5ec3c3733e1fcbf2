/*
 * Feeds hand-written server answers through the get methods of XmlParserHelper and checks each
 * field of the returned objects. Every test wraps its document with xml(), which prepends the
 * shared UTF-8 declaration and hands the parser an in-memory stream. rows() turns Ultra items into
 * pipe-joined strings, so a whole list is compared in one assertEquals. The Robolectric runner is
 * needed because the parser is built with the application from RuntimeEnvironment.
 */
package com.ixvonia;

import static org.junit.Assert.*;

import com.ixvonia.dto.ContactList;
import com.ixvonia.dto.MemberList;
import com.ixvonia.dto.PhotoList;
import com.ixvonia.dto.Roots;
import com.ixvonia.dto.Ultra;
import com.ixvonia.dto.VideoList;
import com.ixvonia.helper.XmlParserHelper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rule tests of XmlParserHelper, which reads every server answer the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class XmlParserHelperTest {
	/**
	 * The declaration names utf-8 and xml() encodes with UTF_8; the two must agree for the Korean
	 * names to come back unchanged.
	 */
	private static final String DECL = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
	/**
	 * JUnit makes a new test instance for each test method, so every test gets its own parser;
	 * RuntimeEnvironment.getApplication() needs the Robolectric runner declared on the class.
	 */
	private final XmlParserHelper parser = new XmlParserHelper(RuntimeEnvironment.getApplication());

	/** A login answer: root attributes, the member (login NEW as changePW, not the due date) and the notice. */
	@Test
	public void rootsOfALoginAnswer() {
		// The &amp; in the notice text must come back as a single & at the end of this test, so
		// entity decoding is checked here too.
		Roots r = parser.getRoots(xml("<root result=\"OK\" zentaria=\"N\" cdtype=\"Y\" barcode_reg=\"N\" wmvpolicy=\"1\" version=\"zentaria_android_v1.0\">"
				+ "<member><name>김하나</name><babydue>2012-09-20</babydue><login>NEW</login></member>"
				+ "<notice><id>3</id><text>Welcome &amp; enjoy</text></notice></root>"));
		assertEquals(List.of("OK", "N", "Y", "N", "1", "zentaria_android_v1.0"),
				List.of(r.getResult(), r.getZentaria(), r.getCdtype(), r.getBarcode_reg(), r.getWmvpolicy(), r.getVersion()));
		assertEquals("김하나", r.getMember().getName());
		assertEquals("2012-09-20", r.getMember().getBabydue());
		assertEquals("NEW", r.getMember().getChangePW());
		assertEquals("3", r.getNotice().getId());
		assertEquals("Welcome & enjoy", r.getNotice().getText());
	}

	/** Missing attributes and elements stay null; empty elements are null and don't shift the next ones. */
	@Test
	public void rootsWithMissingAndEmptyElements() {
		Roots refused = parser.getRoots(xml("<root result=\"NO\" zentaria=\"Y\"/>"));
		assertEquals("NO", refused.getResult());
		assertEquals("Y", refused.getZentaria());
		assertNull(refused.getCdtype());
		assertNull(refused.getMember());
		assertNull(refused.getNotice());
		// The newline and indentation around member are whitespace text, which must not become a
		// value or push the member fields out of place.
		Roots invite = parser.getRoots(xml("<root result=\"OK\">\n  <member><name>Grandma</name><babydue></babydue><login/></member>\n</root>"));
		assertEquals("Grandma", invite.getMember().getName());
		assertNull(invite.getMember().getBabydue());
		assertNull(invite.getMember().getChangePW());
		assertNull(invite.getNotice());
	}

	/** The member list: its type and invites, and null invites when there are none. */
	@Test
	public void memberList() {
		MemberList list = parser.getMemberList(xml("<UserList result=\"OK\" type=\"invite\"><invite><mnum>1</mnum><name>김하나</name></invite>"
				+ "<invite><mnum>5</mnum><name>Jung Hyeri</name></invite></UserList>"));
		assertEquals("OK", list.getResult());
		assertEquals("invite", list.getType());
		// Each invite is mapped to "mnum name", so the expected list also fixes that invites keep
		// their document order.
		assertEquals(List.of("1 김하나", "5 Jung Hyeri"), list.getInvites().stream().map(i -> i.getMnum() + " " + i.getName()).collect(Collectors.toList()));
		MemberList none = parser.getMemberList(xml("<UserList result=\"OK\" type=\"zentaria\"></UserList>"));
		assertEquals("zentaria", none.getType());
		assertNull(none.getInvites());
	}

	/** The photo list: page counts and each photo's date, place and thumbnail. */
	@Test
	public void photoList() {
		// Dates hold newlines between their parts, and the assertion below expects them kept as
		// written rather than trimmed or joined.
		PhotoList list = parser.getPhotoList(xml("<photoList result=\"OK\" totalpage=\"2\" totalphoto=\"12\">"
				+ "<photo><date>2012\n03\n03\n10:07</date><place>Mom &amp; Baby Clinic</place><ThumbnailUrl>http://h/media/p1.jpg</ThumbnailUrl></photo>"
				+ "<photo><date>2012\n03\n05\n11:14</date><place></place><ThumbnailUrl>http://h/media/p2.jpg</ThumbnailUrl></photo></photoList>"));
		assertEquals(List.of("OK", "2", "12"), List.of(list.getResult(), list.getTotalpage(), list.getTotalphoto()));
		// Each row reads date|place|thumbnail|mp4Url: photos have no mp4Url, so the last field is
		// null in both rows, and the second photo's empty place also shows as null.
		assertEquals(List.of("2012\n03\n03\n10:07|Mom & Baby Clinic|http://h/media/p1.jpg|null", "2012\n03\n05\n11:14|null|http://h/media/p2.jpg|null"), rows(list.getUltras()));
	}

	/** The video list: mp4Url with its thumbnail, a wmvUrl kept as mp4Url with a .jpg thumbnail, and diffcount. */
	@Test
	public void videoListWithMp4AndWmv() {
		VideoList mp4 = parser.getVideoList(xml("<movieList result=\"OK\" totalpage=\"2\" totalmovie=\"11\" diffcount=\"1\"><movie><date>2012\n05\n19</date>"
				+ "<place>Seoul</place><mp4Url>http://h/media/v1.mp4</mp4Url><ThumbnailUrl>http://h/media/v1.jpg</ThumbnailUrl></movie></movieList>"));
		assertEquals(List.of("OK", "2", "11", "1"), List.of(mp4.getResult(), mp4.getTotalpage(), mp4.getTotalmovie(), mp4.getDiffcount()));
		assertEquals(List.of("2012\n05\n19|Seoul|http://h/media/v1.jpg|http://h/media/v1.mp4"), rows(mp4.getUltras()));
		VideoList wmv = parser.getVideoList(xml("<movieList result=\"OK\" totalpage=\"1\" totalmovie=\"1\" diffcount=\"0\"><movie><date>2012\n06\n01</date>"
				+ "<place>Seoul</place><wmvUrl>http://h/media/m5_wmv01.wmv</wmvUrl></movie></movieList>"));
		// Only the extension is swapped for the thumbnail: m5_wmv01.wmv gives m5_wmv01.jpg,
		// leaving the wmv inside the name alone, and the .wmv link itself is read back through
		// getMp4Url.
		assertEquals(List.of("2012\n06\n01|Seoul|http://h/media/m5_wmv01.jpg|http://h/media/m5_wmv01.wmv"), rows(wmv.getUltras()));
		// A self-closing movieList with no movie elements gives null ultras, even though its
		// diffcount is 1.
		assertNull(parser.getVideoList(xml("<movieList result=\"OK\" totalpage=\"0\" totalmovie=\"0\" diffcount=\"1\"/>")).getUltras());
	}

	/** The contact list: each invitee's phone, status and name (empty name null), and null contacts when there are none. */
	@Test
	public void contactList() {
		ContactList list = parser.getContactList(xml("<contactList result=\"OK\"><contact><hp>01077778888</hp><status>1</status><name>Grandma</name></contact>"
				+ "<contact><hp>01055556666</hp><status>2</status><name></name></contact></contactList>"));
		assertEquals("OK", list.getResult());
		// String concatenation turns the second contact's null name into "null", so the expected
		// text checks that the empty name element becomes null.
		assertEquals(List.of("01077778888 1 Grandma", "01055556666 2 null"),
				list.getContacts().stream().map(c -> c.getHp() + " " + c.getStatus() + " " + c.getName()).collect(Collectors.toList()));
		ContactList none = parser.getContactList(xml("<contactList result=\"ERR\"/>"));
		assertEquals("ERR", none.getResult());
		// An ERR answer without contact children still has its result read, and gives null
		// contacts rather than an empty list.
		assertNull(none.getContacts());
	}

	/**
	 * The stream lives in memory, so parsing each test answer needs no file, network or cleanup.
	 */
	private static InputStream xml(String doc) {
		return new ByteArrayInputStream((DECL + doc).getBytes(StandardCharsets.UTF_8));
	}

	private static List<String> rows(List<Ultra> ultras) {
		// Absent fields appear as "null" through string concatenation, which lets the photo and
		// video tests spell missing values in their expected strings.
		return ultras.stream().map(u -> u.getDate() + "|" + u.getPlace() + "|" + u.getThumbnailUrl() + "|" + u.getMp4Url()).collect(Collectors.toList());
	}
}
