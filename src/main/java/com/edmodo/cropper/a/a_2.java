package com.edmodo.cropper.a;

/**
 * The editor's own callback (not part of the cropper library): the painter canvases report here
 * whether there is something to undo. m = the painting canvas, s = the mosaic canvas.
 */
public interface a_2 {
    void m(boolean selected);

    void s(boolean selected);
}
