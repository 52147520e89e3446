package eu.soltara.mediacast;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Writes MP4 files for tests at run time: an ftyp box and a moov box with the movie's duration and frame size. */
public final class TestMp4 {

	private TestMp4() {
	}

	public static File write(File dest, int durationMs) throws IOException {
		dest.getParentFile().mkdirs();
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(dest))) {
			out.writeInt(16);
			out.writeBytes("ftypisom");
			out.writeInt(0);
			byte[] mvhd = box("mvhd", 100, 12, 1000, durationMs);
			byte[] tkhd = box("tkhd", 84, 76, 320 << 16, 240 << 16);
			byte[] trak = container("trak", tkhd);
			out.write(container("moov", mvhd, trak));
		}
		return dest;
	}

	/** A box of the given payload size with two ints written at the offset. */
	private static byte[] box(String type, int payload, int offset, int a, int b) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(8 + payload);
		out.writeBytes(type);
		out.write(new byte[offset]);
		out.writeInt(a);
		out.writeInt(b);
		out.write(new byte[payload - offset - 8]);
		return bytes.toByteArray();
	}

	private static byte[] container(String type, byte[]... children) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		int size = 8;
		for (byte[] child : children) {
			size += child.length;
		}
		out.writeInt(size);
		out.writeBytes(type);
		for (byte[] child : children) {
			out.write(child);
		}
		return bytes.toByteArray();
	}
}
