package com.meldania.guitarmageddon.library.Java;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Rewrites every MIDI set-tempo meta event (FF 51 03 tt tt tt) in a file, in place.
 */
public class TempoHandler {
	
	public static final int META = 255;
	public static final int TEMPO = 81;
	public static final int TICKS = 960;
	/**
	 * Divided by bpm this gives microseconds per beat, for example 60000000 / 120 = 500000.
	 */
	public static final double MILLISECS = 60000000;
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
			
			int temp = 0, tempHolder = 0;
			
			long length = mRandomAccessFile.length();
			while(mRandomAccessFile.getFilePointer() < length) {	// Loop through to properly search
				
				// After a META/TEMPO pair, skip the length byte and overwrite the three tempo bytes
				if(temp == TEMPO && (tempHolder & 0xFF) == META) {
					// Skips the length byte without checking it, then always writes three bytes
					// over the tempo.
					temp = mRandomAccessFile.readByte();
					for(int i = 0; i < tempo.length; i++){
						mRandomAccessFile.writeByte(tempo[i]);
					}
					// temp now holds the length byte, so the pair test fails next time and
					// scanning carries on past the event.
					continue;
				}
				tempHolder = temp;
				temp = mRandomAccessFile.readByte();
			}
			mRandomAccessFile.close();
			
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A bpm of 0 gives Infinity, and the int cast clamps that to Integer.MAX_VALUE.
	 */
	private static int BPMToMicroseconds(int tempo) {
		return (int)(MILLISECS / tempo);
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
