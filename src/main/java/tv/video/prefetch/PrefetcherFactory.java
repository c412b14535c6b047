/*
 * Holds a lazily built single instance whose table maps two-character codes to prefetcher classes.
 * Each request creates a new prefetcher of the mapped class. Classes are loaded by name once and
 * cached in static fields, so codes that share a class reuse the same Class object.
 */
package tv.video.prefetch;

import java.util.Hashtable;

/*
 * Maps codes to prefetcher classes; the choice for "03" depends on the device platform.
 */
public final class PrefetcherFactory {
	/**
	 * Static caches, each filled on first use in the constructor.
	 */
	private static Class simplePlayerClass = null;
	private static Class clipDataClass = null;
	private static Class scaledImageClass = null;
	private static Class overlayClass = null;
	private static Class hiddenOverlayClass = null;
	
	private static PrefetcherFactory instance = null;
	
	/**
	 * Keys are codes such as "02"; values are Class objects.
	 */
	private Hashtable prefetchers;
	
	private PrefetcherFactory() {
		prefetchers = new Hashtable();
		
		// Each entry loads its class on first use. A class that cannot be found makes the
		// constructor throw NoClassDefFoundError.
		prefetchers.put("02",
			simplePlayerClass != null
			? simplePlayerClass
			: (simplePlayerClass = PrefetcherFactory.loadClass("tv.video.prefetch.SimplePrefetcher")));

		// "03" maps to ClipDataPrefetcher when the platform property is absent or starts with "JP-7".
		// Any other value of that property maps it to ScaledImagePrefetcher.
		if (System.getProperty("com.sonyericsson.java.platform") == null
				|| (System.getProperty("com.sonyericsson.java.platform") != null
						&& System.getProperty("com.sonyericsson.java.platform").startsWith("JP-7")) ) {
			prefetchers.put("03",
				clipDataClass != null
				? clipDataClass
				: (clipDataClass = PrefetcherFactory.loadClass("tv.video.prefetch.ClipDataPrefetcher")));
		} else {
			prefetchers.put("03",
				scaledImageClass != null
				? scaledImageClass
				: (scaledImageClass = PrefetcherFactory.loadClass("tv.video.prefetch.ScaledImagePrefetcher")));
		}
		
		prefetchers.put("01", 
			overlayClass != null
			? overlayClass
			: (overlayClass = PrefetcherFactory.loadClass("tv.video.prefetch.OverlayPrefetcher")));
		
		prefetchers.put("04",
			hiddenOverlayClass != null
			? hiddenOverlayClass
			: (hiddenOverlayClass = PrefetcherFactory.loadClass("tv.video.prefetch.HiddenOverlayPrefetcher")));

		// Codes "01" and "05" share OverlayPrefetcher; this entry reuses the Class cached by the
		// "01" entry.
		prefetchers.put("05",
			overlayClass != null
			? overlayClass
			: (overlayClass = PrefetcherFactory.loadClass("tv.video.prefetch.OverlayPrefetcher")));
	}
	
	/**
	 * The first call builds the table and reads the platform property once; later calls return the
	 * same instance.
	 */
	public static PrefetcherFactory getInstance() {
		if (instance == null) {
			instance = new PrefetcherFactory();
		}
		return instance;
	}
	
	/**
	 * Returns null for an unknown code, and also when instantiation fails, because that exception
	 * is swallowed. Each call yields a new, unstarted thread object.
	 */
	public final PlayerPrefetcher createPrefetcher(String bcode) {
		PlayerPrefetcher result = null;
		Object prefetcherClass = prefetchers.get(bcode);
		
		if (prefetcherClass != null) {
			try {
				result = (PlayerPrefetcher) ((Class) prefetcherClass).newInstance();
			} catch (Exception e) {
			}
		} else {
			return null;
		}
		
		return result;
	}

	/**
	 * Turns the checked ClassNotFoundException into an Error, so the constructor need not declare
	 * it.
	 */
	private static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
