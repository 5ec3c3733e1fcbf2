/*
 * Calls HttpManager, DataBaseManager, DateCounter, PreferencesManager and PropertyChecker directly
 * and checks their results against the server's data and the request parameters it recorded. The
 * session tests first launch the app with a stored login, then use a new HttpManager. Date checks
 * pin the default zone to Asia/Seoul and derive every date from today, so they hold on any day.
 * The SMS check rewrites static fields by reflection and restores them.
 */
package com.ixvonia;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.os.Build;

import com.ixvonia.dto.ContactList;
import com.ixvonia.dto.SosData;
import com.ixvonia.helper.DataBaseManager;
import com.ixvonia.helper.HttpManager;
import com.ixvonia.util.DateCounter;
import com.ixvonia.widget.ultra.util.PropertyChecker;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

/** The calls no screen uses yet, and PropertyChecker.isSaveSMS. */
public class CallsTest extends AppTest {
	/**
	 * The expected dates and the default zone both use this zone, so the test and the code agree
	 * on today.
	 */
	private static final ZoneId SEOUL = ZoneId.of("Asia/Seoul");

	/** Pregnancy weeks and days and days left from a due date 100 days ahead; baby months 45 days after it; on the due date itself. */
	@Test
	public void dateCounterCountsFromTheStoredDueDate() {
		inSeoul(() -> {
			LocalDate due = LocalDate.now(SEOUL).plusDays(100);
			pm.setBabydue(due.toString());
			DateCounter count = new DateCounter(host.app());
			// The expected value follows a 280-day term: 280 − 100 = 180 days along, and 180 = 25
			// × 7 + 5 gives {25, 5}.
			assertArrayEquals(new int[] {25, 5}, count.weekCount());
			assertEquals(100, count.dueCount());
			assertEquals(due.toString(), count.dueDate());
			pm.setBabydue(LocalDate.now(SEOUL).minusDays(45).toString());
			// 45 days after the due date is expected to be month 2.
			assertEquals(2, new DateCounter(host.app()).babyMonth());
			pm.setBabydue(LocalDate.now(SEOUL).toString());
			DateCounter onDue = new DateCounter(host.app());
			// On the due date itself the day counts as the same date and not yet as baby care.
			assertTrue(onDue.isSameDate());
			assertFalse(onDue.isBabyCare());
		});
	}

	/** SOS contacts are stored, listed by a new instance, and deleted; a contact without a number is not stored. */
	@Test
	public void sosContactsAreStoredListedAndDeleted() {
		DataBaseManager db = new DataBaseManager(host.app());
		assertEquals(List.of(), sos(db.getSosAllRow()));
		db.sosInsert("Dad", "01099990000");
		db.sosInsert("Grandma", "01077778888");
		// A contact with a null number must not be stored.
		db.sosInsert("Nobody", null);
		// A new instance reads the same rows, so they are kept in the database and not in memory.
		assertEquals(List.of("Dad 01099990000", "Grandma 01077778888"), sos(new DataBaseManager(host.app()).getSosAllRow()));
		// sosDelete returns how many rows it removed, here the two stored ones.
		assertEquals(2, db.sosDelete());
		assertEquals(List.of(), sos(db.getSosAllRow()));
	}

	/** After a member login, contactList, inviteChange and inviteSend reach the server with the session. */
	@Test
	public void contactCallsWorkAfterAMemberLogin() {
		HttpManager http = memberSession();
		// Rows come in the server's order as "hp status name".
		assertEquals(List.of("01077778888 1 Grandma", "01099990000 2 Dad", "01066667777 1 Han Jisu"), contacts(http));
		// Dad moves from status 2 to 1, as the list further down shows.
		assertEquals("OK", http.inviteChange("01099990000", "1").getResult());
		// The & and + would break or change the form parameters unless encoded; the server must
		// record the message unchanged.
		assertEquals("OK", http.inviteSend("01055556666", "Mom & Dad + baby = 3").getResult());
		Map<String, String> sent = server.lastParams("smart_invite_sms_xml.asp");
		assertEquals("Mom & Dad + baby = 3", sent.get("msg"));
		// With the stored zentaria login no hcode is sent.
		assertFalse(sent.containsKey("hcode"));
		// The invited number is appended with status 1 and no name.
		assertEquals(List.of("01077778888 1 Grandma", "01099990000 1 Dad", "01066667777 1 Han Jisu", "01055556666 1 null"), contacts(http));
	}

	/** Rule: without a session the calls get ERR, without a server null. */
	@Test
	public void contactCallsWithoutSessionOrServer() throws Exception {
		HttpManager http = new HttpManager(host.app());
		// A running server answers ERR without a session; once it is stopped, each call returns
		// null.
		assertEquals("ERR", http.contactList().getResult());
		assertEquals("ERR", http.inviteChange("01099990000", "1").getResult());
		assertEquals("ERR", http.inviteSend("01055556666", "Hi").getResult());
		server.stop();
		assertNull(http.contactList());
		assertNull(http.inviteChange("01099990000", "1"));
		assertNull(http.inviteSend("01055556666", "Hi"));
	}

