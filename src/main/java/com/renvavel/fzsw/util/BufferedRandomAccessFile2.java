package com.renvavel.fzsw.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

/**
 * The file a download writes into, from the point where an earlier download stopped.
 */
public class BufferedRandomAccessFile2 extends RandomAccessFile {

    public BufferedRandomAccessFile2(File file, String mode) throws FileNotFoundException {
        super(file, mode);
    }
}
