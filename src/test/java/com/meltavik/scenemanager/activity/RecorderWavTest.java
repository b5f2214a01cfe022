/*
 * Checks that the recorder activity's raw-to-WAV conversion writes a 44-byte little-endian PCM
 * header and then copies the raw bytes unchanged. The test builds the activity under Robolectric,
 * writes a known byte pattern to a file in its files directory, and converts that file. It then
 * reads the result back, decodes the header fields at fixed offsets and compares the tail with the
 * input.
 */
package com.meltavik.scenemanager.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecorderWavTest {

	/** convertRawToWav: a 44-byte little-endian PCM header (44.1 kHz, stereo, 16 bit), then the raw data. */
	@Test
	public void wavHeader() throws Exception {
		RecorderActivity rec = Robolectric.buildActivity(RecorderActivity.class).setup().get();
		byte[] pcm = new byte[70001]; // longer than one read buffer, and more than two bytes of length
		// Truncating i * 7 to a byte gives a repeating, non-constant pattern, so a dropped,
		// doubled or shifted chunk changes the compared bytes.
		for (int i = 0; i < pcm.length; i++) pcm[i] = (byte) (i * 7);
		File raw = new File(rec.getFilesDir(), "t.raw");
		File wav = new File(rec.getFilesDir(), "t.wav");
		Files.write(raw.toPath(), pcm);
		rec.convertRawToWav(raw.getPath(), wav.getPath());

		byte[] out = Files.readAllBytes(wav.toPath());
		assertEquals(44 + pcm.length, out.length);
		ByteBuffer h = ByteBuffer.wrap(out).order(ByteOrder.LITTLE_ENDIAN);
		String ascii = new String(out, 0, 44, StandardCharsets.US_ASCII);
		assertEquals("RIFF", ascii.substring(0, 4));
		// The RIFF size counts everything after its own field: 44 - 8 + 70001 = 70037.
		assertEquals(pcm.length + 36, h.getInt(4));
		assertEquals("WAVEfmt ", ascii.substring(8, 16));
		assertEquals(16, h.getInt(16));
		assertEquals(1, h.getShort(20)); // PCM
		assertEquals(2, h.getShort(22)); // channels
		assertEquals(44100, h.getInt(24));
		// 44100 samples a second × 2 channels × 2 bytes a sample = 176400.
		assertEquals(176400, h.getInt(28)); // byte rate
		assertEquals(4, h.getShort(32)); // block align
		assertEquals(16, h.getShort(34)); // bits a sample
		assertEquals("data", ascii.substring(36, 40));
		assertEquals(pcm.length, h.getInt(40));
		byte[] data = new byte[pcm.length];
		System.arraycopy(out, 44, data, 0, data.length);
		assertArrayEquals(pcm, data);
	}
}