	/** Rule: inviteSend adds a hospital code other than zentaria. */
	@Test
	public void inviteSendAddsAHospitalCodeOtherThanZentaria() {
		HttpManager http = memberSession();
		// Set after the session exists, so only inviteSend sees the new code.
		pm.setHcode("seoulmc");
		assertEquals("OK", http.inviteSend("01055556666", "Come and see the baby").getResult());
		assertEquals("seoulmc", server.lastParams("smart_invite_sms_xml.asp").get("hcode"));
	}

	/** An old SayBaby login moves into the settings and the old settings are cleared. */
	@Test
	public void zentariaMappingMovesTheOldLogin() {
		// The old settings file; mode 0 is MODE_PRIVATE.
		SharedPreferences old = host.app().getSharedPreferences("SayBaby", 0);
		// ishaslogin "Y" makes the moved login active and automatic.
		old.edit().putString("id", "mom@example.com").putString("pass", "mom1234").putString("certPhone", "01011112222")
				.putString("logintype", "zentaria").putString("ishaslogin", "Y").commit();
		assertTrue(pm.zentariaMapping());
		assertEquals(List.of("mom@example.com", "mom1234", "01011112222", "zentaria"), List.of(pm.getID(), pm.getPW(), pm.getPhoneNumber(), pm.getLoginType()));
		assertTrue(pm.getIsLogin());
		assertTrue(pm.getIsAutoLogin());
		// The old file is emptied after the move.
		assertTrue(old.getAll().isEmpty());
	}

	/** Rule: no old login keeps the stored one; an old login not marked Y moves but logs no one in. */
	@Test
	public void zentariaMappingWithoutALoggedInOldLogin() {
		storeLogin("mom@example.com", "mom1234");
		// With no old entries the mapping returns false and leaves the stored login alone.
		assertFalse(pm.zentariaMapping());
		assertEquals("mom@example.com", pm.getID());
		assertEquals("mom1234", pm.getPW());
		// An old login marked "N" instead of "Y".
		host.app().getSharedPreferences("SayBaby", 0).edit().putString("id", "old@example.com").putString("ishaslogin", "N").commit();
		assertFalse(pm.zentariaMapping());
		// The id still replaces the stored one even though no one is logged in.
		assertEquals("old@example.com", pm.getID());
		assertFalse(pm.getIsLogin());
	}

	/** PropertyChecker.isSaveSMS: true only for a listed model, in any case, on Android 2.2 (API 8). */
	@Test
	public void saveSmsOnlyForAListedModelOnAndroid22() {
		String models = "SHW-M110S;SHW-M250S;SHW-M200S";
		// The model is matched ignoring case, on API 8.
		assertTrue(saveSms("shw-m250s", 8, models));
		// The same listed model on API 35 gives false.
		assertFalse(saveSms("SHW-M250S", 35, models));
		assertFalse(saveSms("SHW-M999S", 8, models));
		// A null model list gives false.
		assertFalse(saveSms("SHW-M250S", 8, null));
	}

	private HttpManager memberSession() {
		storeLogin("mom@example.com", "mom1234");
		host.launch();
		// The returned HttpManager is new, so the session the launch set up must live outside the
		// instance, as the contact test relies on.
		host.next();
		return new HttpManager(host.app());
	}

	private static List<String> contacts(HttpManager http) {
		ContactList list = http.contactList();
		assertEquals("OK", list.getResult());
		return list.getContacts().stream().map(c -> c.getHp() + " " + c.getStatus() + " " + c.getName()).collect(Collectors.toList());
	}

	private static List<String> sos(List<SosData> rows) {
		return rows.stream().map(s -> s.name + " " + s.number).collect(Collectors.toList());
	}

	private static void inSeoul(Runnable check) {
		// The zone is restored in finally so later tests keep the JVM's own zone.
		TimeZone was = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone(SEOUL));
		try {
			check.run();
		} finally {
			TimeZone.setDefault(was);
		}
	}

	private static boolean saveSms(String model, int sdk, String models) {
		// Cleared before and after so each call starts from the same static state.
		ReflectionHelpers.setStaticField(PropertyChecker.class, "propertyChecked", false);
		ShadowBuild.setModel(model);
		int was = Build.VERSION.SDK_INT;
		// SDK_INT is a static final field, so it is set by reflection and restored afterwards.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		try {
			return PropertyChecker.isSaveSMS(models);
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", was);
			ReflectionHelpers.setStaticField(PropertyChecker.class, "propertyChecked", false);
			// smsSave is cleared too, so no answer carries over to the next call.
			ReflectionHelpers.setStaticField(PropertyChecker.class, "smsSave", false);
		}
	}
}
