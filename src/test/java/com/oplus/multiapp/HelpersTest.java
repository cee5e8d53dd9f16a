/*
 * Robolectric tests for the helpers behind the main screen: the store jump, the clone config XML
 * parser, the string digests and the check that decides whether the permission statement shows.
 * Each test calls the helper directly, sets up packages and the clone profile through Start, and
 * reads back the started intent, the parsed config or the stored agreement.
 */
package com.oplus.multiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.oplus.multiapp.utils.MultiAppConfigHelper;
import com.oplus.multiapp.utils.PermissionUtil;
import com.oplus.multiapp.utils.SharedPreferenceUtil;
import com.oplus.multiapp.utils.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void jumpOpensTheInstalledStoreOnly() {
        Context context = RuntimeEnvironment.getApplication();
        MultiAppJump jump = new MultiAppJump();
        // The jump is refused while the store package is absent; installing it is what makes the
        // same call succeed.
        assertFalse(jump.isSupportJump(context, MultiAppJump.PKG_MK_HEYTAP));
        Start.install(MultiAppJump.PKG_MK_HEYTAP, "Store");
        assertTrue(jump.isSupportJump(context, MultiAppJump.PKG_MK_HEYTAP));

        jump.launchApp(context, MultiAppJump.MK_URL, MultiAppJump.PKG_MK_HEYTAP, "com.whatsapp");
        // Robolectric records started activities on the application's shadow, so the launch is
        // read from there and not from an activity.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(MultiAppJump.PKG_MK_HEYTAP, intent.getPackage());
        // The data string carries the target package in its t parameter, after the URL constant.
        assertEquals("oaps://mk/recapp?rtp=mult_app&t=com.whatsapp&goback=1", intent.getDataString());
    }

    @Test
    public void configIsParsedOrRefused() {
        MultiAppConfigHelper helper = new MultiAppConfigHelper();
        // One document fills every config field, so each getter below has a known value to compare
        // against.
        assertTrue(helper.updateConfig("<multiApp><configVersion name=\"2.1\" number=\"21\" />"
                + "<maxNum name=\"3\" /><allowed><item name=\"a.b\" /></allowed>"
                + "<chooseRecentTask><item name=\"a.b/.Main\" /></chooseRecentTask>"
                + "<chooseSkipChoose><pkg name=\"a.b\"><item name=\"a.b/.Share\" /></pkg>"
                + "</chooseSkipChoose><related><item name=\"c.d\" /></related>"
                + "<crossAuthority><item name=\"e.f\" /></crossAuthority></multiApp>"));
        OplusMultiAppConfig config = helper.getConfig();
        assertEquals("2.1", config.getVersionName());
        assertEquals(21, config.getVersionNum());
        assertEquals(3, config.getMaxCreatedNum());
        assertEquals(List.of("a.b"), config.getAllowedPkgList());
        // The short form "a.b/.Main" names its class relative to the package, so it expands to
        // a.b.Main.
        assertEquals(List.of(new ComponentName("a.b", "a.b.Main")), config.getChooseRecentList());
        // Skip-choose items are grouped under their enclosing pkg element and keyed by its package
        // name.
        assertEquals(Map.of("a.b", List.of(new ComponentName("a.b", "a.b.Share"))),
                config.getChooseSkipMap());
        assertEquals(List.of("c.d"), config.getRelatedPkgList());
        assertEquals(List.of("e.f"), config.getCrossAuthorityList());

        // Refusal cases: an empty string, a non-numeric maxNum and an unclosed allowed element
        // each make updateConfig return false.
        assertFalse(helper.updateConfig(""));
        assertFalse(helper.updateConfig("<multiApp><maxNum name=\"many\" /></multiApp>"));
        assertFalse(helper.updateConfig("<multiApp><allowed></multiApp>"));
    }

    @Test
    public void stringUtilDigestsUtf8AsLowerCaseHex() {
        // Digests are compared as lower-case hex, 32 digits for MD5 and 64 for SHA-256.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", StringUtil.md5(""));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", StringUtil.md5("abc"));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                StringUtil.sha256("abc"));
        // A Han input checks how non-ASCII text becomes bytes before hashing, against this fixed
        // digest.
        assertEquals("81b430b69643518018b5c10df96d0e1172cfdf1a034fbb3e6f104532a49b9030",
                StringUtil.sha256("微信"));
        assertNull(StringUtil.sha256(null));
    }

    @Test
    public void permissionDialogOnlyBeforeAgreementAndWithoutCloneUser() {
        Context context = RuntimeEnvironment.getApplication();
        PermissionUtil util = PermissionUtil.getInstance();
        // The statement needs both conditions, no stored agreement and no clone profile; the next
        // two steps show that either one alone turns it off.
        SharedPreferenceUtil.saveBoolean(context, "is_agree_user_protocol", false);
        assertTrue(util.isShowPermissionDialog(context));
        Start.addCloneProfile();
        assertFalse(util.isShowPermissionDialog(context));
        SharedPreferenceUtil.saveBoolean(context, "is_agree_user_protocol", true);
        assertFalse(util.isShowPermissionDialog(context));
    }
}
