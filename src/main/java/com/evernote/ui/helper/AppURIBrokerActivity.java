/*
 * Takes an incoming intent and finishes in every branch, launching the messages home screen only
 * for an http or https URI whose path is exactly one segment equal to "ViewMessage", ignoring
 * case. Before that launch it marks the existing-user tutorial message as blocked. launchActivity
 * starts the intent and then flags the current account as deep-linked. onResume records a
 * login-info usage event for the account.
 */
package com.evernote.ui.helper;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.messages.MessageManager;
import com.evernote.ui.ENActivity;
import com.evernote.ui.phone.NavigationManager;
import com.evernote.util.EDAMUsage;

import java.util.List;

public class AppURIBrokerActivity
		extends ENActivity
{
	public static final Logger LOGGER = Logger.getLogger(AppURIBrokerActivity.class);

	public final void launchActivity(Intent intent) {
		startActivity(intent);
		Evernote.setDeepLinked(this.getAccount());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		LOGGER.debug("App URI broker invoked:" + intent);

		if (intent != null) {

			Uri uri = intent.getData();
			if (uri == null) {
				finish();
				return;
			}

			String uriString = uri.toString();
			if (uriString.startsWith("https://") || uriString.startsWith("http://")) {
				List<String> segments = uri.getPathSegments();

				if (segments != null && segments.size() == 1) {
					String type = segments.get(0);

					if ("ViewMessage".equalsIgnoreCase(type)) {
						setupTutorialCard();
						LOGGER.debug("URIBrokerActivity:onCreate: ViewMessageUri = " + uri);
						Intent launchMessages = NavigationManager.getLaunchMessagesHomeIntent(this);
						// Gives the launch intent an action only when NavigationManager returned
						// one without it. An existing action is kept.
						if (launchMessages.getAction() == null) {
							launchMessages.setAction("com.obnevio.everconnection.action.DUMMY_ACTION");
						}
						launchActivity(launchMessages);
						finish();
						return;
					}
				}
			}
		}
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		EDAMUsage.getInstance().loginInfoEvent(getAccount());
	}

	public final void setupTutorialCard() {

		MessageManager.getInstance()
				.setMessageState(com.evernote.messages.Messages.Dialog.WC_TUTORIAL_EXISTING,
						com.evernote.messages.Messages.State.BLOCKED);

	}

}
