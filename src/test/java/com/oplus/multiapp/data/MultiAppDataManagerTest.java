/*
 * Checks that MultiAppDataManager keeps its last good recommended list when a later platform read
 * returns null. It first loads one installed app normally, then swaps its multiAppDataAPI field
 * for a stub that returns null, reloads, and expects the earlier entry to still be first.
 */
package com.oplus.multiapp.data;

import static org.junit.Assert.assertEquals;

import com.oplus.multiapp.MultiAppInfo;
import com.oplus.multiapp.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MultiAppDataManagerTest {

    @Test
    public void aFailedPlatformReadKeepsTheListsItHad() {
        Start.install("com.tencent.mm", "WeChat");
        MultiAppDataManager data = MultiAppDataManager.getInstance();
        data.refreshData();
        data.updateMultiAppInfos(null, true);
        // the platform call fails (MultiAppAPI then hands back null) on the next reload
        ReflectionHelpers.setField(data, "multiAppDataAPI", new MultiAppDataAPI() {
            @Override
            public List<MultiAppInfo> getMultiAppInfos(int type) {
                return null;
            }
        });
        data.refreshData();
        data.updateMultiAppInfos(null, true);
        assertEquals("com.tencent.mm", data.getRecommendMultiAppInfos().get(0).getPackageName());
    }
}
