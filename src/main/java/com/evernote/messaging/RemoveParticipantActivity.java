/*
 * Hosts a MessageThreadInfoFragment with its notebooks and notes adapters excluded, so the thread
 * info screen shows only the other sections. It uses the max-width shell layout and requires the
 * PIN lock.
 */
package com.evernote.messaging;

import android.os.Bundle;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.everconnection.R;

public class RemoveParticipantActivity extends EvernoteFragmentActivity {

	@Override
	public EvernoteFragment createFragment() {
		MessageThreadInfoFragment frag = new MessageThreadInfoFragment();
		// The strings must match the names the fragment checks when it builds its adapters.
		frag.excludeAdapter("NotebooksAdapter");
		frag.excludeAdapter("NotesAdapter");
		
		return frag;
	}

	@Override
	public String getGAName() {
		return "RemoveParticipantActivity";
	}

	@Override
	public int getLayoutId() {
		return R.layout.max_width_fragment_shell;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean isPinLockable() {
		return true;
	}

}
