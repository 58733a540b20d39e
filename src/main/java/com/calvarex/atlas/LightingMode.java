/*
 * Lighting choices; only ON makes IndexedMesh store normals.
 */
package com.calvarex.atlas;

public enum LightingMode
{
    OFF, VERTEX, ON
}
