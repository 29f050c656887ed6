/*
 * Holds the rating prompt's timing settings for one Context. Nothing here fills in the fields or
 * instance.
 */
package support;

import android.content.Context;

/**
 * The rating prompt's settings: it shows after installDays days, from launchTimes launches, and
 * remindInterval days after "later"; debug shows it always.
 */
public final class RateHelper {
    /**
     * One static slot for a shared helper; it starts as null.
     */
    public static RateHelper instance;

    public final Context context;
    public final RateConfig options = new RateConfig();
    public int installDays;
    public int launchTimes;
    public int remindInterval;
    public boolean debug;

    public RateHelper(Context context) {
        this.context = context;
    }
}
