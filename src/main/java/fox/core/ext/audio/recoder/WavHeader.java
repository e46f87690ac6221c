/*
 * Builds the 44-byte header of a PCM WAV file from the recording config and the current file
 * length. toBytes derives the channel count, bits per sample, byte rate and two chunk sizes.
 * wavFileHeader lays these out with every multi-byte field in little-endian order.
 */
package fox.core.ext.audio.recoder;

class WavHeader {

    private RecordConfig config;
    /**
     * Byte length of the whole file, header included.
     */
    private long totalAudioLength;

    WavHeader(RecordConfig config, long totalAudioLength) {
        this.config = config;
        this.totalAudioLength = totalAudioLength;
    }

    public byte[] toBytes() {
        long longSampleRate = config.getSampleRate();
        // AudioFormat.CHANNEL_IN_MONO has the value 16, so mono maps to 1 channel and any other
        // mask to 2.
        int channels = config.getNumberOfChannels() == 16 ? 1 : 2;
        byte bitsPerSample = config.bitsPerSample();
        // Example: 16 bits, 44100 Hz and 2 channels give 16 * 44100 * 2 / 8 = 176400 bytes per
        // second.
        long byteRate = bitsPerSample * longSampleRate * channels / 8;
        // Data chunk size, the file length minus the 44 header bytes: an 88244-byte file gives
        // 88200.
        long totalDataLen = totalAudioLength - 44;//去除头部的大小
        // RIFF chunk size, the file length minus the 8-byte RIFF id and size: 88236 for the same
        // file.
        long totalAudioLen = totalAudioLength - 44 + 36;
        return wavFileHeader(totalDataLen, totalAudioLen, longSampleRate, channels, byteRate, bitsPerSample);
    }

    /**
     * 生成44字节的wav文件头：RIFF块（总长度、WAVE标志）、fmt子块（PCM格式、声道数、采样率、
     * 每秒字节数、块对齐、位深度）以及data子块（音频数据长度）
     */
    private byte[] wavFileHeader(long totalDataLen, long totalAudioLen, long longSampleRate, int channels, long byteRate, byte bitsPerSample) {
        byte[] header = new byte[44];
        header[0] = 'R';// RIFF
        header[1] = 'I';
        header[2] = 'F';
        header[3] = 'F';

        // Each multi-byte value is written low byte first, one masked byte per 8-bit shift.
        header[4] = (byte) (totalAudioLen & 0xff);//数据大小
        header[5] = (byte) ((totalAudioLen >> 8) & 0xff);
        header[6] = (byte) ((totalAudioLen >> 16) & 0xff);
        header[7] = (byte) ((totalAudioLen >> 24) & 0xff);

        header[8] = 'W';//WAVE
        header[9] = 'A';
        header[10] = 'V';
        header[11] = 'E';
        header[12] = 'f';//fmt chunk
        header[13] = 'm';
        header[14] = 't';
        header[15] = ' ';
        //fmt子块长度，pcm为16
        header[16] = 16;
        // Bytes 16 to 19 hold the fmt chunk length 16, and bytes 20 and 21 hold format code 1,
        // plain PCM.
        header[17] = 0;
        header[18] = 0;
        header[19] = 0;
        //format   1
        header[20] = 1;
        header[21] = 0;
        //number of channels2
        header[22] = (byte) channels;
        // The channel count fits in one byte, so its high byte is 0.
        header[23] = 0;
        //sample rate4
        header[24] = (byte) (longSampleRate & 0xff);
        header[25] = (byte) ((longSampleRate >> 8) & 0xff);
        header[26] = (byte) ((longSampleRate >> 16) & 0xff);
        header[27] = (byte) ((longSampleRate >> 24) & 0xff);
        //byte rate4
        header[28] = (byte) (byteRate & 0xff);
        header[29] = (byte) ((byteRate >> 8) & 0xff);
        header[30] = (byte) ((byteRate >> 16) & 0xff);
        header[31] = (byte) ((byteRate >> 24) & 0xff);
        //block align 2
        header[32] = (byte) (channels * (bitsPerSample / 8));
        // Byte 32 holds the block align, bytes per frame: stereo at 16 bits gives 4.
        header[33] = 0;
        //bits per sample    2
        header[34] = bitsPerSample;
        header[35] = 0;
        //data
        header[36] = 'd';
        header[37] = 'a';
        header[38] = 't';
        header[39] = 'a';

        // The data size goes in the last four bytes, just after the data chunk id.
        header[40] = (byte) (totalDataLen & 0xff);//数据大小
        header[41] = (byte) ((totalDataLen >> 8) & 0xff);
        header[42] = (byte) ((totalDataLen >> 16) & 0xff);
        header[43] = (byte) ((totalDataLen >> 24) & 0xff);
        return header;
    }



}
