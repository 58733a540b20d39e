/*
 * Copies bytes from one file or stream to another.
 */
package com.calvarex.engine.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IoUtils{

    private IoUtils(){}

    public static void copyFile(final File from,final File to) throws IOException{
        // try-with-resources closes both files even when the copy throws. FileOutputStream creates
        // the target file or truncates it.
        try(InputStream in=new FileInputStream(from);OutputStream out=new FileOutputStream(to)){
            copyStream(in,out);
        }
    }

    /**
     * Copies until the end of the input; neither stream is closed.
     */
    public static long copyStream(final InputStream in,final OutputStream out) throws IOException{
        // Copies in 8 KB chunks, so 20000 bytes take three reads of 8192, 8192 and 3616 bytes.
        final byte[] buffer=new byte[8192];
        long total=0;
        int n;
        while((n=in.read(buffer)) != -1){
            out.write(buffer,0,n);
            // The running total is returned as the number of bytes copied.
            total+=n;
        }
        return total;
    }
}
