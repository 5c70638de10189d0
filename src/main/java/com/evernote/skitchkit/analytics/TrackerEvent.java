package com.evernote.skitchkit.analytics;

public class TrackerEvent {

    /**
     * Per instance, not static. Zero means no value was given.
     */
    public final long VALUE_DEFAULT = 0;

    public String mCategory;
    public String mAction;
    public String mLabel;
    public long mValue = VALUE_DEFAULT;

    /**
     * @param category Event category: i.e. STAMP, HIGHLIGHTER
     * @param action Event Action: i.e Tapped, Pressed, Committed
     * @param label Event Label: i.e. stampName: Rejected, stamp color: Yellow, stampSize: Large
     */
    public TrackerEvent(String category, String action, String label){
        // Events without a value carry 0, which toString leaves out.
        this(category, action, label, 0);
    }

    public TrackerEvent(String category, String action, String label, long value){
        mCategory = category;
        mAction = action;
        mLabel = label;
        mValue = value;
    }

    public String getCategory(){
        return mCategory;
    }

    public String getAction(){
        return mAction;
    }

    public String getLabel(){
        return mLabel;
    }

    public long getValue(){
        return mValue;
    }

    @Override
    public String toString(){
        // A value of 0 is omitted, so an explicit 0 prints the same as no value. A value of 5
        // appends ", Value: 5".
        String value = mValue == VALUE_DEFAULT ? "" : ", Value: " + mValue;
        return "Event - Category: " + mCategory + ", Action: " + mAction + ", Label: " + mLabel + value;
    }

}
