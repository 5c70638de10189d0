/*
 * Checks two RegistrationUtil helpers. signatureText joins key=value pairs with no separator. The
 * error readers look at the errorCodes string array extra of a result Intent.
 */
package com.evernote.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RegistrationUtilTest {

    @Test
    public void signatureTextSortsLowercasedKeysAndSkipsEmptyValues() {
        Map<String, String> fields = new HashMap<>();
        fields.put("password", "pw");
        fields.put("fullName", "");
        fields.put("email", "a@b.c");
        fields.put("Otp", "123");
        // Keys are lowercased and then sorted, so Otp becomes otp between email and password, and
        // fullName is dropped for its empty value.
        assertEquals("email=a@b.cotp=123password=pw", RegistrationUtil.signatureText(fields));
    }

    @Test
    public void registrationErrorCodesAreReadFromTheResult() {
        // The null entry ahead of the code must be skipped without failing; an Intent with no
        // errorCodes extra at all gives false.
        Intent result = new Intent().putExtra("errorCodes",
                new String[]{null, "registrationAction.email.conflict"});
        assertTrue(RegistrationUtil.isEmailConflict(result));
        assertFalse(RegistrationUtil.isOpenIdAssociationNeeded(result));
        assertFalse(RegistrationUtil.isEmailConflict(new Intent()));
    }
}
