/*
 * Stand-in for the DIF framework (host program, not available): the IoC registry, handed on to
 * Guice.
 */
package pt.bratevex.dif.ioc;

import java.util.ArrayList;
import java.util.List;

import com.google.inject.AbstractModule;
import com.google.inject.Binding;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.Module;
import com.google.inject.Singleton;
import com.google.inject.binder.ScopedBindingBuilder;
import com.google.inject.name.Names;

import pt.bratevex.utils.ioc.modules.IIoCModule;
import pt.bratevex.utils.ioc.modules.IoCBinder;

/**
 * The registry of implementations: a Guice injector built from the host's modules and the
 * applications' IoC modules; an id is a named binding.
 */
public class DIFIoCRegistry {

	private static DIFIoCRegistry registry;

	private final Injector injector;

	private DIFIoCRegistry(Injector injector) {
		this.injector = injector;
	}

	/** Builds the registry from Guice modules and IoC modules. */
	public static synchronized DIFIoCRegistry initialize(List<Module> guiceModules, List<IIoCModule> modules) {
		List<Module> all = new ArrayList<Module>(guiceModules);
		for (final IIoCModule module : modules)
			all.add(toGuice(module));
		registry = new DIFIoCRegistry(Guice.createInjector(all));
		return registry;
	}

	public static DIFIoCRegistry getRegistry() {
		if (registry == null)
			throw new IllegalStateException("The IoC registry is not initialised");
		return registry;
	}

	private static Module toGuice(final IIoCModule module) {
		return new AbstractModule() {
			@Override
			@SuppressWarnings({ "unchecked", "rawtypes" })
			protected void configure() {
				IoCBinder binder = new IoCBinder();
				module.configure(binder);
				for (IoCBinder.Binding binding : binder.getBindings()) {
					ScopedBindingBuilder builder = binding.getId() == null ? bind(binding.getType()).to(binding.getImplementation())
							: bind(binding.getType()).annotatedWith(Names.named(binding.getId())).to(binding.getImplementation());
					if (binding.isSingleton())
						builder.in(Singleton.class);
				}
			}
		};
	}

	public <T> T getImplementation(Class<T> type) {
		return injector.getInstance(type);
	}

	public <T> T getImplementation(Class<T> type, String id) {
		return injector.getInstance(Key.get(type, Names.named(id)));
	}

	/** Every implementation bound to the type, with or without an id. */
	public <T> List<T> getImplementations(Class<T> type) {
		List<T> implementations = new ArrayList<T>();
		for (Binding<T> binding : injector.findBindingsByType(com.google.inject.TypeLiteral.get(type)))
			implementations.add(binding.getProvider().get());
		return implementations;
	}

	public Injector getInjector() {
		return injector;
	}
}
