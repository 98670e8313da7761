// Stand-in for Play services' Api<O> (a named API that GoogleApiClient.Builder.addApi takes); not the
// real library.
package com.google.android.gms.common.api;

public class Api<O> {

    private final String name;

    /**
     * Takes only a name, while the real constructor also takes a client builder and a key.
     */
    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
