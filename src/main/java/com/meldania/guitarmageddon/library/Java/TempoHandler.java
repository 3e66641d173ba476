package com.meldania.guitarmageddon.library.Java;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Rewrites every MIDI set-tempo meta event (FF 51 03 tt tt tt) in a file's tracks, in place.
 */
public class TempoHandler {
	
	public static final int META = 255;
	public static final int TEMPO = 81;
	public static final int SYSEX = 0xF0;
	public static final int SYSEX_ESCAPE = 0xF7;
	/** "MTrk", the type of a track chunk. */
	public static final int TRACK = 0x4D54726B;
	public static final int TICKS = 960;
	/**
	 * Divided by bpm this gives microseconds per beat, for example 60000000 / 120 = 500000.
	 */
	public static final double MICROSECONDS_PER_MINUTE = 60000000;
    public static final int NOTE_ON = 0x90;
    public static final int NOTE_OFF = 0x80;
	
	public static void newTempo(String name, int bpm) {
		int tempo = BPMToMicroseconds(bpm);
		byte[] tempoBytes = tempoToByte(tempo);
		setTempoOfMidi(name, tempoBytes);
	}
	
	private static void setTempoOfMidi(String name, byte[] tempo) {
		
		File file = new File(name);
		RandomAccessFile mRandomAccessFile;
		
		try {
			// In "rwd" mode each write reaches the device before the call returns.
			mRandomAccessFile = new RandomAccessFile(file, "rwd");
			
			int status = 0, runningStatus = 0;
			
			long length = mRandomAccessFile.length();
			while(mRandomAccessFile.getFilePointer() + 8 <= length) {	// Loop through the chunks
				
				// Only the events of a track chunk are read; the header and other chunks are skipped
				boolean track = mRandomAccessFile.readInt() == TRACK;
				long end = mRandomAccessFile.readInt() + mRandomAccessFile.getFilePointer();
				while(track && mRandomAccessFile.getFilePointer() < end) {
					readVariableLength(mRandomAccessFile);	// delta time
					status = mRandomAccessFile.readUnsignedByte();
					if(status == META) {
						// After a META/TEMPO pair, skip the length and overwrite the three tempo bytes
						int type = mRandomAccessFile.readUnsignedByte();
						long next = readVariableLength(mRandomAccessFile) + mRandomAccessFile.getFilePointer();
						if(type == TEMPO) {
							for(int i = 0; i < tempo.length; i++){
								mRandomAccessFile.writeByte(tempo[i]);
							}
						}
						mRandomAccessFile.seek(next);
					} else if(status == SYSEX || status == SYSEX_ESCAPE) {
						mRandomAccessFile.skipBytes(readVariableLength(mRandomAccessFile));
					} else {
						// A data byte in place of a status byte repeats the last channel status
						if(status < 0x80) {
							mRandomAccessFile.seek(mRandomAccessFile.getFilePointer() - 1);
						} else {
							runningStatus = status;
						}
						// Program change and channel pressure carry one data byte, the others two
						mRandomAccessFile.skipBytes((runningStatus & 0xE0) == 0xC0 ? 1 : 2);
					}
				}
				mRandomAccessFile.seek(end);
			}
			mRandomAccessFile.close();
			
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads a variable-length quantity: seven bits a byte, while the top bit is set.
	 */
	private static int readVariableLength(RandomAccessFile file) throws IOException {
		int value = 0, b;
		do {
			b = file.readUnsignedByte();
			value = (value << 7) | (b & 0x7F);
		} while (b >= 0x80);
		return value;
	}
	
	/**
	 * A bpm of 0 gives Infinity, and the int cast clamps that to Integer.MAX_VALUE.
	 */
	private static int BPMToMicroseconds(int tempo) {
		return (int)(MICROSECONDS_PER_MINUTE / tempo);
	}

    /**
     * Keeps only the low 24 bits, big-endian: 500000 becomes 07 A1 20. A bpm of 3 or less
     * overflows 24 bits.
     */
    private static byte[] tempoToByte(int tempo){
    	
        byte bTempo1 =  (byte)((tempo >> 16) & 0xff);
        byte bTempo2 =  (byte)((tempo >> 8) & 0xff);
        byte bTempo3 =  (byte)(tempo & 0xff);
        
        byte[] bTempo = {bTempo1, bTempo2, bTempo3};
        return bTempo;
      }
}
