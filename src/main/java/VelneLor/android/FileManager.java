/*
 * Static helpers that copy a file, or the content behind a Uri, into a local file and report
 * success as a boolean instead of throwing. The File and Uri overloads open the streams, pass them
 * to a stream overload, then close what they opened. A FileInputStream source is copied with
 * channel transfers; any other InputStream is read in 1,024-byte chunks. A failure to open, read
 * or write gives false, and errors while closing are ignored.
 */
package VelneLor.android;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;

public class FileManager {
    public static boolean copy(File fileSrc, File fileDst) {
        boolean bCopied = false;
        FileInputStream streamInput = null;
        FileOutputStream streamOutput = null;
        try {
            streamInput = new FileInputStream(fileSrc);
            streamOutput = new FileOutputStream(fileDst);

            bCopied = copy(streamInput, streamOutput);
        } catch (FileNotFoundException e) {
        }

        if (streamInput != null) {
            try {
                streamInput.close();
            } catch (IOException e) {
            }
        }
        if (streamOutput != null) {
            try {
                streamOutput.close();
            } catch (IOException e) {
            }
        }

        return bCopied;
    }
    public static boolean copy(FileInputStream streamInput, FileOutputStream streamOutput) {
        boolean bCopied = false;
        // Both channels are closed at the end, which also closes their streams, so the later
        // closes in the File overload have nothing left to do.
        FileChannel channelSource = streamInput.getChannel();
        FileChannel channelTarget = streamOutput.getChannel();
        try {
            long size = channelSource.size();
            // One transfer may move fewer bytes than asked, so it is repeated until all are copied.
            long position = 0;
            while (position < size) {
                long count = channelSource.transferTo(position, size - position, channelTarget);
                if (count <= 0) {
                    break;
                }
                position += count;
            }

            // Example: a 3,000-byte file moved in one transfer ends at position 3,000 and gives
            // true; a transfer returning 0 early leaves the position short and gives false.
            bCopied = (position == size);
        } catch (IOException e) {
        }
        try {
            channelSource.close();
        } catch (IOException e1) {
        }
        try {
            channelTarget.close();
        } catch (IOException e1) {
        }
        return bCopied;
    }
    public static boolean copy(Context context, Uri uriSrc, File fileDst) {
        boolean bCopied = false;
        ContentResolver resolver = context.getContentResolver();

        FileOutputStream streamOutput = null;
        InputStream streamInput = null;
        try {
            // The target is created or truncated before the Uri is resolved, so a Uri that cannot
            // be opened still leaves an empty target file.
            streamOutput = new FileOutputStream(fileDst);
            streamInput = resolver.openInputStream(uriSrc);

            // Resolves to the chunked InputStream overload because streamInput is typed
            // InputStream.
            bCopied = copy(streamInput, streamOutput);
        } catch (FileNotFoundException e) {
        }

        if (streamOutput != null) {
            try {
                streamOutput.close();
            } catch (IOException e) {
            }
        }
        if (streamInput != null) {
            try {
                streamInput.close();
            } catch (IOException e) {
            }
        }
        return bCopied;
    }
    public static boolean copy(InputStream streamInput, FileOutputStream streamOutput) {
        boolean bCopied = false;
        // Example: a 2,500-byte source is written as 1,024, 1,024 and 452 bytes, then read returns
        // -1 and the result is true.
        byte[] buffer = new byte[1024];
        try {
            do {
                int read = streamInput.read(buffer);
                // With a non-empty buffer, read returns -1 only at end of stream, so the else
                // branch means every byte has been written.
                if (read>0) {
                    streamOutput.write(buffer, 0, read);
                } else {
                    bCopied = true;
                    break;
                }
            } while (true);
        } catch (IOException e) {
        }
        return bCopied;
    }
}
