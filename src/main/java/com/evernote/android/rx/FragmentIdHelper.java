package com.evernote.android.rx;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * <br>Class for fragment ID magic.
 * <br>Fragment ID is a string with the following pattern "index-index-index/frame-resource-id/fragment-tag".
 * <br>"fragment-index" is important, if same fragments are in the same frame and have none or same tags.
 * <br>Example:
 * <ul>
 * <li>first fragment is added to an activity without a container and without tag: {@code "0/0/null"}
 * <li>second fragment is added to an activity with resource id "12345" and tag "SOME_TAG": {@code "1/12345/SOME_TAG"}
 * <li>third fragment is nested inside the second fragment with resource id "98765" and tag "NESTED": {@code "1-0/98765/NESTED"}
 * </ul>
 */
public final class FragmentIdHelper {

    /**
     * Each id must split into exactly three parts. A tag containing "/" gives more parts, and an
     * empty tag loses its trailing part, so both compare unequal. Null ids throw.
     */
    public static boolean equals(String fragmentId1, String fragmentId2, boolean compareFragmentIndex) {
        String[] split1 = fragmentId1.split("/");
        String[] split2 = fragmentId2.split("/");

        // just to be sure everything is fine
        if (split1.length != 3 || split2.length != 3) {
            return false;
        }

        // compare the index only if requested
        if (compareFragmentIndex && !split1[0].equals(split2[0])) {
            return false;
        }

        // check frame resource ID and fragment tag
        for (int index = 1; index < split1.length; index++) {
            if (!split1[index].equals(split2[index])) {
                return false;
            }
        }

        return true;
    }

    public static String getFragmentId(Fragment fragment) {
        String index = getIndex(fragment);
        int id = fragment.getId();
        String tag = fragment.getTag();
        // A missing tag is written as the literal "null", the same as a fragment tagged "null".
        if (tag == null) {
            tag = "null";
        }

        // The index part may be empty, giving "/12345/TAG", when the fragment is not in its
        // manager's list.
        return index + "/" + id + "/" + tag;
    }

    public static String getIndex(Fragment fragment) {
        StringBuilder builder = new StringBuilder();

        // parent's index comes first
        if (fragment.getParentFragment() != null) {
            // Recursion puts ancestor indices first, e.g. "1-0" for the first child of the second
            // fragment.
            builder.append(getIndex(fragment.getParentFragment()))
                    .append('-');
        }

        // With no manager or no match, only the parent prefix is returned, e.g. "1-", or an empty
        // string.
        FragmentManager manager = fragment.getFragmentManager();
        if (manager != null) {
            List<Fragment> fragments = manager.getFragments();

            if (fragments != null && !fragments.isEmpty()) {
                for (int index = 0; index < fragments.size(); index++) {
                    // The position in the manager's current list, so it shifts when earlier
                    // fragments are removed.
                    if (fragment.equals(fragments.get(index))) {
                        builder.append(index);
                        return builder.toString();
                    }
                }
            }
        }

        // unknown index
        return builder.toString();
    }
}
