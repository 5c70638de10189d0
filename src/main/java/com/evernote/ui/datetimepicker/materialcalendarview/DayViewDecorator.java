package com.evernote.ui.datetimepicker.materialcalendarview;

/**
 * Decorate several days with the same object
 */
public interface DayViewDecorator {

    /**
     * @param day {@linkplain CalendarDay} to possibly decorate
     *
     * @return true if this decorator should decorate the given {@linkplain CalendarDay}
     */
    boolean shouldDecorate(CalendarDay day);

    /**
     * @param view View to decorate
     */
    void decorate(DayViewFacade view);
}
