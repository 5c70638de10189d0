package com.evernote.util;

import com.evernote.android.arch.log.compat.Logger;

import java.util.concurrent.TimeUnit;

/**
 * Keeps track of user sessions in 15 minute buckets over the last 30 days.
 *
 * There is also a running count of global sessions, which is a simple long.
 */
public class SessionTracker {

    /**
     * Keeps track of user sessions in 15 minute buckets over the last 30 days, 3 int slots of 32
     * bits per day.
     */
    public static final Logger LOGGER = Logger.getLogger(SessionTracker.class);

    public static final int NUMBER_OF_DAYS_STORED = 30;

    public static final int NUMBER_OF_DAYS_PER_WEEK = 7;
    public static final int NUMBER_OF_INDICES_PER_DAY = 3;
    public static final int NUMBER_OF_SESSIONS_PER_DAY = 96; // 24hours * 4 sessions/hr
    public static final int NUMBER_OF_SESSIONS_PER_INDEX = 32; // java ints are 4 bytes so 32 bits
    public static final int NUMBER_OF_INDICES_PER_WEEK = NUMBER_OF_INDICES_PER_DAY * NUMBER_OF_DAYS_PER_WEEK;

    public static final String INDEX_PREFIX = "index_";
    public static final String CURRENT_INDEX = "current_index";
    public static final String DATE_OF_CURRENT_INDEX = "date_of_current_index";
    public static final String LAST_WRITTEN_SESSION = "last_written_session";
    public static final String GLOBAL_NUM_SESSIONS = "global_num_sessions";
    public static final String LAST_BACKGROUNDED_TIME = "last_backgrounded_time";

    /**
     * 30 days * 3 slots = 90 slot keys, "index_0" to "index_89". mCurrentIndex always points at
     * the first slot of today, so it is a multiple of 3.
     */
    public static final int NUMBER_OF_INDICES = NUMBER_OF_DAYS_STORED * NUMBER_OF_INDICES_PER_DAY;
    public static final int NUMBER_OF_SESSIONS_PER_INTERVAL = NUMBER_OF_SESSIONS_PER_INDEX;

    // equiv to 24 hours
    public static final long ONE_DAY = TimeUnit.DAYS.toMillis(1);

    /**
     * Used for testing to mock time.
     */
    public TimeProvider mTimeProvider = null;

    /**
     * Used for testing to mock the data container.
     */
    public SessionTrackerDataContainer mDataContainer = null;

    /**
     * The current 8 hour interval.
     */
    public int mCurrentIndex = 0;

    /**
     * The last written 15 min session bucket in which a session was recorded. This is used to
     * prevent writing multiple sessions for the same 15 minute session bucket. Not being initialized
     * is equivalent to having no sessions.
     */
    public long mLastWrittenSession = -1;

    /**
     * The date in epoch time representing the current index.
     */
    public long mDateOfCurrentIndex = -1;

    /**
     * Number of global sessions.
     */
    public long mNumGlobalSessions = 0;

    /**
     * Last known system time at which app was backgrounded. -1 implies never.
     */
    public long mLastBackgroundedTime = -1;

    /**
     * Interface which is used for testing to help simulate changing times
     */
    public interface TimeProvider {

        public int getDayOfWeek();

        public long getStartOfDay();

        public long getCurrentTime();
    }

    /**
     * Interface used for testing to help with data interaction.
     */
    public interface SessionTrackerDataContainer {

        public SessionTrackerDataContainer putInt(String key, int value);

        public SessionTrackerDataContainer putLong(String key, long value);

        public SessionTrackerDataContainer remove(String key);

        public SessionTrackerDataContainer clear();

        public int getInt(String key, int defaultValue);

        public long getLong(String key, long defaultValue);

        public void apply();

        public static String FILE_NAME = "PREF_SESSION_DATA";
    }

    public static SessionTracker sInstance = null;
    public static final boolean DEBUG = false;

    @Deprecated
    public SessionTracker() {
        this(new SessionTrackerDataProductionContainer());
    }

