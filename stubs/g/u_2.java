// Stands in for appcompat's private TwilightManager.TwilightState: the last computed sunrise and
// sunset times.
package g;

public final class u_2 {
    public boolean isNight;
    public long yesterdaySunset;
    public long todaySunrise;
    public long todaySunset;
    public long tomorrowSunrise;
    public long nextUpdate;
}
