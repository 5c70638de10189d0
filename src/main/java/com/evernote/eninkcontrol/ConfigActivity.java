/*
 * Shows a header-based settings screen whose two nested fragments both inflate their preference
 * XML into the named preference file "ENInkControl_prefs". On creation the activity fetches the
 * shared ENInkControlConfig and registers itself as a listener on that config's preferences. Each
 * change is then passed to the config with its key.
 */
package com.evernote.eninkcontrol;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import com.evernote.eninkcontrol.config.ENInkControlConfig;

import java.util.List;

public class ConfigActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
	public static final String TAG = "ConfigActivity";

	public final String SEND_LOG_PREFERENCE = "SendLog";
	
	public static class DevPrefsFragment extends PreferenceFragment
	{
		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			// The file name must be set before addPreferencesFromResource, so that the inflated
			// preferences read and write that file instead of the default preference file.
			getPreferenceManager().setSharedPreferencesName("ENInkControl_prefs");
		    addPreferencesFromResource(R.xml.preferences_dev);
		}
	}
	
	public static class AppPrefsFragment extends PreferenceFragment
	{
		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			getPreferenceManager().setSharedPreferencesName("ENInkControl_prefs");
		    addPreferencesFromResource(R.xml.preferences_app);
		}
	}

	public ENInkControlConfig _config;
	
	@Override
	public boolean isValidFragment(final String fragmentName)
	{
		// Only these two nested fragment classes may be loaded from the headers, and any other
		// fragment name is refused.
		return DevPrefsFragment.class.getName().equals(fragmentName) ||
				AppPrefsFragment.class.getName().equals(fragmentName);
	}
	
	@Override
	public void onBuildHeaders(List<Header> target)
	{
		loadHeadersFromResource(R.xml.preference_headers, target);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// _config has to be assigned before the listener is registered, because
		// onSharedPreferenceChanged dereferences it.
		_config = ENInkControlConfig.getInstance(this);

		_config.getConfigPreferences().registerOnSharedPreferenceChangeListener(this);
	}
    
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
    	_config.processSharedPreferencesChange(sharedPreferences, key);
    }
}
