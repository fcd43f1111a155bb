package com.pritavan.android.unityplugin.alps;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

/**
 * Settings screen for the wallpaper, driven from Unity through AlpsUnityInterface; the preference
 * file, layout and enabled keys all come from static fields there.
 */
public class AlpsPreferencesActivity extends PreferenceActivity {
    /**
     * Static so a later instance can unregister the listener a previous instance left registered.
     */
    private static SharedPreferences.OnSharedPreferenceChangeListener sharedPreferencesListener;
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        
        // Clears the static reference so Unity calls such as iapPurchase stop targeting this
        // activity once it is closing.
        AlpsUnityInterface.setSettingsActivity(null);
        UnityPlayer.UnitySendMessage("ALPS", "onSettingsClosed", "");
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Not ready: the screen closes without opening, so Unity is told neither opened nor closed.
        if (!AlpsUnityInterface.isReady) {
            Toast.makeText(this, R.string.not_ready, Toast.LENGTH_SHORT).show();
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        
        // Looked up by name at runtime so the host app may supply the style or not; 0 means the
        // resource does not exist.
        int identifier = getResources().getIdentifier("alps_preferences_theme", "style", getPackageName());
        
        if (identifier != 0)
            setTheme(identifier);
        
        // setTheme must come before super.onCreate, otherwise the theme is not applied to the
        // window.
        super.onCreate(savedInstanceState);
        
        if (getActionBar() != null)
            getActionBar().setDisplayHomeAsUpEnabled(true);
        
        // A missing layout (identifier 0) keeps the default PreferenceActivity list layout.
        identifier = getResources().getIdentifier(AlpsUnityInterface.preferenceLayoutName, "layout", getApplicationContext().getPackageName());
        
        if (identifier != 0)
            setContentView(identifier);
        
        // Must match the file name AlpsUnityInterface opens, or the screen and the Unity getters
        // would read different stores.
        getPreferenceManager().setSharedPreferencesName("ALPS_PREFS");
        getPreferenceManager().setSharedPreferencesMode(MODE_PRIVATE);
        
        // Unregisters the listener a previous instance left registered.
        if (sharedPreferencesListener != null)
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(sharedPreferencesListener);
        
        // Every change to any key in ALPS_PREFS is forwarded to Unity with the key name as the
        // message argument.
        sharedPreferencesListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                UnityPlayer.UnitySendMessage("ALPS", "onPlayerPrefsChanged", key);
            }
        };
        
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(sharedPreferencesListener);
        
        identifier = getResources().getIdentifier(AlpsUnityInterface.preferenceName, "xml", getApplicationContext().getPackageName());
        
        if (identifier != 0)
            addPreferencesFromResource(identifier);
        
        // Applies the last activation lists sent from Unity, which default to empty arrays.
        setPreferenceKeysActivation(AlpsUnityInterface.enabledPreferenceKeys, AlpsUnityInterface.disabledPreferenceKeys);
        
        UnityPlayer.UnitySendMessage("ALPS", "onSettingsOpened", "");
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Read only when the menu is built, so toggling resetButtonEnabled later does not change
        // an already created menu.
        if (AlpsUnityInterface.resetButtonEnabled)
            menu.add(0, android.R.id.copy, 0, "Reset")
            .setIcon(android.R.drawable.ic_popup_sync)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        
        return true;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        if (sharedPreferencesListener != null) {
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(sharedPreferencesListener);
            sharedPreferencesListener = null;
        }
        
        AlpsUnityInterface.setSettingsActivity(null);
    }
    
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                UnityPlayer.UnitySendMessage("ALPS", "onSettingsClosed", "");
                finish();
                return true;
                
            case android.R.id.copy:
                // android.R.id.copy is reused as the id of the Reset item; onCreateOptionsMenu
                // assigns it.
                final DialogInterface.OnClickListener onAlertClickListener = new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case AlertDialog.BUTTON_POSITIVE:
                                // Unity performs the actual reset; the screen is rebuilt
                                // afterwards so it shows the stored values.
                                UnityPlayer.UnitySendMessage("ALPS", "onPlayerPrefsReset", "");
                                
                                dialog.dismiss();
                                reloadPreferenceScreen();
                                break;
                                
                            case AlertDialog.BUTTON_NEGATIVE:
                                dialog.dismiss();
                                break;
                        }
                    }
                };
                
                new AlertDialog.Builder(this)
                .setMessage("Are you sure you want to reset to default settings?")
                .setPositiveButton("Yes", onAlertClickListener)
                .setNegativeButton("No", onAlertClickListener)
                .show();
                
                return true;
                
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        
        // The reference is held only while the activity is in the foreground; onResume sets it
        // again.
        AlpsUnityInterface.setSettingsActivity(null);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        AlpsUnityInterface.setSettingsActivity(this);
        // Rebuilds on every resume so layout or preference name changes made while paused take
        // effect.
        reloadContentView();
        reloadPreferenceScreen();
    }
    
    /**
     * May be called from the Unity thread via setPreferenceLayoutName, hence the hop to the UI
     * thread.
     */
    public void reloadContentView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int identifier = getResources().getIdentifier(AlpsUnityInterface.preferenceLayoutName, "layout", getApplicationContext().getPackageName());
                
                if (identifier != 0) {
                    setContentView(identifier);
                    // setContentView replaces the list view, so the preference screen must be
                    // added again.
                    reloadPreferenceScreen();
                }
            }
        });
    }
    
    /**
     * Safe to call from any thread; the work runs on the UI thread.
     */
    public void reloadPreferenceScreen() {
        runOnUiThread(new Runnable() {
            @SuppressWarnings("deprecation")
            @Override
            public void run() {
                // Clearing first stops addPreferencesFromResource from appending a second copy of
                // the preferences.
                setPreferenceScreen(null);
                
                int identifier = getResources().getIdentifier(AlpsUnityInterface.preferenceName, "xml", getApplicationContext().getPackageName());
                
                // The rebuilt preferences take the last activation lists sent from Unity again.
                if (identifier != 0) {
                    addPreferencesFromResource(identifier);
                    setPreferenceKeysActivation(AlpsUnityInterface.enabledPreferenceKeys, AlpsUnityInterface.disabledPreferenceKeys);
                }
            }
        });
    }
    
    public void setPreferenceKeysActivation(String[] enabledKeys, String[] disabledKeys) {
        // Keys with no matching preference are ignored; a key in both lists ends up disabled
        // because the disabled loop runs last.
        for (String key : enabledKeys) {
            Preference preference = findPreference(key);
            
            if (preference != null)
                preference.setEnabled(true);
        }
        
        for (String key : disabledKeys) {
            Preference preference = findPreference(key);
            
            if (preference != null)
                preference.setEnabled(false);
        }
        
        // Enabled state is redrawn only once the root adapter is notified.
        ListAdapter adapter = getPreferenceScreen().getRootAdapter();
        
        if (adapter instanceof BaseAdapter)
            ((BaseAdapter) adapter).notifyDataSetChanged();
    }
}
