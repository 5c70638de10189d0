package com.evernote.client;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.evernote.Evernote;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.provider.ProviderUtils;
import com.evernote.util.MemoryStatus;

import java.io.FileNotFoundException;

/**
 * This class will check the usage of Evernote storage and will clean up the older cached note if required.
 * 
 *  A). The logic should be called in both note sync and note view -- here is to respond in note view
 * 
 *  B). In note view, 
 *  	1. Calculate if the Evernote storage available is below a threshold like 200MB
 *  	2. If Yes >> Check if any note has not been viewed for x days -- if yes, clear their cache. Otherwise increase 'x' and repeat this step.
 */
@SuppressLint("CommitPrefEdits")
public class ProactiveCacheCleaner {

	
	public static final Logger LOGGER = Logger.getLogger("ProactiveCacheCleaner");
	
	public static final boolean DEBUG = true;
	
	/**
	 * 86,400,000 ms in one day; used to turn millisecond gaps into whole days.
	 */
	public static final long MS_DAY = 1000L * 60L * 60L * 24L;
	
	public static final String CLEANUP_LAST_TIME_PREFKEY = "CLEANUP_LAST_TIME_PREFKEY";
	public static final String CLEANUP_LAST_STORAGE_OCCUPIED_PREFKEY = "CLEANUP_LAST_STORAGE_OCCUPIED_PREFKEY";
	public static final String CLEANUP_LAST_DAYOFFSET_PREFKEY = "CLEANUP_LAST_DAYOFFSET_PREFKEY";
	
	/**
	 * Guards all the static cleanup state below, both in memory and when it is loaded from or
	 * saved to preferences.
	 */
	public static final Object sLock = new Object();
	
	/**
	 * 0 means the persisted state has not been loaded yet. 1 means it was loaded with no saved
	 * value, or loading failed. saveCleanupPersistences skips both values.
	 */
	public static long sLastCleanupTime = 0;
	
	public static long sLastAfterCleanupStorageOccupied = 0;
	public static int sLastCleanupDayOffsetUsed = 0;
	
	
	/**
	 * Test is whether whether the space left is very comfort to not do any cleanup
	 * We will not do clean up if the free space is above this value
	 */	 
	public static final long COMFORT_FREE_STORAGE_SIZE_TO_CLEAR_OLDER_CACHE = 512000000L;
												
												
	/**
	 * Define how much space we want to have free 
	 */
	public static final long TARGET_FREE_STORAGE_SIZE_TO_CLEAR_OLDER_CACHE = 204800000L;
												

	
	/**
	 * Define the intervals to check/clean notes cache 
	 * 60 days, 30 days, 15 days
	 */	
	public final static int[] DAYS_OFFSETS_TO_CHECK_OLDER_CACHE = new int[]{60,30,15};

	
	/**
    *   Invoke this method to check low usage and cleanup cache
    */
	public static void requestToClearInactiveCache(final AppAccount account){		
		 doCheckAndCleanupCacheForOlderNotes(account);
	}
	
    /**
     * Check if user has left very less free space (Define the threshold) and go to clean up all those notes which had not been viewed for a more than X days (Define X as well)

     * @return true if cleaned up something. Otherwise false.
     */
    public static boolean doCheckAndCleanupCacheForOlderNotes(final AppAccount account) {
   
    	synchronized(sLock){
	    	// Reads the persisted state only on the first call in the process, while
	    	// sLastCleanupTime is still 0.
	    	loadCleanupPersistencesIfNeeded(false);
	    	
    		try {

    			final long availableMem = getEvernoteFreeSpace();
    			
    			// Above the comfort size nothing is cleared, and this path returns true.
    			if (availableMem > COMFORT_FREE_STORAGE_SIZE_TO_CLEAR_OLDER_CACHE){
    				
    				LOGGER.debug("doCheckAndCleanupCacheForOlderNotes(): available>COMFORT_FREE_STORAGE " + "  available=" + availableMem);
    				return true;
    			}
    			
    			
    			final long now = System.currentTimeMillis(); 
    			
    			// Integer division floors the gap, so 36 hours gives 1 day. With the sentinel time
    			// of 1 the gap is the whole span since the epoch, so every offset qualifies.
    			final long daysToLastCleanup = ((now - sLastCleanupTime) / MS_DAY);
    			
    			LOGGER.debug("doCheckAndCleanupCacheForOlderNotes(): daysToLastCleanup=" + daysToLastCleanup 
    					+ " availableMem=" + MemoryStatus.getAvailableEvernoteDataMemorySize(true));
    			
    			// Limits cleanup to at most one pass per day.
    			if (daysToLastCleanup < 1){
    			
    				return false; //return because have done nothing
    			}
    			
    			long daysToAlreadyCleanedNotes = daysToLastCleanup;
    			
    			/**
    			 * Add the logic to set daysToAlreadyCleanedNotes to larger values because last time used
    			 */
    			final long lastCleanedSpaceUsed = getEvernoteOccupiedSpace();				
    			final long totalSpace = availableMem + lastCleanedSpaceUsed;
    			
    			// When free plus occupied space is still under the target, the value becomes 1 +
    			// 15 = 16. Only the 15-day offset then qualifies (16 > 15, but not > 30 or > 60).
    			if (lastCleanedSpaceUsed > 0 && totalSpace < TARGET_FREE_STORAGE_SIZE_TO_CLEAR_OLDER_CACHE ){
    				daysToAlreadyCleanedNotes = 1 + DAYS_OFFSETS_TO_CHECK_OLDER_CACHE[DAYS_OFFSETS_TO_CHECK_OLDER_CACHE.length-1];
    			} else {				
    				// Adds the last offset used. Example: a last offset of 30 and 5 days elapsed
    				// gives 35, which runs the 30- and 15-day passes but not the 60-day one.
    				daysToAlreadyCleanedNotes =  sLastCleanupDayOffsetUsed + daysToAlreadyCleanedNotes;
    			}
    			
    			LOGGER.debug("doCheckAndCleanupCacheForOlderNotes(): daysToAlreadyCleanedNotes=" + daysToAlreadyCleanedNotes);
    			
    			boolean someTearDownDone = false;
    			
    			// Offsets go from oldest to newest, so the notes viewed longest ago are cleared
    			// first. Later passes run only if the target is still not met.
    			for (final int dayOffset : DAYS_OFFSETS_TO_CHECK_OLDER_CACHE){
    												
    				if (daysToAlreadyCleanedNotes > dayOffset){
    					
    					final long startClean = System.currentTimeMillis();
    					final long startAvailableMem = MemoryStatus.getAvailableEvernoteDataMemorySize(true);
    					
    					ProviderUtils.clearAllViewedEarlierThanXDaysBeforeNow(dayOffset, account);
    					
    					final long afterCleanupFreeStorageSpace = getEvernoteFreeSpace();
    					
    					// In-memory state is updated after every pass. It reaches preferences only
    					// through saveCleanupPersistences, which an exception in a later pass
    					// skips.
    					sLastCleanupTime = System.currentTimeMillis();
    					// Holds the free space measured after this pass.
    					sLastAfterCleanupStorageOccupied = afterCleanupFreeStorageSpace;
    					sLastCleanupDayOffsetUsed = dayOffset;
    					someTearDownDone = true;
    					
    					LOGGER.debug("doCheckAndCleanupCacheForOlderNotes(): "
    							 + "sLastCleanupDayOffsetUsed=" + sLastCleanupDayOffsetUsed    							
    							 + " cleared=" + (MemoryStatus.getAvailableEvernoteDataMemorySize(true) - startAvailableMem)
    							 + " for: " + (sLastCleanupTime - startClean) + "ms");				
    					
    					
    					
    					// Only reaching the target free space ends the loop early with true.
    					if ((afterCleanupFreeStorageSpace > TARGET_FREE_STORAGE_SIZE_TO_CLEAR_OLDER_CACHE)){
    						
    						saveCleanupPersistences();
    						return true;
    					}
    				}
    			}
    			
                if (someTearDownDone){
                	
                	saveCleanupPersistences();
                	
                }
    			
                
    		} catch (Exception ex) {
    			LOGGER.error("doCheckAndCleanupCacheForOlderNotes(): error", ex);
    		}
    		
    		// Reached when an exception was caught or no pass brought free space above the target.
    		return false;
    	}
    }
    
