/*
 * Decides whether some activity answers a configurable action and either starts it or sends the
 * user to a market listing for a configurable package. The action and package come from default
 * shared preferences under "main_action" and "main_pack", which ConfigFetcher writes after a
 * successful config request; the caller's defaults apply until then. buildMarketIntent returns
 * null when no non-VPN network is connected, and pins the com.android.vending handler when it can
 * resolve the market URI. A separate helper broadcasts the host package name to receivers of a
 * fixed action and reports whether any exist.
 */
package com.torvozo.netlibrary;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.util.List;

public final class AppLauncher {
    /**
     * Returns how many activities match the action, or 0 when none match, even if the market was
     * opened. With launch false it only counts, so callers can probe without starting anything.
     */
    public static int launchMainActivity(Context ctx, boolean launch, String defaultPack, String defaultAction) {
        Intent queryIntent = null;
        List<ResolveInfo> resolves = null;
        queryIntent = new Intent(
                ConfigFetcher.getPrefString(ctx, "main_action", defaultAction));
        // Extras play no part in intent resolution, so this only tells the target which package
        // asked.
        queryIntent.putExtra("EXTRA_PACKAGE", ctx.getPackageName());
        resolves = ctx.getPackageManager().queryIntentActivities(
                queryIntent, 0);
        // Only an empty, non-null list takes the market path.
        if (resolves != null && resolves.isEmpty()) {
            if (launch) {
                if (!TextUtils.isEmpty(ctx.getPackageName())) {
                    Intent intent = buildMarketIntent(ctx,
                            ConfigFetcher.getPrefString(ctx, "main_pack", defaultPack));
                    // A null intent means no usable network was found.
                    if (intent != null) {
                        ctx.startActivity(intent);
                    }
                }
            }
            return 0;// 跳转在市场
        }
        if (launch) {
            ctx.startActivity(queryIntent);
        }
        return resolves != null ? resolves.size() : 0;
    }

    /**
     * Returns a market "details" intent for pack, or null when offline.
     */
    public static Intent buildMarketIntent(Context context, String pack) {
        String target = null;
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean hasNet = false;
        // From Lollipop on, VPN networks are skipped, so a connected VPN alone does not count as
        // network access; older releases accept any connected NetworkInfo.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Network[] nets = conMan.getAllNetworks();
            for (Network net : nets) {
                NetworkInfo info = conMan.getNetworkInfo(net);
                if (info == null) {
                    continue;
                }
                if (info.getType() == ConnectivityManager.TYPE_VPN) {
                    continue;
                }
                if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
                    hasNet = true;
                    break;
                }
            }
        } else {
            if (conMan != null) {
                NetworkInfo[] infos = conMan.getAllNetworkInfo();
                if (infos != null) {
                    for (NetworkInfo info : infos) {
                        if (info.isConnected()) {
                            hasNet = true;
                            break;
                        }
                    }
                }

            }
        }
        if (!hasNet) {
            return null;
        }
        String packName = context.getPackageName();
        String prefix = packName.length() > 4 ? packName.substring(4,
                packName.length()) : packName;
        String source = "&referrer=utm_source%3D" + prefix.replace('.', '_');
        // With no pack the URI points to the host's own listing and carries no referrer.
        if (pack == null) {
            target = context.getPackageName();
        } else {
            target = pack + source;
        }
        Uri uri = Uri.parse("market://details?id=" + target);
        Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK is needed because the context may not be an activity.
        goMarket.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
        List<ResolveInfo> infos = context.getPackageManager()
                .queryIntentActivities(goMarket, 0);
        // If no Play Store handler is found, the intent stays implicit and the system picks a
        // handler.
        for (ResolveInfo info : infos) {
            if (TextUtils.equals(info.activityInfo.applicationInfo.packageName,
                    "com.android.vending")) {
                goMarket.setComponent(new ComponentName(
                        info.activityInfo.applicationInfo.packageName,
                        info.activityInfo.name));
                break;
            }
        }
        return goMarket;
    }

    /**
     * Returns true only when at least one receiver is registered for the action; the broadcast
     * carries the host package name in an extra keyed by the same string as the action.
     */
    public static boolean sendKeyboardSetBroadcast(Context ctx) {
        boolean canReflect = true;
        List<ResolveInfo> reflect = ctx.getPackageManager()
                .queryBroadcastReceivers(
                        new Intent()
                                .setAction("com.more.setting.KeyboardSetReceiver.setKeyboard"),
                        0);
        if (reflect.size() > 0) {
            ctx.sendBroadcast(new Intent()
                    .putExtra("com.more.setting.KeyboardSetReceiver.setKeyboard", ctx.getPackageName())
                    .setAction("com.more.setting.KeyboardSetReceiver.setKeyboard"));
            canReflect = true;
        } else {
            canReflect = false;
        }
        return canReflect;
    }

}