    /**
     * Both the container and the time provider must be set before refreshFields(), which reads
     * from both.
     */
    public SessionTracker(SessionTrackerDataContainer container) {
        this.mDataContainer = container;
        this.mTimeProvider = new ProductionTimeProvider();
        this.refreshFields();
    }

    public final SessionTrackerDataContainer getDataContainer() {
        return this.mDataContainer;
    }

    public final TimeProvider getTimeProvider() {
        return this.mTimeProvider;
    }

    /**
     * The stored date defaults to the provider's start of day, so fields are reloaded with the new
     * provider.
     */
    public void setTimeProvider(TimeProvider provider) {
        this.mTimeProvider = provider;
        // because of potential start of day changes
        this.refreshFields();
    }

    public void setDataContainer(SessionTrackerDataContainer container) {
        this.mDataContainer = container;
    }

    /**
     * The stored values changed, so the in-memory copies are reloaded.
     */
    public void removePrefKey(String key) {
        this.getDataContainer().remove(key).apply();
        this.refreshFields();
    }

    public void clear() {
        this.getDataContainer().clear().apply();
        this.refreshFields();
    }

    /**
     * Initializes all member variables with underlying preference values
     * and should be invoked potentially every time a member variable is
     * accessed.
     */
    public final void refreshFields() {
        // When nothing is stored yet, the date of the current index defaults to the start of
        // today, so the next refreshCurrentIndex() makes no shifts.
        SessionTrackerDataContainer container = this.getDataContainer();
        this.mCurrentIndex = container.getInt(CURRENT_INDEX, 0);
        this.mLastWrittenSession = container.getInt(LAST_WRITTEN_SESSION, -1);
        this.mDateOfCurrentIndex = container.getLong(DATE_OF_CURRENT_INDEX, this.getTimeProvider().getStartOfDay());
        this.mLastBackgroundedTime = container.getLong(LAST_BACKGROUNDED_TIME, this.getTimeProvider().getStartOfDay());
        this.mNumGlobalSessions = container.getLong(GLOBAL_NUM_SESSIONS, 0);
        LOGGER.debug("refreshFields(): mNumGlobalSessions:" + this.mNumGlobalSessions);
    }

    /**
     * The algorithm by which the tracker moves back and forth between indices depending
     * on the current time and stored datetime. If the start of the current day is later than
     * the stored day, move forward a day at a time, clearing the indices of each new day.
     * If it is earlier (could occur when changing timezones), move back a day at a time.
     * At most 30 shifts are made.
     *
     * @return the number of times shifted
     */
    public final long refreshCurrentIndex() {
        // The two loops share numShifts, so one call makes at most 30 moves in total. After a gap
        // longer than 30 days every stored day has been cleared anyway. Later calls keep moving
        // until the dates match. When the cap is hit, the returned count is 31.
        long startOfDay = this.getTimeProvider().getStartOfDay();
        int numShifts = 0;
        while(startOfDay > this.mDateOfCurrentIndex && numShifts++ < NUMBER_OF_DAYS_STORED) {
            this.moveDay(true);
        }
        while(startOfDay < this.mDateOfCurrentIndex && numShifts++ < NUMBER_OF_DAYS_STORED) {
            this.moveDay(false);
        }
        return numShifts;
    }

