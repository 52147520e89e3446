/*
 * Decodes image bytes through ProcessUtil.processData with an optional target ImageSize. The
 * context and source are ignored, and the no-argument constructor leaves the size null.
 */
package eu.soltara.loader.decode;

import android.content.Context;
import android.graphics.Bitmap;

import eu.soltara.loader.core.assist.ImageSize;
import eu.soltara.loader.util.ProcessUtil;

public class DecodeStreamProcessor implements DecodeProcessor {

	protected ImageSize imageSize;

	public DecodeStreamProcessor() {
	}

	public DecodeStreamProcessor(ImageSize imageSize) {
		this.imageSize = imageSize;
	}

	@Override
	public Bitmap process(Context context, String source, byte[] imageData) {
		return ProcessUtil.processData(imageData, imageSize);
	}

}
