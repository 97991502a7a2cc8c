package scanserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.spi.IIORegistry;
import javax.imageio.spi.ServiceRegistry;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Scans for ImageIO plugins at startup and, at shutdown, deregisters from the
 * shared {@link javax.imageio.spi.IIORegistry IIORegistry} all service
 * providers loaded by the web application's context classloader.
 */
public final class IIOProviderContextListener implements ServletContextListener {

	/**
	 * Triggers the scanning for plugins.
	 */
	@Override
	public void contextInitialized(final ServletContextEvent event) {
		ImageIO.scanForPlugins();
	}
	
	/**
	 * Deregisters from the default {@link javax.imageio.spi.IIORegistry IIORegistry}
	 * every service provider whose class was loaded by the current thread's
	 * context classloader.
	 * 
	 * @param event the servlet context event (ignored).
	 */
	@Override
	public void contextDestroyed(final ServletContextEvent event) {
		final IIORegistry registry = IIORegistry.getDefaultInstance();
		final ClassLoader cl = Thread.currentThread().getContextClassLoader();
		final LocalFilter filter = new LocalFilter(cl);
		for (final Iterator<Class<?>> cat = registry.getCategories(); cat
				.hasNext();) {
			final Iterator<?> registered = registry.getServiceProviders(cat
					.next(), filter, false);
			final List<Object> providers = new ArrayList<Object>();
			while (registered.hasNext()) {
				providers.add(registered.next());
			}
			for (Object provider : providers) {
				registry.deregisterServiceProvider(provider);
			}
		}
	}

	/**
	 * Accepts only objects whose class was loaded by the given classloader.
	 */
	static class LocalFilter implements ServiceRegistry.Filter {

		/** The classloader whose providers are accepted. */
		private final ClassLoader loader;

		/**
		 * Constructor, applied to the local classloader.
		 * 
		 * @param loader the local classloader.
		 */
		public LocalFilter(final ClassLoader loader) {
			super();
			this.loader = loader;
		}

		@Override
		public boolean filter(final Object object) {
			return object.getClass().getClassLoader() == this.loader;
		}

	}

}
