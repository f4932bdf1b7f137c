// Part of the API stand-in (gqapi): writes the placeholder images of its object store, one-colour
// PNG files made by hand (IHDR, zlib-compressed IDAT, IEND, each with its CRC).
package gqapi;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Png {

	private Png() {
	}

	/** A width x height PNG (8-bit RGB) filled with the colour 0xRRGGBB. */
	static byte[] solid(int width, int height, int rgb) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			for (int y = 0; y < height; y++) {
				raw.write(0); // filter: none
				for (int x = 0; x < width; x++) {
					raw.write(rgb >> 16 & 0xff);
					raw.write(rgb >> 8 & 0xff);
					raw.write(rgb & 0xff);
				}
			}
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			DeflaterOutputStream deflater = new DeflaterOutputStream(zipped);
			deflater.write(raw.toByteArray());
			deflater.close();

			ByteArrayOutputStream header = new ByteArrayOutputStream();
			DataOutputStream h = new DataOutputStream(header);
			h.writeInt(width);
			h.writeInt(height);
			h.write(new byte[] {8, 2, 0, 0, 0}); // bit depth, colour type RGB, compression, filter, interlace

			ByteArrayOutputStream png = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(png);
			out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
			chunk(out, "IHDR", header.toByteArray());
			chunk(out, "IDAT", zipped.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return png.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		byte[] name = type.getBytes("US-ASCII");
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		out.writeInt(data.length);
		out.write(name);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}
}
