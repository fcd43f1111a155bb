package com.pritavan.android.unityplugin.alps;

import static com.pritavan.android.unityplugin.alps.TestSupport.idle;
import static com.pritavan.android.unityplugin.alps.TestSupport.openSettings;
import static com.pritavan.android.unityplugin.alps.TestSupport.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceScreen;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlpsSettingsTest {
    private AlpsWallpaperService service;

    @Before
    public void start() {
        service = TestSupport.startService();
        AlpsUnityInterface.ready();
        AlpsUnityInterface.setPreferenceKeysActivation("", "");
        AlpsUnityInterface.setResetButtonEnabled(true);
    }

    private static boolean enabled(AlpsPreferencesActivity activity, String key) {
        return activity.findPreference(key).isEnabled();
    }

    private static MenuItem resetItem(AlpsPreferencesActivity activity) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu.findItem(android.R.id.copy);
    }

    @Test
    public void preferencesKeepValuesAndStoreDefaultsOnFirstRead() {
        AlpsUnityInterface.setPrefBoolean("b", true);
        AlpsUnityInterface.setPrefFloat("f", 1.5f);
        AlpsUnityInterface.setPrefInt("i", 7);
        AlpsUnityInterface.setPrefString("s", "x");
        assertTrue(AlpsUnityInterface.getPrefBoolean("b", false));
        assertEquals(1.5f, AlpsUnityInterface.getPrefFloat("f", 0), 0);
        assertEquals(7, AlpsUnityInterface.getPrefInt("i", 0));
        assertEquals("x", AlpsUnityInterface.getPrefString("s", null));

        assertEquals("d", AlpsUnityInterface.getPrefString("missing", "d"));
        assertEquals("d", service.getSharedPreferences("ALPS_PREFS", 0).getString("missing", null));
    }

    @Test
    public void settingsScreenShowsStoredValuesAndTellsUnity() {
        AlpsUnityInterface.setPrefBoolean("sound", true);
        AlpsPreferencesActivity activity = openSettings(service);
        assertTrue(((CheckBoxPreference) activity.findPreference("sound")).isChecked());
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof ListView);

        ((CheckBoxPreference) activity.findPreference("animate")).setChecked(false);
        activity.onBackPressed();
        assertEquals(Arrays.asList("onSettingsOpened: ", "onPlayerPrefsChanged: animate", "onSettingsClosed: "),
                unityMessages().subList(unityMessages().indexOf("onSettingsOpened: "), unityMessages().size()));

        activity = openSettings(service);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
        assertEquals("onSettingsClosed: ", unityMessages().get(unityMessages().size() - 1));
        activity = openSettings(service);
        AlpsUnityInterface.closeSettingsActivity();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsBeforeReadyToastAndCloseWithoutOpening() {
        AlpsUnityInterface.isReady = false;
        AlpsUnityInterface.launchSettingsActivity();
        AlpsPreferencesActivity activity = Robolectric.buildActivity(AlpsPreferencesActivity.class,
                shadowOf(service).getNextStartedActivity()).create().get();
        assertEquals(service.getString(R.string.not_ready), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertFalse(unityMessages().contains("onSettingsOpened: "));
    }

    @Test
    public void secondScreenForwardsEachChangeOnce() {
        openSettings(service);
        openSettings(service);
        AlpsUnityInterface.setPrefInt("level", 2);
        assertEquals(1, Collections.frequency(unityMessages(), "onPlayerPrefsChanged: level"));
    }

    @Test
    public void resetAsksThenTellsUnityAndKeepsDisabledKeys() {
        AlpsUnityInterface.setPreferenceKeysActivation("", "sound");
        AlpsPreferencesActivity activity = openSettings(service);
        PreferenceScreen screen = activity.getPreferenceScreen();
        MenuItem reset = resetItem(activity);
        assertEquals("Reset", reset.getTitle());

        activity.onOptionsItemSelected(reset);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(unityMessages().contains("onPlayerPrefsReset: "));
        assertEquals(screen, activity.getPreferenceScreen());

        activity.onOptionsItemSelected(reset);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(unityMessages().contains("onPlayerPrefsReset: "));
        assertTrue(screen != activity.getPreferenceScreen());
        assertFalse(enabled(activity, "sound"));

        AlpsUnityInterface.setResetButtonEnabled(false);
        assertNull(resetItem(openSettings(service)));
    }

    @Test
    public void preferenceKeysAndNamesApplyLiveAndOnNextOpen() {
        AlpsUnityInterface.setPreferenceKeysActivation("animate,nokey", "title");
        AlpsPreferencesActivity activity = openSettings(service);
        assertTrue(enabled(activity, "animate"));
        assertFalse(enabled(activity, "title"));

        AlpsUnityInterface.setPreferenceKeysActivation("title", "animate");
        idle();
        assertTrue(enabled(activity, "title"));
        assertFalse(enabled(activity, "animate"));

        AlpsUnityInterface.setPreferenceLayoutName("android:layout/preference_list_content");
        assertFalse(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof ListView);
        AlpsUnityInterface.setPreferenceName("nothing");
        assertNull(activity.findPreference("title"));
        AlpsUnityInterface.setPreferenceName("alps_preferences");
        AlpsUnityInterface.setPreferenceLayoutName("alps_preference_activity_layout");
        assertFalse(enabled(activity, "animate"));
    }

    @Test
    public void sendIntentStartsAMatchingActivityAndShowToastShows() throws InterruptedException {
        ComponentName viewer = new ComponentName("org.example", "org.example.Viewer");
        shadowOf(service.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("https");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(service.getPackageManager()).addIntentFilterForActivity(viewer, filter);

        assertTrue(AlpsUnityInterface.sendIntent(Intent.ACTION_VIEW, "https://example.org"));
        idle();
        assertEquals("https://example.org", shadowOf(service).getNextStartedActivity().getDataString());
        assertFalse(AlpsUnityInterface.sendIntent(Intent.ACTION_VIEW, "nothing:handles"));

        Thread unityThread = new Thread(() -> AlpsUnityInterface.showToast("hello"));
        unityThread.start();
        unityThread.join();
        idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }
}