    /**
     * @return the free storage-space available for Evernote, including the Evernote cache data
     * @throws FileNotFoundException
     */
    public static long getEvernoteFreeSpace() throws FileNotFoundException {
    	
    	return MemoryStatus.getAvailableEvernoteDataMemorySize(false);
    }
    
    public static long getEvernoteOccupiedSpace(){
    	
    	return MemoryStatus.getTotalEvernoteDataMemorySize();
    }
    

    /**
     * With reload false this reads only while sLastCleanupTime is 0. A missing key loads as 1, so
     * later calls do not read again.
     */
    public static void loadCleanupPersistencesIfNeeded(boolean reload){
    	
    	synchronized(sLock){
    	
	    	if (reload || sLastCleanupTime == 0){
	    	
	    		try {
	    			
		    		final SharedPreferences nonUserSettings = Preferences.getPreferences(Evernote.getEvernoteApplicationContext());
		    		
		    		sLastCleanupTime = nonUserSettings.getLong(CLEANUP_LAST_TIME_PREFKEY, 1);
		    		sLastAfterCleanupStorageOccupied = nonUserSettings.getLong(CLEANUP_LAST_STORAGE_OCCUPIED_PREFKEY, 0);
		    		sLastCleanupDayOffsetUsed = nonUserSettings.getInt(CLEANUP_LAST_DAYOFFSET_PREFKEY, 0);
		    		
	    		} catch (Throwable t){
	    			
	    			LOGGER.error("loadCleanupPersistencesIfNeeded(): error: ", t);
	    			// Setting 1 on failure stops repeated load attempts and keeps the save from
	    			// writing this state.
	    			sLastCleanupTime = 1;
	    			
	    		}
	    	}
    	}
    }
    

    /**
     * Forces a re-read of the persisted values, replacing the in-memory state.
     */
    public static void reset(){
    	loadCleanupPersistencesIfNeeded(true);
    }
    

    public static void saveCleanupPersistences(){  	
    	
    	synchronized(sLock){
    	
        	// 0 and 1 are sentinels meaning no cleanup has been recorded, so there is nothing to
        	// persist.
        	if (sLastCleanupTime == 0 || sLastCleanupTime == 1){
        		return;
        	}    	
        	
        	try{
        		final Context context = Evernote.getEvernoteApplicationContext();
        		final SharedPreferences nonUserSettings = Preferences.getPreferences(context);
        		final SharedPreferences.Editor ed = nonUserSettings.edit();
        		
        		// commit() writes synchronously while the lock is held. The class suppresses
        		// CommitPrefEdits for this.
        		ed.putLong(CLEANUP_LAST_TIME_PREFKEY, sLastCleanupTime)
        		  .putLong(CLEANUP_LAST_STORAGE_OCCUPIED_PREFKEY, sLastAfterCleanupStorageOccupied)
        		  .putInt(CLEANUP_LAST_DAYOFFSET_PREFKEY, sLastCleanupDayOffsetUsed)
        		  .commit();   		            		
        	} catch (Throwable t){
	        			
	        	LOGGER.error("saveCleanupPersistences(): error: ", t);
	        }
        }
    }
}
