package eu.soltara.loader.core.assist;

/**
 * Why a load ended without an image, as IImageLoadingListener.onLoadingFailed names it.
 */
public class FailReason {
}
