// Stand-in for the Fabric SDK's Kit (io.fabric.sdk.android), which no registry here serves:
// the base class of what Fabric.with takes.
package io.fabric.sdk.android;

public abstract class Kit {
}
