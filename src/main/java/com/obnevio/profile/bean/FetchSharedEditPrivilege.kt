package com.obnevio.profile.bean

/**
 * RxBus event carrying a newly chosen edit privilege (an EditPrivilegeFragment.PRIVILEGE ordinal).
 */
class FetchSharedEditPrivilege(val privilege: Int)
