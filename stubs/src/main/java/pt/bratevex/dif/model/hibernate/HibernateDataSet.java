/*
 * Stand-in for the DIF framework (host program, not available): a data set over an entity,
 * queried with Hibernate Criteria.
 */
package pt.bratevex.dif.model.hibernate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.criterion.CriteriaSpecification;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Junction;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.type.CollectionType;
import org.hibernate.type.EntityType;
import org.hibernate.type.Type;

import pt.bratevex.dif.model.beans.AbstractBeanAttributes;
import pt.bratevex.dif.model.beans.BeanAttributes;
import pt.bratevex.dif.model.dataset.ConditionOperator;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterSet;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.dataset.InMemoryQuery;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.sql.OracleJoins;

/**
 * The records of one entity in the thread's session. Paths through relations are joined (left
 * outer unless the query asks otherwise); the root table is "this_" in SQL filters.
 */
public class HibernateDataSet<T> implements IDataSet<T>, Serializable {

	private static final long serialVersionUID = 1L;

	private final Class<T> entityClass;

	public HibernateDataSet(Class<T> entityClass) {
		this.entityClass = entityClass;
	}

	@Override
	public void delete(String id) throws DataSetException {
		try {
			T record = get(id);
			if (record != null) {
				getSession().delete(record);
				getSession().flush();
			}
		} catch (HibernateException e) {
			throw new DataSetException(e.getMessage(), e);
		}
	}

	@Override
	public List<T> execute(Query<T> query) throws DataSetException {
		try {
			CriteriaBuilder builder = new CriteriaBuilder(query);
			builder.criteria.setResultTransformer(CriteriaSpecification.DISTINCT_ROOT_ENTITY);
			List<Sort> memorySorts = new ArrayList<Sort>();
			for (Sort sort : query.getSorts()) {
				String property = builder.propertyOrNull(sort.getAttribute());
				if (property == null || !memorySorts.isEmpty())
					memorySorts.add(sort);
				else
					builder.criteria.addOrder(sort.getMode() == pt.bratevex.dif.model.dataset.SortMode.DESCENDING ? Order.desc(property) : Order.asc(property));
			}
			@SuppressWarnings("unchecked")
			List<T> records = new ArrayList<T>(builder.criteria.list());
			if (!query.getSQLFields().isEmpty() && !records.isEmpty())
				addSQLFields(query, records);
			if (!memorySorts.isEmpty())
				InMemoryQuery.sort(records, query.getSorts());
			return records;
		} catch (HibernateException e) {
			throw new DataSetException(e.getMessage(), e);
		} catch (IllegalArgumentException e) {
			throw new DataSetException(e.getMessage(), e);
		}
	}

