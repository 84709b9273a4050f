package eu.allerio.easysharedprefslib;

/**
 * AAPT generated file with the resources mapping.
 * Must not be modified.
 */
public final class R{
	private R() {}
	public static final class string{
		private string() {}
		public static final int app_name = 0x7f0e0038;
	}
}
