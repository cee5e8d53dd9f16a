/*
 * Checks how AlphabeticalAppsList turns an ordered list of titles into fast-scroll sections. A new
 * section starts whenever the leading letter changes from the previous entry, so a letter can
 * appear twice, as Z does here. Each section records the position of its first entry, and its
 * touch fraction is that position divided by the entry count. For example, B starts at 4, giving
 * 4/10 = 0.4. Chinese titles fall under a Latin initial, and digits and an empty title share "#".
 */
package com.oplus.multiapp.ui.other.view;

import static org.junit.Assert.assertEquals;

import com.oplus.multiapp.MultiAppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlphabeticalAppsListTest {

    @Test
    public void buildsSectionsInListOrder() {
        // as the screen orders them: created clones first (Zoom, 微信), then the rest by title
        List<MultiAppInfo> apps = new ArrayList<>();
        for (String title : new String[] {"Zoom", "微信", "apple", "Atlas", "bank", "百度", "淘宝",
                "12306", "", "支付宝"}) {
            MultiAppInfo info = new MultiAppInfo();
            info.setTitle(title);
            apps.add(info);
        }
        AlphabeticalAppsList list = new AlphabeticalAppsList(null);
        list.setAppEntries(apps);
        // Sections are built from the entries set just before, so setAppEntries must come first.
        list.createSectionInfo();

        List<String> sections = new ArrayList<>();
        for (AlphabeticalAppsList.FastScrollSectionInfo info : list.getFastScrollSectionInfoList()) {
            sections.add(info.getSectionName() + "@" + info.getFastScrollToPos());
            assertEquals(info.getFastScrollToPos() / 10f, info.getTouchFraction(), 0f);
        }
        // 百度 at position 5 joins B@4, because its initial matches the previous section. The empty
        // title at 8 joins #@7.
        assertEquals(List.of("Z@0", "W@1", "A@2", "B@4", "T@6", "#@7", "Z@9"), sections);
    }
}