	/** Computes the query's SQL expression fields for the records and keeps them on each. */
	private void addSQLFields(Query<T> query, List<T> records) {
		CriteriaBuilder builder = new CriteriaBuilder(query);
		ProjectionList projections = Projections.projectionList().add(Projections.id());
		int i = 0;
		for (Map.Entry<String, String> field : query.getSQLFields().entrySet()) {
			String alias = "sqlf" + (i++) + "_";
			projections.add(Projections.sqlProjection(OracleJoins.toAnsi(field.getValue()) + " as " + alias, new String[] { alias },
					new Type[] { query.getSQLFieldTypes().get(field.getKey()) }));
		}
		builder.criteria.setProjection(Projections.distinct(projections));
		Map<Object, Object[]> values = new HashMap<Object, Object[]>();
		for (Object row : builder.criteria.list())
			values.put(((Object[]) row)[0], (Object[]) row);
		for (T record : records) {
			// the session's identifier: a record may be a lazy proxy, whose own fields are empty
			Object[] row = values.get(getSession().getIdentifier(record));
			int column = 1;
			for (String name : query.getSQLFields().keySet())
				((AbstractBeanAttributes) record).setExtraAttribute(name, row == null ? null : row[column++]);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public T get(Object id) throws DataSetException {
		if (id == null)
			return null;
		try {
			Type idType = getSession().getSessionFactory().getClassMetadata(entityClass).getIdentifierType();
			Object key = id instanceof String ? BeanAttributes.convert((String) id, idType.getReturnedClass()) : id;
			if (key instanceof Number && !idType.getReturnedClass().isInstance(key))
				key = BeanAttributes.convert(key.toString(), idType.getReturnedClass());
			return key == null ? null : (T) getSession().get(entityClass, (Serializable) key);
		} catch (HibernateException e) {
			throw new DataSetException(e.getMessage(), e);
		}
	}

	public Class<T> getEntityClass() {
		return entityClass;
	}

	@Override
	public String getIDFieldName() {
		return getSession().getSessionFactory().getClassMetadata(entityClass).getIdentifierPropertyName();
	}

	@Override
	public Session getSession() {
		return HibernateUtil.getSession();
	}

	@Override
	public T insert(T record) throws DataSetException {
		try {
			getSession().save(record);
			getSession().flush();
			return record;
		} catch (HibernateException e) {
			throw new DataSetException(e.getMessage(), e);
		}
	}

	@Override
	public Query<T> query() {
		return new Query<T>(this);
	}

	@Override
	public T refresh(T record) throws DataSetException {
		try {
			getSession().flush();
			getSession().refresh(record);
			return record;
		} catch (HibernateException e) {
			throw new DataSetException(e.getMessage(), e);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public T update(T record) throws DataSetException {
		try {
			T attached = getSession().contains(record) ? record : (T) getSession().merge(record);
			getSession().flush();
			return attached;
		} catch (HibernateException e) {
			throw new DataSetException(e.getMessage(), e);
		}
	}

	/**
	 * Builds the Criteria of a query: joins, and property names through the join aliases.
	 */
	private class CriteriaBuilder {

		private final Criteria criteria;

		private final Map<String, Criteria> joined = new LinkedHashMap<String, Criteria>();

		private final Map<String, JoinType> joinTypes;

		CriteriaBuilder(Query<T> query) {
			this.criteria = getSession().createCriteria(entityClass);
			this.joinTypes = query.getJoins();
			for (String path : query.getJoins().keySet())
				property(path + ".");
			Junction where = Restrictions.conjunction();
			for (Object condition : query.getFilters().getConditions())
				if (condition instanceof Filter && ((Filter) condition).getRelation() != null)
					join(((Filter) condition).getRelation().path()).add(Restrictions.sqlRestriction(OracleJoins.toAnsi(((Filter) condition).getValue())));
				else
					where.add(criterion(condition));
			criteria.add(where);
		}

		private Criterion criterion(Object condition) {
			if (condition instanceof FilterSet) {
				FilterSet<?> set = (FilterSet<?>) condition;
				Junction junction = set.getOperator() == ConditionOperator.OR ? Restrictions.disjunction() : Restrictions.conjunction();
				if (set.getConditions().isEmpty() && set.getOperator() == ConditionOperator.OR)
					return Restrictions.sqlRestriction("1=1");
				for (Object nested : set.getConditions())
					junction.add(criterion(nested));
				return junction;
			}
			Filter filter = (Filter) condition;
			if (filter.getType() == FilterType.SQL)
				return Restrictions.sqlRestriction(OracleJoins.toAnsi(filter.getValue()));
			String property = property(filter.getAttribute());
			Class<?> type = type(filter.getAttribute());
			switch (filter.getType()) {
			case IS_NULL:
				return Restrictions.isNull(property);
			case IS_NOT_NULL:
				return Restrictions.isNotNull(property);
			case LIKE:
				if (Number.class.isAssignableFrom(type))
					return Restrictions.eq(property, BeanAttributes.convert(filter.getValue(), type));
				return Restrictions.ilike(property, "%" + filter.getValue() + "%");
			case IN:
				List<Object> values = new ArrayList<Object>();
				for (String item : filter.getValue().split(","))
					if (item.trim().length() > 0)
						values.add(BeanAttributes.convert(item.trim(), type));
				return values.isEmpty() ? Restrictions.sqlRestriction("1=0") : Restrictions.in(property, values);
			case BETWEEN:
				if (Date.class.isAssignableFrom(type))
					return Restrictions.and(Restrictions.ge(property, BeanAttributes.toDate(filter.getValue())),
							Restrictions.lt(property, nextDay(BeanAttributes.toDate(filter.getSecondValue()))));
				return Restrictions.between(property, BeanAttributes.convert(filter.getValue(), type), BeanAttributes.convert(filter.getSecondValue(), type));
			case NOT_EQUALS:
				return Restrictions.ne(property, BeanAttributes.convert(filter.getValue(), type));
			default:
				Object value = BeanAttributes.convert(filter.getValue(), type);
				if (value == null)
					return Restrictions.isNull(property);
				if (value instanceof Date && filter.getValue().trim().length() <= 10)
					return Restrictions.and(Restrictions.ge(property, value), Restrictions.lt(property, nextDay((Date) value)));
				return Restrictions.eq(property, value);
			}
		}

		/** The criteria of a relation path, joined on first use. */
		private Criteria join(String path) {
			property(path + ".");
			return joined.get(path);
		}

		private Date nextDay(Date day) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(day);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			calendar.add(Calendar.DATE, 1);
			return calendar.getTime();
		}

		/**
		 * The Criteria property for a path, joining its relations; a path ending in a relation
		 * names the related entity's id; a trailing "." only joins.
		 */
		String property(String path) {
			ClassMetadata metadata = getSession().getSessionFactory().getClassMetadata(entityClass);
			String[] segments = path.split("\\.");
			String alias = null;
			String relationPath = null;
			for (int i = 0; i < segments.length; i++) {
				String segment = segments[i];
				Type type = propertyType(metadata, segment);
				if (type == null)
					throw new IllegalArgumentException("Unknown attribute " + path + " of " + entityClass.getSimpleName());
				boolean last = i == segments.length - 1;
				if (type.isComponentType() && !type.isAssociationType()) {
					StringBuilder rest = new StringBuilder();
					for (int j = i; j < segments.length; j++)
						rest.append(j > i ? "." : "").append(segments[j]);
					return (alias == null ? "" : alias + ".") + rest;
				}
				if (!type.isAssociationType())
					return (alias == null ? "" : alias + ".") + segment;
				relationPath = relationPath == null ? segment : relationPath + "." + segment;
				if (last && !path.endsWith(".")) {
					String idName = getSession().getSessionFactory().getClassMetadata(associatedEntity(type)).getIdentifierPropertyName();
					alias = alias(relationPath, alias, segment);
					return alias + "." + idName;
				}
				alias = alias(relationPath, alias, segment);
				metadata = getSession().getSessionFactory().getClassMetadata(associatedEntity(type));
			}
			return alias;
		}

		/** The property for a path, or null when the path is no attribute of the entity. */
		String propertyOrNull(String path) {
			try {
				return property(path);
			} catch (RuntimeException e) {
				return null;
			}
		}

		private String alias(String relationPath, String parentAlias, String segment) {
			String alias = relationPath.replace('.', '_');
			if (!joined.containsKey(relationPath)) {
				Criteria parent = parentAlias == null ? criteria : joined.get(relationPath.substring(0, relationPath.lastIndexOf('.')));
				int joinType = joinTypes.get(relationPath) == JoinType.NORMAL ? CriteriaSpecification.INNER_JOIN : CriteriaSpecification.LEFT_JOIN;
				joined.put(relationPath, parent.createCriteria(segment, alias, joinType));
			}
			return alias;
		}

		private String associatedEntity(Type type) {
			if (type.isCollectionType())
				return ((EntityType) ((CollectionType) type).getElementType((org.hibernate.engine.SessionFactoryImplementor) getSession().getSessionFactory()))
						.getAssociatedEntityName();
			return ((EntityType) type).getAssociatedEntityName();
		}

		private Type propertyType(ClassMetadata metadata, String property) {
			if (property.equals(metadata.getIdentifierPropertyName()))
				return metadata.getIdentifierType();
			for (String name : metadata.getPropertyNames())
				if (name.equals(property))
					return metadata.getPropertyType(name);
			return null;
		}

		/** The Java type of the attribute a path ends in (the id's type for a relation). */
		Class<?> type(String path) {
			ClassMetadata metadata = getSession().getSessionFactory().getClassMetadata(entityClass);
			String[] segments = path.split("\\.");
			Type type = null;
			for (int i = 0; i < segments.length; i++) {
				type = propertyType(metadata, segments[i]);
				if (type == null)
					throw new IllegalArgumentException("Unknown attribute " + path + " of " + entityClass.getSimpleName());
				if (type.isComponentType() && !type.isAssociationType()) {
					org.hibernate.type.ComponentType component = (org.hibernate.type.ComponentType) type;
					for (int j = i + 1; j < segments.length; j++) {
						int index = component.getPropertyIndex(segments[j]);
						type = component.getSubtypes()[index];
						if (type instanceof org.hibernate.type.ComponentType)
							component = (org.hibernate.type.ComponentType) type;
					}
					return type.getReturnedClass();
				}
				if (type.isAssociationType()) {
					metadata = getSession().getSessionFactory().getClassMetadata(associatedEntity(type));
					if (i == segments.length - 1)
						return metadata.getIdentifierType().getReturnedClass();
				}
			}
			return type.getReturnedClass();
		}
	}
}
