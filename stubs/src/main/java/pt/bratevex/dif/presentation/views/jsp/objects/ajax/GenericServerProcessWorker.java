/*
 * Stand-in for the DIF framework (host program, not available): a process run on the server
 * for a session, in the background.
 */
package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.model.hibernate.HibernateUtil;
import pt.bratevex.dif.startup.DIFGeneralConfigurationParameters;

/**
 * One worker per session and id: started once, asked for its progress until it ends. It runs in
 * its own thread with its own database session.
 */
public class GenericServerProcessWorker {

	private final ServerProcessResult result = new ServerProcessResult();

	private final IDIFSession session;

	private final String id;

	private GenericServerProcessWorker(IDIFSession session, String id) {
		this.session = session;
		this.id = id;
	}

	/** The session's worker of that id; a new one is kept in the session and started. */
	public static synchronized GenericServerProcessWorker getInstance(final IServerProcessExecutor executor, IDIFSession session, String id,
			final Map<String, Object> parameters, boolean background) {
		GenericServerProcessWorker existing = (GenericServerProcessWorker) session.getAttribute(id);
		if (existing != null)
			return existing;
		final GenericServerProcessWorker worker = new GenericServerProcessWorker(session, id);
		session.addAttribute(id, worker);
		Runnable run = new Runnable() {
			@Override
			public void run() {
				boolean done = false;
				try {
					executor.execute(worker, parameters, DIFGeneralConfigurationParameters.getInstance().getDefaultLanguage());
					done = true;
				} catch (RuntimeException e) {
					worker.setActionDescription(e.getMessage());
					worker.setProcessFailed();
				} finally {
					HibernateUtil.closeSession(done);
					if (!worker.result.isEnded())
						worker.setProcessEnded();
				}
			}
		};
		if (background)
			new Thread(run, "worker-" + id).start();
		else
			run.run();
		return worker;
	}

	public ServerProcessResult getResult() {
		return result;
	}

	/** The worker's state; once it ended, it leaves the session. */
	public ServerProcessResult getResultAndCleanupAfterFinish() {
		if (result.isEnded())
			session.addAttribute(id, null);
		return result;
	}

	public void notify(String message, int current, int total) {
		result.setActionDescription(message);
		result.setProgress(current, total);
	}

	public void setActionDescription(String description) {
		result.setActionDescription(description);
	}

	public void setProcessEnded() {
		result.setEnded(true);
	}

	public void setProcessFailed() {
		result.setFailed(true);
		result.setEnded(true);
	}
}
