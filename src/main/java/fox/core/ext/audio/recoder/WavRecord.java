/*
 * Turns each finished PCM fragment into a WAV file by writing a 44-byte header at its start, then
 * lets the base class persist and report the fragment.
 */
package fox.core.ext.audio.recoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

class WavRecord extends BaseRecord {

    @Override
    public void saveFragment(File tmpFile, long fragmentDuration) throws IOException {
        // The header is written before the base class stores the fragment, so the stored size and
        // the listener see the finished file.
        writeWavHeader(tmpFile);
        super.saveFragment(tmpFile, fragmentDuration);
    }

    private void writeWavHeader(File file) throws IOException {
        RandomAccessFile wavFile = randomAccessFile(file);
        wavFile.seek(0);
        // Overwrites the first 44 bytes in place with sizes taken from the current length, so the
        // file does not grow.
        wavFile.write(new WavHeader(mConfig, file.length()).toBytes());
        wavFile.close();
    }

    private RandomAccessFile randomAccessFile(File file) {
        try {
            return new RandomAccessFile(file, "rw");
        } catch (FileNotFoundException e) {
            // Rethrown unchecked; in the recording thread it reaches the loop's catch and goes to
            // the listener as an error.
            throw new RuntimeException(e);
        }
    }

}
