// Stand-in for Play services' GoogleApiClient: holds the context for the APIs that use it; connect()
// only marks it connected (there is no Play services process to bind to). Not the real library.
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {

    private final Context context;
    private volatile boolean connected;

    private GoogleApiClient(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void connect() {
        connected = true;
    }

    public boolean isConnected() {
        return connected;
    }

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /** Every API of this stand-in works without a connection, so adding one only checks it. */
        public Builder addApi(Api<?> api) {
            if (api == null) throw new NullPointerException("api");
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            return addApi(api);
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context);
        }
    }
}
