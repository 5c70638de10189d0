/*
 * A predicate that is true only when an update-count entry's space id appears in the given ids.
 */
package com.obnevio.cospace.request

class DeleteCoSpacesUpdateCountFilter(private val spaceIds: Array<String>
) : (CoSpaceBaseRequest.SpaceUpdateDatabean.UpdateCountChild) -> Boolean {
    override fun invoke(child: CoSpaceBaseRequest.SpaceUpdateDatabean.UpdateCountChild): Boolean = child.spaceId in spaceIds
}
