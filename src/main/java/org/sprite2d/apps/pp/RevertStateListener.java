package org.sprite2d.apps.pp;

/**
 * The editor's own callback: the painter canvases report here whether there is something to
 * undo, the painting canvas through setPaintRevertEnabled, the mosaic canvas through
 * setMosaicsRevertEnabled.
 */
public interface RevertStateListener {
    void setPaintRevertEnabled(boolean enabled);

    void setMosaicsRevertEnabled(boolean enabled);
}
