package app.settings;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.zenlanor.fuelcy.R;

import java.util.Arrays;
import java.util.Locale;

/**
 * Shows the preferences from R.xml.preferences and keeps each entry's summary in step with its
 * stored value, both on creation and on every change.
 */
public class SettingsFragment extends PreferenceFragment {
    /**
     * Apply padding related to window insets
     *
     * This takes the incoming view insets and modifies the padding of
     * the view to match.
     *
     * @param view The view to apply padding to
     * @param windowInsets The insets to base padding on
     * @return The insets for further modification by the view hierarchy
     */
    private static WindowInsetsCompat applyInsetPadding(View view, WindowInsetsCompat windowInsets) {
        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

        view.setPadding(insets.left, insets.top, insets.right, insets.bottom);

        return windowInsets;
    }
    @Override
    public void onActivityCreated(Bundle b) {
        super.onActivityCreated(b);
        // The padding callback is only registered when the fragment has a view; otherwise no
        // insets are applied.
        View view = getView();
        if (view != null) {
            ViewCompat.setOnApplyWindowInsetsListener(view, SettingsFragment::applyInsetPadding);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        // This replaces the default locale for the whole process, not just this screen, so all
        // later default-locale formatting in the app uses it.
        Locale.setDefault(new Locale("en", "US"));

        //Consumption:
        final EditTextPreference consumptionPref = (EditTextPreference) findPreference("consumption");//Getting data from preferences
        // A missing value is stored as "0", but the summary is left untouched, so the summary from
        // the XML shows until the first change.
        if(consumptionPref.getText() == null) consumptionPref.setText("0");//Setting a default value
        else consumptionPref.setSummary(consumptionPref.getText() + " lt/100km");
        consumptionPref.setOnPreferenceChangeListener(//Handling commands from preferences
                new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // The text is stored before the listener returns, so getText() already
                        // returns the new value when the summary is built on the next line.
                        consumptionPref.setText(newValue.toString());
                        preference.setSummary(consumptionPref.getText() + " lt/100km");
                        return true;
                    }
                });
        //Litres:
        final EditTextPreference litresPref = (EditTextPreference) findPreference("litres");//Getting data from preferences
        if(litresPref.getText() == null) litresPref.setText("0");//Setting a default value
        else litresPref.setSummary(litresPref.getText() + " lt. " + getText(R.string.app_LitresSummary));
        litresPref.setOnPreferenceChangeListener(//Handling commands from preferences
                new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        litresPref.setText(newValue.toString());
                        litresPref.setSummary(litresPref.getText() + " lt. " + getText(R.string.app_LitresSummary));
                        return true;
                    }
                });
        //Refuel:
        final EditTextPreference refuelPref = (EditTextPreference) findPreference("refuel");//Getting data from preferences
        if(refuelPref.getText() == null) refuelPref.setText("0");//Setting a default value
        else refuelPref.setSummary(refuelPref.getText() + " €. " + getText(R.string.app_RefuelSummary));
        refuelPref.setOnPreferenceChangeListener(//Handling commands from preferences
                new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        refuelPref.setText(newValue.toString());
                        refuelPref.setSummary(refuelPref.getText() + " €. " + getText(R.string.app_RefuelSummary));
                        return true;
                    }
                });
        //Fuel Type:
        final ListPreference fTypePref = (ListPreference) findPreference("ftype");//Getting data from preferences
        // Choosing index 0 when nothing is stored makes sure getEntry() has a matching entry, so
        // the toString() on the next line does not hit null.
        if(fTypePref.getValue() == null) fTypePref.setValueIndex(0);//Setting a default value
        fTypePref.setSummary(fTypePref.getEntry().toString());
        fTypePref.setOnPreferenceChangeListener(//Handling commands from preferences
                new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        fTypePref.setValue(newValue.toString());
                        preference.setSummary(fTypePref.getEntry().toString());
                        return true;
                    }
                });
        //Multiple:
        final MultiSelectListPreference brandsPref = (MultiSelectListPreference) findPreference("brands");//Getting data from preferences
        // The summary is built from the bracketed, comma-separated string form of the selected
        // values. For example, "[a, b, c]" leaves ",," after stripping the brackets and every
        // non-comma, which gives 2+1 = 3 and the text "3 " plus many_chosen.
        String[] list=brandsPref.getValues().toArray(new String[0]);//List of brands from preferences
        CharSequence text;//chosen preferences
        //Setting the summary:
        if(Arrays.toString(list).equals("[]") || Arrays.toString(list).length()==35) text=getText(R.string.all);
        else if(Arrays.toString(list).substring(1,(Arrays.toString(list).length()-1)).replaceAll("[^,]","").length()+1>1)//If the array consists of several elements
            text=Arrays.toString(list).substring(1,(Arrays.toString(list).length()-1)).replaceAll("[^,]","").length()+1+" "+getText(R.string.many_chosen);
        else//If the array consists of one element
            text=getText(R.string.one_chosen);
        brandsPref.setSummary(text);
        brandsPref.setOnPreferenceChangeListener(//Handling commands from preferences
                new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // newValue is the new set of selected values; its toString() uses the same
                        // "[x, y]" form, so the same three-way test as above applies.
                        if(newValue.toString().equals("[]") || newValue.toString().length()==35)
                            brandsPref.setSummary(getText(R.string.all));
                        else if(newValue.toString().substring(1,(newValue.toString().length()-1)).replaceAll("[^,]","").length()+1>1)//If the array consists of several elements
                            brandsPref.setSummary(newValue.toString().substring(1,(newValue.toString().length()-1)).replaceAll("[^,]","").length()+1+" "+getText(R.string.many_chosen));
                        else//If the array consists of one element
                            brandsPref.setSummary(getText(R.string.one_chosen));
                        return true;
                    }
                }
        );
        //Map Type:
        final ListPreference mapPref = (ListPreference) findPreference("map");//Getting data from preferences
        if(mapPref.getValue() == null) mapPref.setValueIndex(0);//Setting a default value
        mapPref.setSummary(mapPref.getEntry().toString());
        mapPref.setOnPreferenceChangeListener(//Handling commands from preferences
                new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        mapPref.setValue(newValue.toString());
                        preference.setSummary(mapPref.getEntry().toString());
                        return true;
                    }
                });
    }
}
