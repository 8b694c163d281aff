// Stand-in for the host's ShadowedObject: only the member this project uses.
package org.robolectric.internal.bytecode;

public interface ShadowedObject {
    Object $$robo$getData();
}
