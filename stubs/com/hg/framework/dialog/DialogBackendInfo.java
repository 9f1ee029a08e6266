/*
 * Stand-in for the maker's framework library: a dialog backend that shows an info dialog.
 */
package com.hg.framework.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.manager.IDialogBackend;

import java.util.HashMap;

/**
 * Shows an AlertDialog with info.title, info.message and a info.back.button that closes it. Unless
 * info.disable.policy is "true", an info.policy.button opens info.policy.url.
 */
public class DialogBackendInfo implements IDialogBackend {

    private final HashMap<String, String> config;

    public DialogBackendInfo(String module, HashMap<String, String> config) {
        this.config = config;
    }

    @Override
    public void init() {
        // the dialog is built when requested
    }

    /**
     * Both request types show the dialog.
     */
    @Override
    public void requestDialog(int requestType) {
        final Activity activity = FrameworkWrapper.getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                        .setTitle(config.get("info.title"))
                        .setMessage(config.get("info.message"))
                        .setPositiveButton(config.get("info.back.button"), null);
                if (!"true".equals(config.get("info.disable.policy"))) {
                    builder.setNeutralButton(config.get("info.policy.button"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(config.get("info.policy.url"))));
                        }
                    });
                }
                builder.show();
            }
        });
    }
}
