/*
 * Checks pure helpers in the shared UI utilities against fixed inputs. It covers username and
 * password validation, size formatting, density conversion and SQL placeholders. It also covers
 * chunk progress, a location query box with its radius and display name, quota percentages, bulk
 * insert batching, and a numeric version comparison.
 */
package com.evernote.ui.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules of the shared UI helpers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilsTest {

    @Test
    public void usernameRules() {
        // Letters, digits, an underscore and a hyphen pass as a username.
        assertEquals(Utils.UsernameValidity.VALID, Utils.validateUsername("john_doe-1"));
        // A value containing @ is checked as an email.
        assertEquals(Utils.UsernameValidity.VALID, Utils.validateUsername("john@example.com"));
        // A blank value, a leading underscore and an inner space each make a username invalid.
        assertEquals(Utils.UsernameValidity.INVALID_USERNAME, Utils.validateUsername("  "));
        assertEquals(Utils.UsernameValidity.INVALID_USERNAME, Utils.validateUsername("_john"));
        assertEquals(Utils.UsernameValidity.INVALID_USERNAME, Utils.validateUsername("jo hn"));
        // Once a value has @, a domain without a dot fails as an email instead of as a username.
        assertEquals(Utils.UsernameValidity.INVALID_EMAIL, Utils.validateUsername("john@example"));
    }

    @Test
    public void passwordRules() {
        assertEquals(Utils.PasswordValidity.VALID, Utils.validatePassword("secret1", "secret1"));
        // Emptiness is checked before length, so "" is EMPTY rather than TOO_SHORT.
        assertEquals(Utils.PasswordValidity.EMPTY, Utils.validatePassword("", ""));
        // Five characters are too short, while the seven of "secret1" pass.
        assertEquals(Utils.PasswordValidity.TOO_SHORT, Utils.validatePassword("abc12", "abc12"));
        // 65 characters exceed the maximum, so the limit is 64 or less.
        char[] longPassword = new char[65];
        Arrays.fill(longPassword, 'a');
        String tooLong = new String(longPassword);
        assertEquals(Utils.PasswordValidity.TOO_LONG, Utils.validatePassword(tooLong, tooLong));
        // spaces around the typed password or inside it are refused
        assertEquals(Utils.PasswordValidity.INVALID, Utils.validatePassword("secret1", " secret1"));
        assertEquals(Utils.PasswordValidity.INVALID, Utils.validatePassword("sec ret1", "sec ret1"));
    }

    @Test
    public void sizesAndUnits() {
        // Below 1024 bytes the size is shown in whole bytes. 1536 / 1024 shows as 1.5 KB with one
        // decimal, and 3 × 1024 × 1024 shows as 3.0 MB.
        assertEquals("512 B", Utils.getFriendlySize(512));
        assertEquals("1.5 KB", Utils.getFriendlySize(1536));
        assertEquals("3.0 MB", Utils.getFriendlySize(3L * 1024 * 1024));
        // 10 dp at density 1.5 is 15 px, and converting 15 px back at the same density gives 10
        // dp.
        assertEquals(15, Utils.dpToPx(10, 1.5f));
        assertEquals(10, Utils.pxToDp(15, 1.5f));
        // The result holds one placeholder per element, comma-separated and wrapped in
        // parentheses, as an SQL IN clause takes them.
        assertEquals("(?,?,?)", Utils.getParamString(Arrays.asList("a", "b", "c")));
        assertEquals(50, Utils.getChunkProgress(100, 150, 200));
        // Equal arguments give 100, the full mark.
        assertEquals(100, Utils.getChunkProgress(100, 100, 100));
    }

    @Test
    public void locationQueryRadiusRoundTrips() {
        // The query for radius 10 around 35, -75 is a box. Its third and fourth space-separated
        // terms carry west and east after a colon, and the radius computed back from those two
        // values is 10 again.
        String query = Utils.getLocationBasedQuery(35, -75, 10);
        String[] parts = query.split(" ");
        double west = Double.parseDouble(parts[2].split(":")[1]);
        double east = Double.parseDouble(parts[3].split(":")[1]);
        assertEquals(10, Utils.getLocationRadius(west, east));
    }

    @Test
    public void locationNameOfAQueryBoxIsItsCentre() {
        String[] parts = Utils.getLocationBasedQuery(35, -75, 10).split(" ");
        double[] values = new double[4];
        // All four values are read after their colons in query order and then passed on in that
        // same order.
        for (int i = 0; i < 4; i++) {
            values[i] = Double.parseDouble(parts[i].split(":")[1]);
        }
        // the test device's geocoder knows no place, so the name is the centre's coordinates
        assertEquals("35.0000, -75.0000", Utils.getLocationName(RuntimeEnvironment.getApplication(),
                values[0], values[1], values[2], values[3]));
    }

    @Test
    public void quotaThresholds() {
        // 800 of 1000 is 80 percent, which counts as near the quota but not yet reached. Raising
        // the upload to 1000 of 1000 reaches it.
        Utils.QuotaInfo quota = new Utils.QuotaInfo();
        quota.uploadLimit = 1000;
        quota.currentUpload = 800;
        assertEquals(80, quota.getFullPercentage());
        assertTrue(quota.isNearQuota(null));
        assertFalse(quota.isQuotaReached(null));
        quota.currentUpload = 1000;
        assertTrue(quota.isQuotaReached(null));
    }

    @Test
    public void bulkInsertWaitsForFullBatchUnlessForced() {
        List<ContentValues> rows = new ArrayList<>();
        rows.add(new ContentValues());
        // A single row waits for more rows unless the write is forced.
        assertFalse(Utils.shouldWriteBatch(rows, false));
        assertTrue(Utils.shouldWriteBatch(rows, true));
        // Filling the list up to the batch size makes a write due without forcing.
        while (rows.size() < Utils.BULK_INSERT_BATCH_SIZE) {
            rows.add(new ContentValues());
        }
        assertTrue(Utils.shouldWriteBatch(rows, false));
        // An empty list is not written, even when forced.
        assertFalse(Utils.shouldWriteBatch(new ArrayList<ContentValues>(), true));
    }

    @Test
    public void versionThreshold() {
        // The int is compared with the parsed string: 100 is below 101, and equal values are not
        // below.
        assertTrue(Utils.isVersionBelow(100, "101"));
        assertFalse(Utils.isVersionBelow(101, "101"));
        // An empty or non-numeric string gives false rather than throwing.
        assertFalse(Utils.isVersionBelow(100, ""));
        assertFalse(Utils.isVersionBelow(100, "x"));
    }
}
