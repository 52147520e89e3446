package eu.soltara.imageloader;

public final class R {
	public static final class string {
		public static final int app_name = 0x7f0900af;
		public static final int noConnection = 0x7f09010c;
	}

	public static final class drawable {
		public static final int ic_launcher = 0x7f02012c;
	}
}
