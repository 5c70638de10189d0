/*
 * Checks the rules of Position and Address: when each counts as set, how they write columns into
 * ContentValues, how an address builds its title, and how a position survives a Parcel round trip.
 */
package com.evernote.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.os.Parcel;

import com.evernote.edam.type.NoteAttributes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationRulesTest {

    @Test
    public void fromEdamNeedsBothCoordinatesAndTreatsZeroZeroAsUnset() {
        NoteAttributes attributes = new NoteAttributes();
        attributes.setLatitude(48.85);
        // Latitude alone leaves the position unset; both coordinates are needed.
        assertFalse(Position.fromEdam(attributes).isSet());
        attributes.setLongitude(2.35);
        Position position = Position.fromEdam(attributes);
        assertTrue(position.isSet());
        // A position from coordinates alone carries no altitude, so altitude() gives null rather
        // than zero.
        assertEquals(null, position.altitude());
        attributes.setLatitude(0.0);
        attributes.setLongitude(0.0);
        // The point 0,0 is read as no position at all, even though both coordinates are present.
        assertFalse(Position.fromEdam(attributes).isSet());
    }

    @Test
    public void fillInWritesNullsOnlyWhenAsked() {
        ContentValues values = new ContentValues();
        // With false, unset values leave their columns out: an empty position adds no latitude,
        // and the null state adds no state column.
        Position.EMPTY.fillIn(values, false);
        new Address("Paris", null, "France").fillIn(values, false);
        assertFalse(values.containsKey("latitude"));
        assertFalse(values.containsKey("state"));
        assertEquals("Paris", values.getAsString("city"));

        values.clear();
        // With true, the same unset values are written as explicit null columns, so an update can
        // clear them.
        Position.EMPTY.fillIn(values, true);
        new Address("Paris", null, "France").fillIn(values, true);
        assertTrue(values.containsKey("latitude"));
        assertEquals(null, values.get("latitude"));
        assertTrue(values.containsKey("state"));
    }

    @Test
    public void addressIsSetByAnyPartAndTitlesWithTheSetParts() {
        assertFalse(Address.EMPTY.isSet());
        assertEquals("", Address.EMPTY.autoTitleString());
        // An empty state still leaves the address set through its other parts and is skipped in
        // the title.
        Address address = new Address("Paris", "", "France");
        assertTrue(address.isSet());
        assertEquals("Paris, France", address.autoTitleString());
    }

    @Test
    public void positionSurvivesAParcelWithAndWithoutAltitude() {
        // Covers the empty position and a position with and without altitude, so both branches of
        // the parcel format are read back and compared.
        for (Position position : new Position[]{Position.EMPTY, new Position(1.5, 2.5), new Position(1.5, 2.5, 30.0)}) {
            Parcel parcel = Parcel.obtain();
            position.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            assertEquals(position, Position.CREATOR.createFromParcel(parcel));
            parcel.recycle();
        }
    }
}
