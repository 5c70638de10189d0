package ext.android.fragment.support

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

/**
 * Add pairs of [key] to [value] mapping to the bundle of this [Fragment.getArguments].
 *
 * @param pairs key-value pairs.
 * @return this fragment with its arguments replaced by the ones built with [bundleOf].
 */
fun <T : Fragment> T.withArguments(vararg pairs: Pair<String, Any?>): T {
    // Replaces any earlier arguments instead of merging with them. Returning this allows chaining
    // after the constructor.
    arguments = bundleOf(*pairs)
    return this
}