    /**
     * Helper which modifies proper indexes in places depending on whether
     * we are moving a day up or down.
     */
    public final void moveDay(boolean increment) {
        // Moving back clears today's slots first, because their data belongs to a date that is now
        // in the future.
        SessionTrackerDataContainer container = this.getDataContainer();
        if (!increment) {
            // clear the 3 indices of the current day before moving back
            for (int i = 0; i < NUMBER_OF_INDICES_PER_DAY; ++i) {
                container.remove(INDEX_PREFIX + (this.mCurrentIndex + i));
            }
        }
        // Example, forward from 87: 90 % 90 = 0. Back from 0: -3 % 90 = -3, then + 90 = 87.
        this.mCurrentIndex += (increment ? NUMBER_OF_INDICES_PER_DAY : -NUMBER_OF_INDICES_PER_DAY);
        this.mCurrentIndex %= NUMBER_OF_INDICES; // stay within the range of the index array
        if (this.mCurrentIndex < 0) {
            this.mCurrentIndex += NUMBER_OF_INDICES;
        }
        container.putInt(CURRENT_INDEX, mCurrentIndex);
        // The new day's slots still hold data from 30 days ago and are cleared before recording.
        if (increment) {
            // if going up a day, clear the first 3 indices of the current index because we are recording for today
            for (int i = 0; i < NUMBER_OF_INDICES_PER_DAY; ++i) {
                container.remove(INDEX_PREFIX + (this.mCurrentIndex + i));
            }
        }
        this.mDateOfCurrentIndex += (increment ? ONE_DAY : -ONE_DAY);
        container.putLong(DATE_OF_CURRENT_INDEX, this.mDateOfCurrentIndex);
        //This should always be true when moving days
        this.mLastWrittenSession = -1;
        container.putInt(LAST_WRITTEN_SESSION, -1);
        container.apply();
    }

    /**
     * Returns whether or not the session was recorded as well
     */
    public boolean recordSession() {
        // Read before refreshCurrentIndex(), which uses the same start of day to align the current
        // index.
        long startOfDay = this.getTimeProvider().getStartOfDay();
        this.refreshCurrentIndex();
        long currentTime = this.getTimeProvider().getCurrentTime();
        // calculate the 15 minute session bucket.
        long currentSession = (currentTime - startOfDay) / (60 * 15 * 1000);
        // only record it if this is an un-recorded session
        if (currentSession != this.mLastWrittenSession) {
            // calculate the array index by dividing by 32 to get the index and then modding by 32 to get the bit we care about
            long slotToWrite = currentSession / NUMBER_OF_SESSIONS_PER_INDEX;
            // Example: 09:20 is 560 minutes into the day, which is bucket 37. That goes to slot 1
            // (key index_(mCurrentIndex + 1)), bit 5.
            int bitToWrite = (int) (currentSession % NUMBER_OF_SESSIONS_PER_INDEX);
            String slotKey = INDEX_PREFIX + (this.mCurrentIndex + slotToWrite);
            SessionTrackerDataContainer dataContainer = this.getDataContainer();
            int before = dataContainer.getInt(slotKey, 0);
            int after = before | (1 << bitToWrite);
            // The slot bit, the last bucket and the global count are written together in one
            // apply().
            ++this.mNumGlobalSessions;
            LOGGER.debug("Recorded session for " + currentSession + " for " + slotKey
                    + ". Global sessions(Int):" + this.mNumGlobalSessions
                    + " Before(Binary):" + Integer.toBinaryString(before)
                    + " After(Binary):" + Integer.toBinaryString(after));
            this.mLastWrittenSession = currentSession;
            dataContainer.putInt(slotKey, after).putInt(LAST_WRITTEN_SESSION, (int) this.mLastWrittenSession)
                         .putLong(GLOBAL_NUM_SESSIONS, this.mNumGlobalSessions).apply();
            return true;
        }
        return false;
    }

    /**
     * Number of days of activity is the number of days for which the number of sessions
     * on each day is > 0.
     */
    public int getNumberOfDaysOfActivity() {
        // numberOfDays is expected in 0..30. Larger values wrap around the 30 stored days and
        // count them again.
        return this.getNumberOfDaysOfActivity(NUMBER_OF_DAYS_STORED);
    }

    /**
     * Number of days of activity is the number of days out of the last @param numberOfDays
     * for which the number of sessions on each day is > 0.
     */
    public int getNumberOfDaysOfActivity(int numberOfDays) {
        this.refreshCurrentIndex();
        // mCurrentIndex is always a multiple of 3, so this gives today's day slot in 0..29.
        int currentDay = (this.mCurrentIndex / NUMBER_OF_INDICES_PER_DAY);
        SessionTrackerDataContainer container = this.getDataContainer();
        int numActiveDays = 0;
        for (int i = 0; i < numberOfDays; ++i) {
            DaySessions daySessions = new DaySessions(container, currentDay);
            if (daySessions.isActiveDay()) {
                ++numActiveDays;
            }
            --currentDay;
            if (currentDay < 0) {
                currentDay += NUMBER_OF_DAYS_STORED;
            }
        }
        return numActiveDays;
    }

