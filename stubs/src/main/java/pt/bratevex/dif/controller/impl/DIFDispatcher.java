/*
 * Stand-in for the DIF framework (host program, not available): runs a request against a stage.
 */
package pt.bratevex.dif.controller.impl;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.controller.security.objects.IDIFUser;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAXSubmit;
import pt.bratevex.dif.dem.annotations.presentation.OnDocument;
import pt.bratevex.dif.dem.annotations.presentation.OnSubmit;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.Init;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.interfaces.IStage;
import pt.bratevex.dif.dem.managers.IDEMManager;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterError;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrorList;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrors;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.hibernate.HibernateUtil;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.documents.IDocumentResponse;
import pt.bratevex.dif.presentation.views.jsp.entities.wizard.AbstractWizardStage;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;
import pt.bratevex.dif.utils.extensions.document.UnauthorizedDocumentAccess;

/**
 * Runs "page" (form submit, @Execute or the wizard, then the view's data), "ajax" (@OnAJAX,
 * @OnAJAXSubmit) and "doc" (@OnDocument, or a repository document by docID) requests. Each
 * request has its own database session, committed at the end (rolled back on failure). Redirects
 * are followed.
 */
public class DIFDispatcher {

	/** The request parameter that names the submitted form. */
	public static final String FORM_PARAMETER = "_formsubmitted";

	private static final int MAX_REDIRECTS = 5;

	/**
	 * What a request answers.
	 */
	public static class Answer {

		public int status = 200;

		public String contentType = "application/json;charset=UTF-8";

		public String fileName;

		public byte[] body;

		static Answer json(int status, Object value) {
			Answer answer = new Answer();
			answer.status = status;
			answer.body = JSONWriter.write(value).getBytes(StandardCharsets.UTF_8);
			return answer;
		}
	}

	private final IDEMManager dem;

	public DIFDispatcher(IDEMManager dem) {
		this.dem = dem;
	}

	public Answer dispatch(String kind, IDIFSession session, Map<String, Object> parameters, RESTAction action, String body,
			Object originalRequest) {
		try {
			if ("doc".equals(kind) && parameters.get("stage") == null && parameters.containsKey("docID"))
				return repositoryDocument(session, parameters.get("docID").toString());
			String stageName = parameters.get("stage") == null ? null : parameters.get("stage").toString();
			// the result messages a stage added before it redirected are shown by the stage it redirects to
			List<Map<String, Object>> carried = new ArrayList<Map<String, Object>>();
			for (int redirects = 0;; redirects++) {
				IStage stage = dem.getStage(stageName);
				if (stage == null)
					return error(404, "No stage " + stageName);
				if (!allowed(stage, session.getUser()))
					return error(403, "Access denied to " + stage.getID());
				DIFRequestImpl request = new DIFRequestImpl(parameters, action, body);
				request.setAttribute("originalRequest", originalRequest);
				DIFContextImpl context = new DIFContextImpl(session, request, stage.getID());
				context.getResultMessages().addAll(carried);
				Answer answer;
				try {
					answer = run(kind, stage, context);
					HibernateUtil.closeSession(true);
				} finally {
					HibernateUtil.closeSession(false);
				}
				if (context.getRedirectStage() == null || !"page".equals(kind) && answer != null)
					return answer;
				if (redirects == MAX_REDIRECTS)
					return error(500, "Too many redirects from " + stage.getID());
				stageName = context.getRedirectStage();
				carried = context.getResultMessages();
				parameters = new LinkedHashMap<String, Object>();
				for (Map.Entry<String, Object> entry : context.getRedirectParameters().entrySet())
					parameters.put(entry.getKey(), entry.getValue() == null ? null : entry.getValue().toString());
				parameters.put("_redirectedFrom", stage.getID());
				kind = "page";
				action = RESTAction.GET;
				body = null;
			}
		} catch (Throwable e) {
			Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
			cause.printStackTrace();
			return error(cause instanceof UnauthorizedDocumentAccess ? 403 : 500, cause.getClass().getSimpleName() + ": " + cause.getMessage());
		}
	}

	private static boolean allowed(IStage stage, IDIFUser user) throws Exception {
		List<String> groups = stage.getAccessGroups();
		if (groups.isEmpty())
			return true;
		if (user == null)
			return false;
		for (String group : user.getGroupIDs())
			if (groups.contains(group))
				return true;
		return false;
	}

