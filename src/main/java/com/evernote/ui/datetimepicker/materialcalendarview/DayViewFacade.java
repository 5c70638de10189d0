package com.evernote.ui.datetimepicker.materialcalendarview;

/**
 * The handle a {@link DayViewDecorator} gets for the days it decorates. The calendar applies no
 * decorators at present, so it offers nothing yet.
 */
public final class DayViewFacade {
}
