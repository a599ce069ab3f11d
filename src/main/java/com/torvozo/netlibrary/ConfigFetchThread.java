/*
 * Worker that downloads one config URL with ConfigFetcher.httpGet and hands the text, possibly
 * null, to the owner's synchronized applyConfig.
 */
package com.torvozo.netlibrary;

import android.content.Context;

final class ConfigFetchThread extends Thread {
    final ConfigFetcher owner;
    final String url;
    final Context context;

    ConfigFetchThread(ConfigFetcher fetcher, String url, Context ctx) {
        owner = fetcher;
        this.url = url;
        this.context = ctx;
    }

    @Override
    public final void run() {
        String config = ConfigFetcher.httpGet(this.url);
        owner.applyConfig(context, config);
    }
}
