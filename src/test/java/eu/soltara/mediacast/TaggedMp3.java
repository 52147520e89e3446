package eu.soltara.mediacast;

import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.Mp3File;

import java.io.File;
import java.io.FileOutputStream;

/** Writes MP3 files for tests at run time: about one second of silent frames under an ID3v2.4 tag. */
public final class TaggedMp3 {

	/** MPEG-1 Layer III, 128 kbit/s, 44.1 kHz: each frame is 417 bytes and 1152 samples long. */
	private static final byte[] FRAME_HEADER = {(byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0x64};

	private TaggedMp3() {
	}

	/** genre must be one of the ID3v1 genre names, e.g. "Rock" or "Jazz". */
	public static File write(File dest, String title, String artist, String album, int track, String genre)
			throws Exception {
		return write(dest, title, artist, album, track, genre, 40);
	}

	/** As above, with the given number of frames: 38 make about a second. */
	public static File write(File dest, String title, String artist, String album, int track, String genre, int frameCount)
			throws Exception {
		dest.getParentFile().mkdirs();
		File frames = File.createTempFile("frames", ".mp3");
		byte[] frame = new byte[417];
		System.arraycopy(FRAME_HEADER, 0, frame, 0, FRAME_HEADER.length);
		try (FileOutputStream out = new FileOutputStream(frames)) {
			for (int i = 0; i < frameCount; i++) {
				out.write(frame);
			}
		}
		Mp3File mp3 = new Mp3File(frames);
		ID3v24Tag tag = new ID3v24Tag();
		tag.setTitle(title);
		tag.setArtist(artist);
		tag.setAlbum(album);
		tag.setTrack(String.valueOf(track));
		tag.setYear("2001");
		tag.setGenreDescription(genre);
		mp3.setId3v2Tag(tag);
		mp3.save(dest.getPath());
		frames.delete();
		return dest;
	}
}
