// Stand-in for the Chromium support-library boundary's script handler (not served here).
package org.chromium.support_lib_boundary;

public interface ScriptHandlerBoundaryInterface {
    void remove();
}
