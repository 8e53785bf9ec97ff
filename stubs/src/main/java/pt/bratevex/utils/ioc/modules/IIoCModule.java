/*
 * Stand-in for outside code (pt.bratevex.utils, not available).
 */
package pt.bratevex.utils.ioc.modules;

/**
 * A module that binds implementations in the IoC registry.
 */
public interface IIoCModule {

	void configure(IoCBinder binder);
}
