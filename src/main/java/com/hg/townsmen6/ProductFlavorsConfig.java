package com.hg.townsmen6;

import android.content.res.Resources;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.manager.AdManager;
import com.hg.framework.manager.BillingManager;
import com.hg.framework.manager.DialogManager;
import com.hg.framework.manager.MoreGamesManager;

import java.util.HashMap;

/**
 * Registers this flavor's framework modules; more games, ads, billing and the default dialog use
 * dummy backends.
 */
public class ProductFlavorsConfig {

    public static final boolean FREE_VERSION = false;

    public static final boolean SOCIAL_BUTTONS = false;

    public static final String ADS_MODULE = "MyAds";

    public static final String DIALOG_MODULE_INFO = "MyInfo";

    public static final String DIALOG_MODULE_DEFAULT = "DefaultDialog";

    public static final String MOREGAMES_MODULE = "MyMoreGames";

    public static final String BILLING_MODULE = "MyBilling";

    /**
     * Main.onCreate calls this right after super.onCreate; initDialogs reads its resources through
     * FrameworkWrapper.getActivity().
     */
    public static void init() {
        initMoreGames();
        initDialogs();
        initAds();
        initBilling();
    }

    private static void initMoreGames() {
        // Dummy backends receive an empty config map, never null.
        MoreGamesManager.create(MOREGAMES_MODULE, "com.hg.framework.dummy.MoreGamesBackendDummy", new HashMap<String, String>());
    }

    private static void initDialogs() {
        HashMap<String, String> infoDialogConfig = new HashMap<String, String>();
        // Every text in the info dialog comes from resources, so it follows the device language.
        Resources res = FrameworkWrapper.getActivity().getResources();
        infoDialogConfig.put("info.debug.logs", "false");
        infoDialogConfig.put("info.title", res.getString(R.string.T_INFO_HEADER));

        String versionName = FrameworkWrapper.getVersionNumber();
        StringBuilder infoDialogMessage = new StringBuilder();
        infoDialogMessage.append("\u00A9 ").append(res.getString(R.string.T_INFO_COPYRIGHT_YEAR)).append("\n");
        infoDialogMessage.append(res.getString(R.string.T_MENU_VENDOR)).append("\n");
        // Any package name containing "free" selects the free app name.
        infoDialogMessage.append(res.getString(FrameworkWrapper.getPackageName().contains("free") ?
                                               R.string.T_APPNAME_FREE : R.string.T_APPNAME)).append("\n");
        infoDialogMessage.append("v").append(versionName).append("\n");
        infoDialogConfig.put("info.message", infoDialogMessage.toString());
        infoDialogConfig.put("info.back.button", res.getString(R.string.T_INAPP_OK));

        // register the policy button
        infoDialogConfig.put("info.policy.button", res.getString(R.string.T_PRIVACY_POLICY));
        infoDialogConfig.put("info.policy.url", "http://play.studio.example/privacy");
        infoDialogConfig.put("info.disable.policy", "true");

        // Module names given here are the ones used later to request a dialog, as Main does with
        // DIALOG_MODULE_INFO.
        DialogManager.create(DIALOG_MODULE_INFO, "com.hg.framework.dialog.DialogBackendInfo", infoDialogConfig);
        DialogManager.create(DIALOG_MODULE_DEFAULT, "com.hg.framework.dummy.DialogBackendDummy", new HashMap<String, String>());
    }

    private static void initAds() {
        AdManager.create(ADS_MODULE, "com.hg.framework.dummy.AdBackendDummy", new HashMap<String, String>());
    }

    private static void initBilling() {
        // create a billing manager with module name ...
        BillingManager.create(ProductFlavorsConfig.BILLING_MODULE, "com.hg.framework.dummy.BillingBackendDummy", new HashMap<String, String>());
    }
}
