/*
 * Stand-in for the DIF framework (host program, not available): creates a stage and fills its
 * annotated fields.
 */
package pt.bratevex.dif.controller.impl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.parameter.InjectParameterErrors;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.siges.ISIGESInstanceInitializer;
import pt.bratevex.dif.dem.annotations.siges.InjectAluno;
import pt.bratevex.dif.dem.annotations.siges.InjectCandidato;
import pt.bratevex.dif.dem.annotations.siges.InjectDocente;
import pt.bratevex.dif.dem.annotations.siges.InjectFuncionario;
import pt.bratevex.dif.dem.annotations.siges.InjectSIGES;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.managers.impl.Messages;
import pt.bratevex.dif.dem.objects.parameters.ParameterScope;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterError;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrorType;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrors;
import pt.bratevex.dif.dem.objects.parameters.types.StringArray;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.beans.BeanAttributes;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.siges.users.AlunoUser;
import pt.bratevex.siges.users.CandidatoUser;
import pt.bratevex.siges.users.DocenteUser;
import pt.bratevex.siges.users.FuncionarioUser;
import pt.bratevex.siges.users.preferences.NetpaPreferences;
import pt.bratevex.siges.users.preferences.NetpaUserPreferences;

/**
 * Fills a stage's @Context, @Parameter, @InjectParameterErrors, @InjectMessages, @InjectSIGES and
 * user fields, then its Guice @Inject fields. Parameter constraints are checked when the
 * parameter's form is the one submitted (or it is linked to no form).
 */
public final class StageInjector {

	private StageInjector() {
	}

	public static Object create(Class<?> stageClass, String stageId, IDIFContext context, String submittedForm) throws Exception {
		Object stage = stageClass.getDeclaredConstructor().newInstance();
		inject(stage, stageId, context, submittedForm);
		return stage;
	}

	public static void inject(Object stage, String stageId, IDIFContext context, String submittedForm) throws Exception {
		ParameterErrors errors = new ParameterErrors();
		NetpaPreferences preferences = context.getSession().getUser() == null ? null : NetpaUserPreferences.getUserPreferences(context);
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> type = stage.getClass(); type != null && type != Object.class; type = type.getSuperclass())
			for (Field field : type.getDeclaredFields())
				fields.add(field);
		for (Field field : fields) {
			field.setAccessible(true);
			if (field.isAnnotationPresent(Context.class))
				field.set(stage, context);
			else if (field.isAnnotationPresent(InjectParameterErrors.class))
				field.set(stage, errors);
			else if (field.isAnnotationPresent(InjectMessages.class))
				field.set(stage, Messages.of(stage.getClass()));
			else if (field.isAnnotationPresent(InjectSIGES.class))
				field.set(stage, DIFIoCRegistry.getRegistry().getImplementation(ISIGESInstanceInitializer.class).getSIGESInstance(context));
			else if (field.isAnnotationPresent(InjectAluno.class))
				field.set(stage, preferences != null && preferences.isAluno() ? new AlunoUser(context) : null);
			else if (field.isAnnotationPresent(InjectFuncionario.class))
				field.set(stage, preferences != null && preferences.isFuncionario() ? new FuncionarioUser(context) : null);
			else if (field.isAnnotationPresent(InjectDocente.class))
				field.set(stage, preferences != null && preferences.isDocente() ? new DocenteUser(context) : null);
			else if (field.isAnnotationPresent(InjectCandidato.class))
				field.set(stage, preferences != null && preferences.isCandidato() ? new CandidatoUser(context) : null);
			else if (field.isAnnotationPresent(Parameter.class))
				parameter(stage, stageId, field, context, submittedForm, errors);
		}
		DIFIoCRegistry.getRegistry().getInjector().injectMembers(stage);
	}

	private static void parameter(Object stage, String stageId, Field field, IDIFContext context, String submittedForm, ParameterErrors errors)
			throws Exception {
		Parameter parameter = field.getAnnotation(Parameter.class);
		String id = parameter.id().length() > 0 ? parameter.id() : field.getName();
		String sessionKey = "parameter:" + stageId + ":" + id.toLowerCase();
		Map<String, Object> request = context.getRequest().getParameters();
		boolean given = request.containsKey(id);
		// a form sends its empty fields too: an empty value is no value
		Object raw = "".equals(request.get(id)) ? null : request.get(id);
		if (parameter.scope() == ParameterScope.SESSION) {
			if (given)
				context.getSession().addAttribute(sessionKey, raw);
			else
				raw = context.getSession().getAttribute(sessionKey);
		}
		if (raw == null && parameter.defaultValue().length() > 0)
			raw = parameter.defaultValue();
		boolean checked = parameter.linkToForm().length() == 0 || parameter.linkToForm().equalsIgnoreCase(submittedForm);
		Object value;
		try {
			value = convert(raw, field.getType());
		} catch (RuntimeException e) {
			if (checked)
				errors.addParameterError(id, new ParameterError("Valor inválido: " + raw, ParameterErrorType.CONSTRAINT));
			return;
		}
		field.set(stage, value);
		if (checked)
			for (String constraint : parameter.constraints().split(","))
				check(id, constraint.trim(), raw, value, errors);
	}

	private static void check(String id, String constraint, Object raw, Object value, ParameterErrors errors) throws Exception {
		boolean blank = raw == null || raw.toString().trim().length() == 0;
		if ("required".equals(constraint) && (blank || value instanceof StringArray && ((StringArray) value).isEmpty()))
			errors.addParameterError(id, new ParameterError("Campo obrigatório", ParameterErrorType.MISSING));
		else if ("email".equals(constraint) && !blank && !raw.toString().trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
			errors.addParameterError(id, new ParameterError("E-mail inválido", ParameterErrorType.CONSTRAINT));
		else if ("date".equals(constraint) && !blank) {
			try {
				BeanAttributes.toDate(raw.toString().trim());
			} catch (IllegalArgumentException e) {
				errors.addParameterError(id, new ParameterError("Data inválida", ParameterErrorType.CONSTRAINT));
			}
		} else if (constraint.startsWith("max=") && !blank && value instanceof Number
				&& ((Number) value).doubleValue() > Double.parseDouble(constraint.substring(4)))
			errors.addParameterError(id, new ParameterError("Valor máximo: " + constraint.substring(4), ParameterErrorType.CONSTRAINT));
	}

	static Object convert(Object raw, Class<?> type) {
		if (raw == null || type.isInstance(raw) && !(raw instanceof String && type != String.class))
			return raw == null && type == StringArray.class ? new StringArray() : raw;
		if (type == DocumentRepositoryEntry.class)
			return raw instanceof UploadedFile ? ((UploadedFile) raw).toEntry() : null;
		String text = raw.toString();
		if (type == StringArray.class) {
			StringArray array = new StringArray();
			array.setFromCommaSeparatedString(text);
			return array;
		}
		if (type == Date.class)
			return text.trim().length() == 0 ? null : BeanAttributes.toDate(text.trim());
		if (type == Boolean.class || type == boolean.class)
			return text.trim().length() == 0 ? null : Boolean.valueOf("true".equalsIgnoreCase(text.trim()) || "on".equalsIgnoreCase(text.trim()));
		return BeanAttributes.convert(text, type);
	}
}
