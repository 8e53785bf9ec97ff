/*
 * Stand-in for the DIF framework (host program, not available): the registry of applications,
 * services and stages, found on the class path.
 */
package pt.bratevex.dif.dem.managers.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.dem.annotations.entities.ApplicationDefinition;
import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.security.AccessControl;
import pt.bratevex.dif.dem.interfaces.IApplication;
import pt.bratevex.dif.dem.interfaces.IStage;
import pt.bratevex.dif.dem.managers.IDEMManager;

/**
 * Applications (@ApplicationDefinition), services (@ServiceDefinition, named by their class's
 * simple name) and stages (@StageDefinition); a stage's id is its class's simple name in lower
 * case.
 */
public class DEMManagerImpl implements IDEMManager {

	private final Map<String, IApplication> applications = new HashMap<String, IApplication>();

	private final Map<String, IStage> stages = new HashMap<String, IStage>();

	public DEMManagerImpl(Collection<Class<?>> classes) {
		Map<String, Class<?>> services = new HashMap<String, Class<?>>();
		for (Class<?> type : classes) {
			if (type.isAnnotationPresent(ApplicationDefinition.class))
				register(type);
			if (type.isAnnotationPresent(ServiceDefinition.class))
				services.put(type.getSimpleName(), type);
		}
		for (Class<?> type : classes)
			if (type.isAnnotationPresent(StageDefinition.class)) {
				Stage stage = new Stage(type, services.get(type.getAnnotation(StageDefinition.class).service()));
				stages.put(stage.getID(), stage);
			}
	}

	@Override
	public IApplication getApplication(String applicationId) {
		return applications.get(applicationId);
	}

	public Collection<IApplication> getApplications() {
		return applications.values();
	}

	@Override
	public IStage getStage(String stageId) {
		if (stageId == null)
			return null;
		String id = stageId.substring(stageId.lastIndexOf('.') + 1).toLowerCase();
		IStage stage = stages.get(id);
		return stage == null || !stageId.contains(".") || stage.getStageClass().getName().equalsIgnoreCase(stageId) ? stage : null;
	}

	private void register(final Class<?> type) {
		final ApplicationDefinition definition = type.getAnnotation(ApplicationDefinition.class);
		applications.put(definition.id(), new IApplication() {
			@Override
			public Class<?> getApplicationClass() {
				return type;
			}

			@Override
			public String getID() {
				return definition.id();
			}

			@Override
			public String getName() {
				return definition.name();
			}
		});
	}

	/**
	 * A registered stage.
	 */
	static class Stage implements IStage {

		private final Class<?> type;

		private final Class<?> service;

		Stage(Class<?> type, Class<?> service) {
			this.type = type;
			this.service = service;
		}

		@Override
		public List<String> getAccessGroups() {
			List<String> groups = new ArrayList<String>();
			for (Class<?> holder : new Class<?>[] { type, service })
				if (holder != null && holder.isAnnotationPresent(AccessControl.class))
					for (String entry : holder.getAnnotation(AccessControl.class).groups())
						for (String group : entry.split(","))
							if (group.trim().length() > 0)
								groups.add(group.trim());
			return groups;
		}

		@Override
		public String getID() {
			return type.getSimpleName().toLowerCase();
		}

		@Override
		public String getName() {
			return type.getAnnotation(StageDefinition.class).name();
		}

		@Override
		public Class<?> getStageClass() {
			return type;
		}
	}
}
