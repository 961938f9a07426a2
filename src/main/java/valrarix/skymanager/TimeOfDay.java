package valrarix.skymanager;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Picks the sky and light of the time of day: indexes 0 night, 1 sunrise, 2 day, 3 sunset (the
 * order of the renderer's sky textures and light colours), and how far to blend from the main
 * index toward the blend index. Sunrise and sunset come from the sunrise equation (the
 * low-precision solar position NOAA publishes) for the place and today's date.
 */
public class TimeOfDay
{
	/**
	 * Minutes on each side of sunrise and sunset over which the sky blends: night turns into the
	 * sunrise look by sunrise, which turns into day within the hour after.
	 */
	private static final float TWILIGHT_MINUTES = 60f;
	private static final int MINUTES_PER_DAY = 24 * 60;

	private static final int NIGHT = 0;
	private static final int SUNRISE = 1;
	private static final int DAY = 2;
	private static final int SUNSET = 3;

	// Local minutes since midnight; 6:00 and 18:00 until a place is known.
	float sunriseMinutes = 6 * 60;
	float sunsetMinutes = 18 * 60;
	// The sun does not rise or does not set today (high latitudes).
	private boolean polarNight = false;
	private boolean polarDay = false;

	private int mainIndex = NIGHT;
	private int blendIndex = NIGHT;
	private float blendAmount = 0f;

	/**
	 * lat in degrees north, lon in degrees east.
	 */
	public void calculateTimeTable(float lat, float lon)
	{
		calculateTimeTable(lat, lon, Calendar.getInstance());
	}

	/**
	 * The date and time zone are those of day.
	 */
	void calculateTimeTable(float lat, float lon, Calendar day)
	{
		TimeZone zone = day.getTimeZone();
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		double n;
		double meanSolarNoon;
		double anomaly;
		double center;
		double eclipticLon;
		double transit;
		double sinDecl;
		double cosDecl;
		double cosHourAngle;
		double hourAngle;
		double latRad = Math.toRadians(lat);

		utc.clear();
		utc.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		// Days from 2000-01-01 12:00 UTC (J2000) to noon of the date.
		n = Math.floor(utc.getTimeInMillis() / 86400000.0) - 10957;
		meanSolarNoon = n - lon / 360.0;
		anomaly = Math.toRadians((357.5291 + 0.98560028 * meanSolarNoon) % 360.0);
		center = 1.9148 * Math.sin(anomaly) + 0.0200 * Math.sin(2 * anomaly) + 0.0003 * Math.sin(3 * anomaly);
		eclipticLon = Math.toRadians((Math.toDegrees(anomaly) + center + 180.0 + 102.9372) % 360.0);
		transit = meanSolarNoon + 0.0053 * Math.sin(anomaly) - 0.0069 * Math.sin(2 * eclipticLon);
		sinDecl = Math.sin(eclipticLon) * Math.sin(Math.toRadians(23.4397));
		cosDecl = Math.sqrt(1 - sinDecl * sinDecl);
		// -0.833 degrees: the sun's upper edge on the horizon, with refraction.
		cosHourAngle = (Math.sin(Math.toRadians(-0.833)) - Math.sin(latRad) * sinDecl) / (Math.cos(latRad) * cosDecl);

		polarNight = cosHourAngle > 1.0;
		polarDay = cosHourAngle < -1.0;
		if(polarNight || polarDay) return;
		hourAngle = Math.toDegrees(Math.acos(cosHourAngle));
		sunriseMinutes = localMinutes(transit - hourAngle / 360.0, zone);
		sunsetMinutes = localMinutes(transit + hourAngle / 360.0, zone);
	}

	// Days from J2000 to local minutes since midnight in zone.
	private static float localMinutes(double daysFromJ2000, TimeZone zone)
	{
		// J2000 is 2000-01-01 12:00 UTC, 946728000000 ms after the Unix epoch.
		long ms = 946728000000L + Math.round(daysFromJ2000 * 86400000.0);
		Calendar local = Calendar.getInstance(zone);
		local.setTimeInMillis(ms);
		return local.get(Calendar.HOUR_OF_DAY) * 60 + local.get(Calendar.MINUTE) + local.get(Calendar.SECOND) / 60f;
	}

	/**
	 * minutes: local minutes since midnight. Without blend the sky snaps to the main index.
	 */
	public void update(int minutes, boolean blend)
	{
		// Signed minutes from sunrise and sunset, -720..720, so a sunset past midnight still works.
		float fromRise = wrap(minutes - sunriseMinutes);
		float fromSet = wrap(minutes - sunsetMinutes);

		if(polarDay || polarNight)
		{
			set(polarDay ? DAY : NIGHT, polarDay ? DAY : NIGHT, 0f);
		}
		else if(Math.abs(fromRise) < TWILIGHT_MINUTES)
		{
			if(fromRise < 0f) set(NIGHT, SUNRISE, 1f + fromRise / TWILIGHT_MINUTES);
			else set(SUNRISE, DAY, fromRise / TWILIGHT_MINUTES);
		}
		else if(Math.abs(fromSet) < TWILIGHT_MINUTES)
		{
			if(fromSet < 0f) set(DAY, SUNSET, 1f + fromSet / TWILIGHT_MINUTES);
			else set(SUNSET, NIGHT, fromSet / TWILIGHT_MINUTES);
		}
		else if(positive(minutes - sunriseMinutes) < positive(sunsetMinutes - sunriseMinutes))
		{
			set(DAY, DAY, 0f);
		}
		else
		{
			set(NIGHT, NIGHT, 0f);
		}

		if(!blend)
		{
			blendIndex = mainIndex;
			blendAmount = 0f;
		}
	}

	private void set(int main, int blendTo, float amount)
	{
		mainIndex = main;
		blendIndex = blendTo;
		blendAmount = amount;
	}

	private static float wrap(float minutes)
	{
		minutes = positive(minutes);
		return minutes >= MINUTES_PER_DAY / 2 ? minutes - MINUTES_PER_DAY : minutes;
	}

	// 0..1440
	private static float positive(float minutes)
	{
		minutes %= MINUTES_PER_DAY;
		return minutes < 0f ? minutes + MINUTES_PER_DAY : minutes;
	}

	public int getMainIndex()
	{
		return mainIndex;
	}

	public int getBlendIndex()
	{
		return blendIndex;
	}

	public float getBlendAmount()
	{
		return blendAmount;
	}
}