	private Answer run(String kind, IStage stage, DIFContextImpl context) throws Throwable {
		Map<String, Object> parameters = context.getRequest().getParameters();
		String event = parameters.get("_event") == null ? null : parameters.get("_event").toString();
		String form = parameters.get(FORM_PARAMETER) == null ? null : parameters.get(FORM_PARAMETER).toString();
		Method method = null;
		if ("ajax".equals(kind) || "doc".equals(kind)) {
			method = eventMethod(stage.getStageClass(), kind, event);
			if (method == null)
				return error(404, "No " + kind + " event " + event + " in " + stage.getID());
			if (method.isAnnotationPresent(OnAJAXSubmit.class))
				form = event;
		}
		Object instance = StageInjector.create(stage.getStageClass(), stage.getID(), context, form);
		context.setStageInstance(stage.getID(), instance);
		invokeAll(instance, Init.class, context);
		if ("ajax".equals(kind)) {
			if (context.getRequest().getBody() != null && context.getRequest().getBody().trim().matches("(?s)[\\[{].*"))
				// a REST record (a JSON body) is read into the request's parameters (once the stage was injected)
				JSONResponseDataSetGrid.getJSONRequestBody(context);
			Object result = invoke(instance, method, context);
			if (context.getRedirectStage() != null)
				return null;
			if (result instanceof IJSONResponse)
				return Answer.json(200, ((IJSONResponse) result).getResponse(context));
			Map<String, Object> answer = new LinkedHashMap<String, Object>();
			answer.put("success", !errors(instance).hasErrors());
			answer.put("result", result);
			addOutcome(answer, context, instance);
			return Answer.json(200, answer);
		}
		if ("doc".equals(kind)) {
			IDocumentResponse document = (IDocumentResponse) invoke(instance, method, context);
			if (document == null)
				return error(404, "No document");
			return document(document);
		}
		// A form's @OnSubmit runs first, on wizard steps too (a step's own forms, like an upload)
		if (form != null)
			for (Method submit : methods(instance.getClass()))
				if (submit.isAnnotationPresent(OnSubmit.class) && submit.getAnnotation(OnSubmit.class).value().equalsIgnoreCase(form))
					invoke(instance, submit, context);
		if (instance instanceof AbstractWizardStage)
			((AbstractWizardStage) instance).runWizard(context, form);
		else
			invokeAll(instance, Execute.class, context);
		if (context.getRedirectStage() != null)
			return null;
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("stage", stage.getID());
		answer.put("name", stage.getStageClass().getAnnotation(StageDefinition.class).name());
		View view = stage.getStageClass().getAnnotation(View.class);
		answer.put("view", view == null ? null : view.target());
		if (parameters.get("_redirectedFrom") != null)
			answer.put("redirectedFrom", parameters.get("_redirectedFrom"));
		addOutcome(answer, context, instance);
		answer.put("values", getterValues(instance));
		answer.put("parameters", parameterValues(instance));
		return Answer.json(200, answer);
	}

	/** The values of the stage's parameters, as its view's forms show them (by parameter id). */
	private static Map<String, Object> parameterValues(Object instance) throws IllegalAccessException {
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		for (Class<?> type = instance.getClass(); type != null && type != Object.class; type = type.getSuperclass())
			for (java.lang.reflect.Field field : type.getDeclaredFields())
				if (field.isAnnotationPresent(Parameter.class)) {
					field.setAccessible(true);
					String id = field.getAnnotation(Parameter.class).id();
					values.putIfAbsent(id.length() > 0 ? id : field.getName(), field.get(instance));
				}
		return values;
	}

	private static void addOutcome(Map<String, Object> answer, DIFContextImpl context, Object instance) {
		answer.put("results", context.getStageResults());
		answer.put("messages", context.getResultMessages());
		Map<String, List<String>> errors = new LinkedHashMap<String, List<String>>();
		for (Map.Entry<String, ParameterErrorList> entry : errors(instance).getAllParameterErrors().entrySet()) {
			List<String> messages = new ArrayList<String>();
			for (ParameterError error : entry.getValue().getErrorList())
				messages.add(error.getMessage());
			if (!messages.isEmpty())
				errors.put(entry.getKey(), messages);
		}
		answer.put("errors", errors);
	}

