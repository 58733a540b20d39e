/*
 * Base for a batch of deduplicated vertices drawn as one mesh. reset must run before addVertex,
 * since it creates keyMap and batchBuffer on first use and clears them on later calls. All batches
 * share static index and vertex scratch buffers that grow on demand.
 */
package com.calvarex.atlas;

import com.calvarex.collect.Buffers;
import com.calvarex.collect.LongObjectMap;
import com.calvarex.collect.ShortList;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

public abstract class MeshBatch {

    LongObjectMap keyMap;

    protected int count;

    ShortList batchBuffer;

    private static ShortBuffer indexBuffer = Buffers.allocateShorts(10 * 8 * 1024);

    private static IntBuffer auxIntBuffer = Buffers.allocateInts(1024);

    static private FloatBuffer vertexBuffer = Buffers.allocateFloats(128 * 1024);

    /**
     * Returns the shared buffer cleared, or a new one when size exceeds its capacity. Old contents
     * are not kept, and every batch gets the same object.
     */
    protected static final ShortBuffer acquireShortBuffer(int size) {
        if (size > indexBuffer.capacity()) {
            System.err.println("global shortBuffer resize to " + size);
            indexBuffer = Buffers.allocateShorts(size);
        } else indexBuffer.clear();
        return indexBuffer;
    }

    public abstract void release();

    public abstract void draw();

    protected static final FloatBuffer acquireFloatBuffer(int size) {
        if (size > vertexBuffer.capacity()) {
            System.err.println("global floatBuffer resize to " + size);
            vertexBuffer = Buffers.allocateFloats(size);
        } else {
            vertexBuffer.clear();
        }
        return vertexBuffer;
    }

    /**
     * Returns the shared buffer as last left, without clearing it.
     */
    protected static final ShortBuffer getShortBuffer() {
        return indexBuffer;
    }

    protected static final FloatBuffer getFloatBuffer() {
        return vertexBuffer;
    }

    protected abstract void upload();

    /**
     * Reuses the vertex stored under a key packed from position and face. A new vertex gets index
     * keyMap.size(), so indices run 0, 1, 2 in first-seen order, and a repeated key keeps the
     * first u and v.
     */
    public final Vertex3 addVertex(int faceIndex,float x,float y,float z,float u,float v){
        long uniqueKey=Vertex3.packKey(x,y,z,faceIndex);
        Vertex3 result=(Vertex3)keyMap.get(uniqueKey);
        if(result == null){
            result=new Vertex3(x,y,z,keyMap.size());
            result.u=u;
            result.v=v;
            keyMap.put(uniqueKey,result);
        }
        return result;
    }

    public void reset() {
        count=0;
        if(keyMap == null){
            keyMap=new LongObjectMap();
        }
        else{
            keyMap.clear();
        }
        if(batchBuffer==null) {
            batchBuffer=new ShortList(2048,1024);
        }
        else{
            batchBuffer.clear();
        }
    }
}
