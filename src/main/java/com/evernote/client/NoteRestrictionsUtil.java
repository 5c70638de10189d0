/*
 * Packs NoteRestrictions into one integer for database storage and unpacks it again, one bit per
 * restriction.
 */
package com.evernote.client;

import com.evernote.edam.type.NoteRestrictions;

/**
 * Helper class to store NoteRestrictions in DB
 */
public class NoteRestrictionsUtil {
    /**
     * Bit 1 marks that restrictions exist, so null (stored as 0) stays distinct from restrictions
     * with every flag false (stored as 1).
     */
    public static final int isNoteRestictionsSet = 1;
    
    public static final int isNoUpdateTitle = 2;
    public static final int isNoUpdateContent = 4;
    public static final int isNoEmail = 8;
    public static final int isNoShare = 16;
    public static final int isNoSharePublicly = 32;
    
    public static final int getNoteRestrictionsDBValue(NoteRestrictions noteRestrictions) {
        int result = 0;
        if (noteRestrictions == null)
            return result;
        
        // Example: no title update and no share give 1 | 2 | 16 = 19.
        result = isNoteRestictionsSet;
        if (noteRestrictions.isNoUpdateTitle())
            result  |= isNoUpdateTitle;
        if (noteRestrictions.isNoUpdateContent())
            result  |= isNoUpdateContent;
        if (noteRestrictions.isNoEmail())
            result  |= isNoEmail;
        if (noteRestrictions.isNoShare())
            result  |= isNoShare;
        if (noteRestrictions.isNoSharePublicly())
            result  |= isNoSharePublicly;
        
        return result;
    }

    /**
     * Same value as isNoteRestictionsSet: restrictions present, none active.
     */
    public static int getEmptyNoteRestriction() {
        return 1;
    }
    
    public static boolean isSetNoteRestrictions(int noteRestrictions) {
        return (noteRestrictions & isNoteRestictionsSet) == isNoteRestictionsSet;
    }

    public static final NoteRestrictions getNoteRestrictions(int noteRestrictions) {
    	// Any value with bit 1 clear, such as 0 or 18, decodes to null whatever other bits are
    	// set.
    	if (! isSetNoteRestrictions(noteRestrictions))
    		return null;
    	
    	NoteRestrictions restrictions = new NoteRestrictions();
    	// Decoding 19 sets noUpdateTitle and noShare true and the other three false.
    	restrictions.setNoUpdateTitle((noteRestrictions & isNoUpdateTitle) == isNoUpdateTitle);
    	restrictions.setNoUpdateContent((noteRestrictions & isNoUpdateContent) == isNoUpdateContent);
    	restrictions.setNoEmail((noteRestrictions & isNoEmail) == isNoEmail);
    	restrictions.setNoShare((noteRestrictions & isNoShare) == isNoShare);
    	restrictions.setNoSharePublicly((noteRestrictions & isNoSharePublicly) == isNoSharePublicly);
    	
    	return restrictions;
    }    
}
