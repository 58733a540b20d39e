/*
 * Contract for a loadable asset that fills from a ByteBuffer, reports its width and height, and
 * can be disposed.
 */
package com.calvarex.atlas;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface Resource {

    void load(ByteBuffer buffer) throws IOException;

    int getWidth();

    void dispose();

    int getHeight();

}
