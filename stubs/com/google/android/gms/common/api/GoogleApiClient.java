// Stand-in for Play services' GoogleApiClient: holds the context and the options of the APIs added to
// it, for the APIs that use them; connect() only marks it connected (there is no Play services process
// to bind to), and enableAutoManage connects at once (nothing can fail, so its listener is never
// called). Not the real library.
package com.google.android.gms.common.api;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.HashMap;
import java.util.Map;

public class GoogleApiClient {

    private final Context context;
    private final Map<Api<?>, Object> options;
    private volatile boolean connected;

    private GoogleApiClient(Context context, Map<Api<?>, Object> options) {
        this.context = context;
        this.options = options;
    }

    public Context getContext() {
        return context;
    }

    /** The options the API was added with, or null (stand-in helper, not in the real class). */
    @SuppressWarnings("unchecked")
    public <O> O getApiOptions(Api<O> api) {
        return (O) options.get(api);
    }

    public void connect() {
        connected = true;
    }

    public boolean isConnected() {
        return connected;
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final Map<Api<?>, Object> options = new HashMap<>();
        private boolean autoManage;

        public Builder(Context context) {
            this.context = context;
        }

        /** Every API of this stand-in works without a connection, so adding one only checks it. */
        public Builder addApi(Api<?> api) {
            if (api == null) throw new NullPointerException("api");
            options.put(api, null);
            return this;
        }

        public <O> Builder addApi(Api<O> api, O apiOptions) {
            addApi(api);
            options.put(api, apiOptions);
            return this;
        }

        /**
         * The activity's lifecycle is not watched, so the client stays connected after the
         * activity stops, while the real auto-managed client disconnects with it.
         */
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            if (activity == null) throw new NullPointerException("activity");
            autoManage = true;
            return this;
        }

        /**
         * Builds even when no API was added, while the real builder throws then.
         */
        public GoogleApiClient build() {
            GoogleApiClient client = new GoogleApiClient(context, new HashMap<>(options));
            if (autoManage) client.connect();
            return client;
        }
    }
}