    /**
     * Returns an integer value from 1 to 7 corresponding to the day of the week,
     * numbered as by {@link TimeProvider#getDayOfWeek()}.
     *
     * If the user is not active yet, this will return 0.
     */
    public int getMostActiveDayOfWeek() {
        this.refreshCurrentIndex();
        int currentDay = (this.mCurrentIndex / NUMBER_OF_INDICES_PER_DAY);
        int maxSessions = -1;
        int maxSessionsWeekDayIndex = -1;
        SessionTrackerDataContainer container = this.getDataContainer();
        // iterate through days of the week, calculating the total number of sessions for all weeks
        for (int weekdayIndex = 0 ; weekdayIndex < NUMBER_OF_DAYS_PER_WEEK; ++weekdayIndex) {
            // weekdayIndex 0 is today, 1 is yesterday, and so on. 30 days is 4 weeks plus 2 days,
            // so only today and yesterday get a fifth week (5+5+4*5 = 30).
            int dayToCheck = currentDay - weekdayIndex;
            // Java's signed modulo is a remainder operator (results will be negative if operand is), not an arithmetic one
            dayToCheck = dayToCheck < 0 ? dayToCheck + NUMBER_OF_DAYS_STORED : dayToCheck;
            int counter = 0;
            int numberOfWeeks = weekdayIndex < 2 ? 5 : 4;
            for (int j = 0; j < numberOfWeeks; ++j) {
                DaySessions session = new DaySessions(container, dayToCheck);
                counter += session.getNumSessions();
                dayToCheck -= NUMBER_OF_DAYS_PER_WEEK;
                dayToCheck = dayToCheck < 0 ? dayToCheck + NUMBER_OF_DAYS_STORED : dayToCheck;
            }
            // maxSessions starts at -1, so the first weekday is always taken. With strict ">", a
            // tie goes to the more recent weekday.
            if (counter > maxSessions) {
                maxSessions = counter;
                maxSessionsWeekDayIndex = weekdayIndex;
            }
        }

        if (maxSessions == 0) {
            return 0;
        }

        //convert from date calendar week day index
        int dayOfWeek = this.getTimeProvider().getDayOfWeek();

        //There are seven days in a week
        int calendarWeekday = dayOfWeek - 1 - maxSessionsWeekDayIndex;
        calendarWeekday = (calendarWeekday < 0) ? calendarWeekday + 7 : calendarWeekday;
        return calendarWeekday + 1;
    }

    /**
     * 0 => 12am-8am
     * 1 => 8am-4pm
     * 2 => 4pm-midnight
     *
     * If the user doesn't have any sessions, -1 is returned.
     */
    public int getMostActiveTimeOfDay() {
        this.refreshCurrentIndex();
        int[] numberOfSessionsForEachTimeOfDay = new int[NUMBER_OF_INDICES_PER_DAY];
        for (int i = 0; i < NUMBER_OF_INDICES_PER_DAY; ++i) {
            numberOfSessionsForEachTimeOfDay[i] = 0;
        }
        SessionTrackerDataContainer container = this.getDataContainer();
        // start at the beginning of the last month of data
        for (int day = 0; day < NUMBER_OF_DAYS_STORED; ++ day) {
            DaySessions daySessions = new DaySessions(container, day);
            int currentSession = 0;
            int segment = 0;
            while (currentSession < NUMBER_OF_SESSIONS_PER_DAY) {
                // iterate through each session interval, ignoring the finer grained intra-day 15min intervals
                for (int i = 0; i < NUMBER_OF_SESSIONS_PER_INDEX; ++i) {
                    if (daySessions.hasSession(currentSession + i)) {
                        ++numberOfSessionsForEachTimeOfDay[segment];
                    }
                }
                currentSession += NUMBER_OF_SESSIONS_PER_INDEX;
                ++segment;
            }
        }
        // max starts at 0, so -1 is returned when there are no sessions. A tie goes to the earlier
        // segment.
        int max = 0;
        int index = -1;
        // find the interval (0-2) with the most sessions
        for (int i = 0; i < NUMBER_OF_INDICES_PER_DAY; ++i) {
            if (numberOfSessionsForEachTimeOfDay[i] > max) {
                max = numberOfSessionsForEachTimeOfDay[i];
                index = i;
            }
        }
        return index;
    }

