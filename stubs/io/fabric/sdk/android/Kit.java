// Stand-in for Fabric's Kit (a component handed to Fabric.with); not the real library.
package io.fabric.sdk.android;

public abstract class Kit {
}
