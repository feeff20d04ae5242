/*
 * Lets the user pick WiFi networks by SSID from a fresh scan. The picks are kept as a list and
 * exchanged with callers as one string joined by "~". A click offers to switch WiFi on when it is
 * disabled. When WiFi is enabled, a click registers a receiver for scan results and starts a scan.
 * The receiver calls chooseWifi, which unregisters it and shows a multi-choice dialog with the
 * saved SSIDs pre-checked. OK commits the edited copy, refreshes the summary and notifies
 * listeners.
 */
package org.kc.and.utility.pref;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.kc.and.ical.R;

public class WiFiChooserPreference extends Preference {
    private BroadcastReceiver receiver;
    private WifiManager wifiManager;

    /**
     * Kept in selection order; an empty list is shown as all networks.
     */
    private ArrayList<String> selectedSSIDs = new ArrayList<String>();

    public WiFiChooserPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Appends to the current list rather than replacing it. For example, "home~office" adds two
     * entries, and null adds nothing.
     */
    public void setWifiSSIDs(String ssids) {
        if (selectedSSIDs == null) {
            selectedSSIDs = new ArrayList<String>();
        }

        if (ssids != null){
            selectedSSIDs.addAll(Arrays.asList(ssids.split("~")));
        }
    }

    public String getWiFiSSIDs(){
        // Inverse of setWifiSSIDs: [home, office] becomes "home~office".
        return StringUtils.join(selectedSSIDs, "~");
    }

    @Override
    protected Object onGetDefaultValue(TypedArray ta, int index) {
        // Any exception while reading the XML default yields the empty string instead.
        String s = "";
        try {
            s = ta.getString(index);
        } catch (Exception e) {
        }

        return s;
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // Built once, so the same instance is registered on each click and unregistered in
        // chooseWifi.
        if (receiver == null) {
            receiver = new WiFiScanReceiver(new OnWiFiScanListener() {
                @Override
                public void scanReceived() {
                    chooseWifi();
                }
            });
        }

        updatePreferencySummary();
    }

    @Override
    public void onClick() {
        // Only the disabled and enabled states act; clicks while WiFi is enabling, disabling or in
        // an unknown state do nothing.
        switch (wifiManager.getWifiState()) {
            case WifiManager.WIFI_STATE_DISABLED:
                // Turning WiFi on does not start a scan; the user must click again.
                enableWifi();
                break;
            case WifiManager.WIFI_STATE_ENABLED:
                // Registered for a single scan only; chooseWifi unregisters it when results
                // arrive.
                getContext().registerReceiver(receiver,
                        new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
                wifiManager.startScan();
                break;
        }
    }

    private void chooseWifi() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        // Unregistering first keeps later scan broadcasts from opening more dialogs. This call
        // assumes the receiver is registered, which holds because chooseWifi only runs from the
        // receiver.
        getContext().unregisterReceiver(receiver);

        List<ScanResult> scanResults = wifiManager.getScanResults();
        final List<CharSequence> wifiNames = new ArrayList<CharSequence>();

        // Each scan result adds one entry, so a network seen through several access points can
        // appear more than once.
        for (ScanResult scanResult : scanResults){
            wifiNames.add(scanResult.SSID);
        }

        boolean[] wifiChecked = new boolean[wifiNames.size()];
        for (int i = 0; i < wifiNames.size(); ++i) {
            wifiChecked[i] = false;
            // Pre-checks the networks that are already saved.
            if (selectedSSIDs.contains(wifiNames.get(i))) {
                wifiChecked[i] = true;
            }
        }

        // Edits go to a copy, so Cancel leaves the saved selection unchanged. Saved SSIDs missing
        // from this scan stay in the copy.
        final ArrayList<String> changes = (ArrayList<String>) selectedSSIDs.clone();
        builder.setTitle(R.string.wifi_choose_dialog_title).setCancelable(true)
               .setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Another copy is stored, so the list the dialog edited is not
                                // shared with the field.
                                selectedSSIDs = (ArrayList<String>) changes.clone();
                                updatePreferencySummary();
                                // Listeners receive the list itself, not the "~"-joined string.
                                callChangeListener(selectedSSIDs);
                                notifyChanged();
                                dialog.dismiss();
                            }
                        })
                .setMultiChoiceItems(wifiNames.toArray(new CharSequence[0]),
                        wifiChecked,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which,
                                                boolean isChecked) {
                                // which is the row index, and rows follow the order of wifiNames.
                                String ssid = (String) wifiNames.get(which);
                                if (isChecked) {
                                    // The guard keeps an SSID listed twice in the dialog from
                                    // being added twice.
                                    if (!changes.contains(ssid))
                                        changes.add(ssid);
                                }
                                else {
                                    if (changes.contains(ssid))
                                        changes.remove(ssid);
                                }
                            }
                        });
        builder.create().show();
    }

    private void enableWifi() {
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.wifi_enable_dialog_title)
                .setMessage(R.string.wifi_enable_dialog_text)
                .setNegativeButton(android.R.string.no,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only switches WiFi on; the scan waits for the next click.
                                wifiManager.setWifiEnabled(true);
                            }
                        }).create().show();
    }

    public interface OnWiFiScanListener {
        public void scanReceived();
    }

    /**
     * An inner class, so its callback can reach the preference through the listener.
     */
    private class WiFiScanReceiver extends BroadcastReceiver {
        private OnWiFiScanListener listener;

        public WiFiScanReceiver(OnWiFiScanListener listener) {
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (listener != null)
                listener.scanReceived();
        }
    }

    private void updatePreferencySummary(){
        if(selectedSSIDs.isEmpty()){
            setSummary(R.string.wifi_all);
        } else {
            String separator = ", ";
            String summary = StringUtils.join(selectedSSIDs, separator);
            // A leading empty entry, such as one from splitting "~home", makes the joined text ",
            // home"; the separator is cut off to give "home".
            if(summary.startsWith(separator))
                summary = summary.substring(separator.length());
            setSummary(summary);
        }
    }
}