    /**
     * Number of opens is the total number of sessions over the last 30 days.
     */
    public int getNumberOfSessions() {
        return this.getNumberOfSessions(NUMBER_OF_DAYS_STORED);
    }

    /**
     * Number of global sessions is the total number of sessions since we started recording.
     */
    public long getNumberOfGlobalSessions() {
        // Returns the in-memory value without calling refreshFields().
        return this.mNumGlobalSessions;
    }

    /**
     * Number of opens is the total number of sessions over the last @param numberOfDays.
     */
    public int getNumberOfSessions(int numberOfDays) {
        this.refreshCurrentIndex();
        int currentDay = (mCurrentIndex / NUMBER_OF_INDICES_PER_DAY);
        SessionTrackerDataContainer container = this.getDataContainer();
        int numOpens = 0;
        for (int i = 0; i < numberOfDays; ++i) {
            DaySessions daySessions = new DaySessions(container, currentDay);
            numOpens += daySessions.getNumSessions();
            --currentDay;
            if (currentDay < 0) {
                currentDay += NUMBER_OF_DAYS_STORED;
            }
        }
        return numOpens;
    }

    /**
     * Helper class which exposes the session buckets for a given day.
     */
    public class DaySessions {

        /**
         * One int per 8 hour segment. Bit n of sessions[k] is bucket k * 32 + n of the day.
         */
        public int[] sessions = new int[NUMBER_OF_INDICES_PER_DAY];

        public DaySessions(SessionTrackerDataContainer container, int index) {
            // Example: day index 5 reads keys index_15, index_16 and index_17.
            int firstIndexOfDay = index * NUMBER_OF_INDICES_PER_DAY;
            for (int i = 0; i < NUMBER_OF_INDICES_PER_DAY; ++i) {
                sessions[i] = container.getInt(INDEX_PREFIX + (firstIndexOfDay + i), 0);
            }
        }

        public boolean isActiveDay() {
            for (int i : sessions) {
                if (i != 0) {
                    return true;
                }
            }
            return false;
        }

        public int getNumSessions() {
            int sum = 0;
            for (int session : sessions) {
                sum += getNumSessions(session);
            }
            return sum;
        }

        /**
         * Counts the set bits over all 32 positions, including the sign bit.
         */
        public final int getNumSessions(int session) {
            if (session == 0) {
                return 0;
            }
            int ans = 0;
            for (int i = 0; i < NUMBER_OF_SESSIONS_PER_INDEX; ++i) {
                if (((session >> i) & 1) > 0) {
                    ++ans;
                }
            }
            return ans;
        }

        // sessions outside [0, 96) are reported as absent
        public boolean hasSession(int session) {
            if (session < 0 || session >= NUMBER_OF_SESSIONS_PER_DAY) {
                return false;
            }
            int arrIndex = session / NUMBER_OF_SESSIONS_PER_INDEX;
            return ((sessions[arrIndex] >> (session % NUMBER_OF_SESSIONS_PER_INDEX)) & 1) > 0;
        }
    }

    /**
     * Time provider backed by the system clock.
     */
    public class ProductionTimeProvider implements TimeProvider {

        @Override
        public int getDayOfWeek() {
            return TimeUtils.getDayOfWeek();
        }

        @Override
        public long getStartOfDay() {
            return TimeUtils.getStartOfDay();
        }

        @Override
        public long getCurrentTime() {
            return System.currentTimeMillis();
        }
    }

    public void upgradeFromPreMultiAcct() {
        SessionTrackerDataContainer container = this.getDataContainer();
        if (container instanceof SessionTrackerDataProductionContainer) {
            ((SessionTrackerDataProductionContainer)container).upgradeFromPreMultiAcct();
        }
    }

}
