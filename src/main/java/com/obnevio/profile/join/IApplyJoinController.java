/*
 * start and destroy come from ApplyBasePresenter; ApplyJoinPresenter calls those two plus cancel
 * and requestApplyPrivilege. getPrivilegeFromSharedPublicLink takes its callback as a parameter
 * instead of a stored one.
 */
package com.obnevio.profile.join;

/**
 * Requests of the join flow: read the public link privilege, then join directly or apply.
 */
public interface IApplyJoinController extends ApplyBasePresenter {

    void fetchSharedPublicLinkPrivilege(String guid);

    void getPrivilegeFromSharedPublicLink(IControllerCallback controllerCallback, String guid, int privilege);

    void requestApplyPrivilege(String guid);

    void requestJoinSharedNote(String guid);

    void cancel();
}
