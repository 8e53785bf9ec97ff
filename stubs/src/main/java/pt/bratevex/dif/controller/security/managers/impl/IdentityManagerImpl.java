/*
 * Stand-in for the DIF framework's sign-in services (not available): users and groups from a plain
 * file; no passwords.
 */
package pt.bratevex.dif.controller.security.managers.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import pt.bratevex.dif.controller.security.managers.IIdentityManager;
import pt.bratevex.dif.controller.security.objects.IDIFGroup;
import pt.bratevex.dif.controller.security.objects.IDIFUser;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.startup.Settings;

/**
 * Reads the users file (a properties file): "user.&lt;id&gt;.name", "user.&lt;id&gt;.groups" (comma
 * separated) and any other "user.&lt;id&gt;.&lt;attribute&gt;" (cd_aluno, cd_curso, cd_funcionario,
 * ...); "group.&lt;id&gt;.name" and "group.&lt;id&gt;.parent" declare groups.
 */
public class IdentityManagerImpl implements IIdentityManager {

	private final Map<String, Group> groups = new HashMap<String, Group>();

	private final Map<String, User> users = new HashMap<String, User>();

	public IdentityManagerImpl() {
		File file = Settings.usersFile();
		if (!file.exists())
			return;
		Properties properties = new Properties();
		try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			properties.load(reader);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read the users file " + file, e);
		}
		for (String key : properties.stringPropertyNames()) {
			String[] parts = key.split("\\.", 3);
			if (parts.length < 3)
				continue;
			String value = properties.getProperty(key).trim();
			if ("user".equals(parts[0])) {
				User user = users.computeIfAbsent(parts[1], User::new);
				if ("name".equals(parts[2]))
					user.name = value;
				else if ("groups".equals(parts[2])) {
					for (String group : value.split(","))
						if (group.trim().length() > 0)
							user.groups.add(group.trim());
				} else
					user.attributes.put(parts[2], value);
			} else if ("group".equals(parts[0])) {
				Group group = groups.computeIfAbsent(parts[1], id -> new Group(id, id, null));
				if ("name".equals(parts[2]))
					group.name = value;
				else if ("parent".equals(parts[2]))
					group.parent = value;
			}
		}
	}

	@Override
	public synchronized void addGroup(IDIFGroup group) {
		groups.put(group.getID(), new Group(group.getID(), group.getName(), group.getParentGroupID()));
	}

	@Override
	public synchronized IDIFGroup getGroup(String groupId) {
		Group group = groups.get(groupId);
		return group == null ? null : new Group(group.id, group.name, group.parent);
	}

	@Override
	public IDIFUser getUser(String userId) {
		return users.get(userId);
	}

	@Override
	public synchronized void updateGroup(IDIFGroup group) throws IdentityManagerException {
		if (!groups.containsKey(group.getID()))
			throw new IdentityManagerException("No group " + group.getID());
		addGroup(group);
	}

	/**
	 * A group.
	 */
	public static class Group implements IDIFGroup, Serializable {

		private static final long serialVersionUID = 1L;

		private final String id;

		private String name;

		private String parent;

		public Group(String id, String name, String parent) {
			this.id = id;
			this.name = name;
			this.parent = parent;
		}

		@Override
		public String getID() {
			return id;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public String getParentGroupID() {
			return parent;
		}

		@Override
		public void setParentGroupID(String parentGroupId) {
			this.parent = parentGroupId;
		}
	}

	/**
	 * A user of the file.
	 */
	static class User implements IDIFUser, Serializable {

		private static final long serialVersionUID = 1L;

		private final String id;

		private String name;

		private final List<String> groups = new ArrayList<String>();

		private final Map<String, Object> attributes = new HashMap<String, Object>();

		User(String id) {
			this.id = id;
			this.name = id;
		}

		@Override
		public Object getAttribute(String attribute) {
			return attributes.get(attribute);
		}

		@Override
		public Collection<String> getGroupIDs() {
			return groups;
		}

		@Override
		public String getID() {
			return id;
		}

		@Override
		public String getName() {
			return name;
		}
	}
}
