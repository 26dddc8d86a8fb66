package org.galdara.cg.utils.zxing.executor;

/**
 * Holds the implementation of an interface T that suits this platform; here that is always the
 * default one.
 */
public abstract class PlatformSupportManager<T> {

	private final T implementation;

	protected PlatformSupportManager(Class<T> managedInterface, T defaultImplementation) {
		implementation = managedInterface.cast(defaultImplementation);
	}
}