	private Answer document(IDocumentResponse document) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		document.writeData(out);
		Answer answer = new Answer();
		answer.body = out.toByteArray();
		answer.contentType = document.getMimeType();
		answer.fileName = document.getFileName();
		return answer;
	}

	private static Answer error(int status, String message) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("success", false);
		answer.put("error", message);
		return Answer.json(status, answer);
	}

	/** The errors injected into the stage (an empty set when it takes none). */
	private static ParameterErrors errors(Object instance) {
		for (Class<?> type = instance.getClass(); type != null; type = type.getSuperclass())
			for (java.lang.reflect.Field field : type.getDeclaredFields())
				if (field.getType() == ParameterErrors.class)
					try {
						field.setAccessible(true);
						if (field.get(instance) != null)
							return (ParameterErrors) field.get(instance);
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
		return new ParameterErrors();
	}

	private static Method eventMethod(Class<?> type, String kind, String event) {
		for (Method method : methods(type)) {
			String value = null;
			if ("ajax".equals(kind) && method.isAnnotationPresent(OnAJAX.class))
				value = method.getAnnotation(OnAJAX.class).value();
			else if ("ajax".equals(kind) && method.isAnnotationPresent(OnAJAXSubmit.class))
				value = method.getAnnotation(OnAJAXSubmit.class).value();
			else if ("doc".equals(kind) && method.isAnnotationPresent(OnDocument.class))
				value = method.getAnnotation(OnDocument.class).value();
			if (value != null && value.equalsIgnoreCase(event))
				return method;
		}
		return null;
	}

	/** The public getters' values (failures give the error text); events and grids are left out. */
	private static Map<String, Object> getterValues(Object instance) {
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		for (Method method : instance.getClass().getMethods()) {
			String name = method.getName();
			if (method.getParameterTypes().length > 0 || Modifier.isStatic(method.getModifiers()) || method.getDeclaringClass() == Object.class
					|| !method.getDeclaringClass().getName().startsWith("pt.bratevex.siges.entities") && !name.equals("getWizard")
					|| !(name.startsWith("get") && name.length() > 3 || name.startsWith("is") && name.length() > 2)
					|| method.isAnnotationPresent(OnAJAX.class) || method.isAnnotationPresent(OnDocument.class)
					|| IJSONResponse.class.isAssignableFrom(method.getReturnType()))
				continue;
			String property = name.startsWith("is") ? name.substring(2) : name.substring(3);
			property = Character.toLowerCase(property.charAt(0)) + property.substring(1);
			try {
				values.put(property, method.invoke(instance));
			} catch (Exception e) {
				Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
				values.put(property, "(error: " + cause + ")");
			}
		}
		return values;
	}

	static Object invoke(Object instance, Method method, DIFContextImpl context) throws Throwable {
		method.setAccessible(true);
		try {
			return method.getParameterTypes().length == 1 ? method.invoke(instance, context) : method.invoke(instance);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	private static void invokeAll(Object instance, Class<? extends java.lang.annotation.Annotation> annotation, DIFContextImpl context)
			throws Throwable {
		for (Method method : methods(instance.getClass()))
			if (method.isAnnotationPresent(annotation))
				invoke(instance, method, context);
	}

	/** The methods of a class and its superclasses, the most specific first, overrides once. */
	static List<Method> methods(Class<?> type) {
		List<Method> methods = new ArrayList<Method>();
		List<String> signatures = new ArrayList<String>();
		for (Class<?> current = type; current != null && current != Object.class; current = current.getSuperclass())
			for (Method method : current.getDeclaredMethods()) {
				String signature = method.getName() + java.util.Arrays.toString(method.getParameterTypes());
				if (!method.isBridge() && !signatures.contains(signature)) {
					signatures.add(signature);
					methods.add(method);
				}
			}
		return methods;
	}

	private Answer repositoryDocument(IDIFSession session, String id) throws Exception {
		IDocumentRepositoryManager repository = DIFIoCRegistry.getRegistry().getImplementation(IDocumentRepositoryManager.class);
		Long documentId = Long.valueOf(id);
		if (!repository.isDocumentAuthorizedForSession(session, documentId))
			return error(403, "Document " + id + " is not authorised for this session");
		DocumentRepositoryEntry entry = repository.getDocument(documentId);
		if (entry == null)
			return error(404, "No document " + id);
		Answer answer = new Answer();
		answer.body = entry.getBytes();
		answer.contentType = "application/octet-stream";
		answer.fileName = entry.getFileName();
		return answer;
	}
}
