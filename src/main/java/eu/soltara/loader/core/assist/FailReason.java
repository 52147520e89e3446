package eu.soltara.loader.core.assist;

/**
 * Why a load ended without an image: the kind of failure and, for errors, the exception behind it.
 */
public class FailReason {

	public enum FailType {
		/** The source could not be read (missing file, HTTP error, no connection). */
		IO_ERROR,
		/** The data was read but gave no image. */
		DECODING_ERROR,
		/** Downloads are turned off, so the image was not fetched. */
		NETWORK_DENIED
	}

	private final FailType type;
	private final Throwable cause;

	public FailReason(FailType type, Throwable cause) {
		this.type = type;
		this.cause = cause;
	}

	public FailType getType() {
		return type;
	}

	public Throwable getCause() {
		return cause;
	}
}
