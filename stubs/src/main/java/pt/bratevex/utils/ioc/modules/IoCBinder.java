/*
 * Stand-in for outside code (pt.bratevex.utils, not available): collects a module's bindings; the
 * registry hands them on to Guice.
 */
package pt.bratevex.utils.ioc.modules;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects bindings: an interface, its implementation, an optional id and a scope.
 */
public class IoCBinder {

	private final List<Binding<?>> bindings = new ArrayList<Binding<?>>();

	public <T> Binding<T> bind(Class<T> type, Class<? extends T> implementation) {
		Binding<T> binding = new Binding<T>(type, implementation);
		bindings.add(binding);
		return binding;
	}

	public List<Binding<?>> getBindings() {
		return bindings;
	}

	/**
	 * One binding; the id and the scope may be given in either order.
	 */
	public static class Binding<T> {

		private final Class<T> type;

		private final Class<? extends T> implementation;

		private String id;

		private boolean singleton;

		Binding(Class<T> type, Class<? extends T> implementation) {
			this.type = type;
			this.implementation = implementation;
		}

		public Binding<T> asSingleton() {
			this.singleton = true;
			return this;
		}

		public String getId() {
			return id;
		}

		public Class<? extends T> getImplementation() {
			return implementation;
		}

		public Class<T> getType() {
			return type;
		}

		public boolean isSingleton() {
			return singleton;
		}

		public Binding<T> withId(String id) {
			this.id = id;
			return this;
		}
	}
}
