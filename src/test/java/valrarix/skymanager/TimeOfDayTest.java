package valrarix.skymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

public class TimeOfDayTest {
	private static Calendar day(String zone, int year, int month, int date) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone(zone));
		c.clear();
		c.set(year, month, date, 12, 0);
		return c;
	}

	private static void assertIndexes(TimeOfDay tod, int main, int blend) {
		assertEquals(main, tod.getMainIndex());
		assertEquals(blend, tod.getBlendIndex());
	}

	// Published times for London: 04:43/21:21 BST at the June solstice, 08:04/15:53 GMT in December.
	@Test
	public void sunriseAndSunsetMatchPublishedTimes() {
		TimeOfDay tod = new TimeOfDay();
		tod.calculateTimeTable(51.5074f, -0.1278f, day("Europe/London", 2024, Calendar.JUNE, 21));
		assertEquals(4 * 60 + 43, tod.sunriseMinutes, 3f);
		assertEquals(21 * 60 + 21, tod.sunsetMinutes, 3f);
		tod.calculateTimeTable(51.5074f, -0.1278f, day("Europe/London", 2024, Calendar.DECEMBER, 21));
		assertEquals(8 * 60 + 4, tod.sunriseMinutes, 3f);
		assertEquals(15 * 60 + 53, tod.sunsetMinutes, 3f);
	}

	// Before any place is known the default table still gives night, sunrise blend, day, sunset.
	@Test
	public void phasesFollowTheClock() {
		TimeOfDay tod = new TimeOfDay();
		tod.update(0, true);
		assertIndexes(tod, 0, 0);
		tod.update(6 * 60 - 30, true);
		assertIndexes(tod, 0, 1);
		assertEquals(0.5f, tod.getBlendAmount(), 0.01f);
		tod.update(6 * 60 + 15, true);
		assertIndexes(tod, 1, 2);
		assertEquals(0.25f, tod.getBlendAmount(), 0.01f);
		tod.update(12 * 60, true);
		assertIndexes(tod, 2, 2);
		tod.update(18 * 60 + 30, true);
		assertIndexes(tod, 3, 0);
		// Without blending the sky snaps to the main index.
		tod.update(6 * 60 - 30, false);
		assertIndexes(tod, 0, 0);
		assertEquals(0f, tod.getBlendAmount(), 0f);
	}

	// Tromso has midnight sun in June and polar night in December; London for the usual case.
	@Test
	public void indexesStayInRangeAllDayEverywhere() {
		float[][] places = { { 51.5074f, -0.1278f }, { 69.65f, 18.96f } };
		for (float[] place : places) {
			for (int month : new int[] { Calendar.JUNE, Calendar.DECEMBER }) {
				TimeOfDay tod = new TimeOfDay();
				tod.calculateTimeTable(place[0], place[1], day("Europe/Oslo", 2024, month, 21));
				for (int m = 0; m < 24 * 60; m++) {
					tod.update(m, true);
					assertTrue(tod.getMainIndex() >= 0 && tod.getMainIndex() <= 3);
					assertTrue(tod.getBlendIndex() >= 0 && tod.getBlendIndex() <= 3);
					assertTrue(tod.getBlendAmount() >= 0f && tod.getBlendAmount() <= 1f);
				}
				if (place[0] > 60f) {
					tod.update(0, true);
					assertIndexes(tod, month == Calendar.JUNE ? 2 : 0, month == Calendar.JUNE ? 2 : 0);
				}
			}
		}
	}
}
