package com.oplus.multiapp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import androidx.preference.PreferenceFragmentCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    static List<String> appRows(PreferenceFragmentCompat fragment) {
        return Start.rows(fragment).stream().filter(row -> row.contains(" | "))
                .collect(Collectors.toList());
    }

    @Test
    public void listsTheAllowedAppsWithTheirCloneState() throws Exception {
        Start.install("com.tencent.mm", "WeChat");
        Start.install("com.whatsapp", "WhatsApp");
        Start.install("com.facebook.katana", "Facebook");
        OplusMultiAppManager.getInstance().setMultiAppStatus("com.whatsapp", 1);

        Activity activity = Start.launch();
        PreferenceFragmentCompat fragment = Start.fragment(activity);
        Start.settle(() -> appRows(fragment).size() == 3);

        assertEquals(List.of("WhatsApp | On", "Facebook | Off", "WeChat | Off"), appRows(fragment));
    }
}
