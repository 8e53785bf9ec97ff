/*
 * Stand-in for the DIF/SIGES host's alert dispatch (host program, not available): "alerts" runs the
 * alert executors the IoC registry binds over the pending Sigesalerts rows.
 */
package pt.bratevex.dif.controller.impl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.google.inject.Binding;
import com.google.inject.TypeLiteral;
import com.google.inject.name.Named;

import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.dif.model.hibernate.HibernateUtil;
import pt.bratevex.siges.alertas.INetpaAlertaExecutor;
import pt.bratevex.siges.model.SIGESInstanceImpl;
import pt.bratevex.siges.model.data.siges.Sigesalerts;

/**
 * Each pending alert row is handed, with the student-records directory, to every executor bound
 * by id, then removed; the answer lists each alert and the executors it was handed to.
 */
public class AlertsServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		List<Object> dispatched = new ArrayList<Object>();
		boolean done = false;
		try {
			List<String> ids = new ArrayList<String>();
			for (Binding<INetpaAlertaExecutor> binding : DIFIoCRegistry.getRegistry().getInjector()
					.findBindingsByType(TypeLiteral.get(INetpaAlertaExecutor.class)))
				if (binding.getKey().getAnnotation() instanceof Named)
					ids.add(((Named) binding.getKey().getAnnotation()).value());
			HibernateDataSet<Sigesalerts> alerts = new HibernateDataSet<Sigesalerts>(Sigesalerts.class);
			for (Sigesalerts alert : alerts.query().sortBy("id").asList()) {
				Map<String, Object> entry = new LinkedHashMap<String, Object>();
				entry.put("alert", alert.getId());
				entry.put("table", alert.getTablename());
				entry.put("row", alert.getTablerowid());
				for (String id : ids) {
					DIFIoCRegistry.getRegistry().getImplementation(INetpaAlertaExecutor.class, id).execute(new SIGESInstanceImpl(null), alert);
					entry.put(id, "dispatched");
				}
				alerts.delete(alert.getId().toString());
				dispatched.add(entry);
			}
			done = true;
		} catch (Exception e) {
			throw new IOException(e);
		} finally {
			HibernateUtil.closeSession(done);
		}
		response.setContentType("application/json;charset=UTF-8");
		response.getOutputStream().write(JSONWriter.write(dispatched).getBytes("UTF-8"));
	}
}
