/*
 * Stand-in for outside code (the SIGES student-records business rules, not available): a working
 * replacement with only the members the module calls, reading the database.
 */
package pt.bratevex.siges.model.rules;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.objects.rules.RuleResult;
import pt.bratevex.siges.model.ISIGESInstance;
import pt.bratevex.siges.model.data.cse.TableGrausCurso;
import pt.bratevex.siges.model.data.cse.TableLectivo;

/**
 * The rules of the students' records (CSE): the current school year and the course degrees.
 */
public class CSERules {

	private final ISIGESInstance siges;

	/** The rule group over a student-records instance. */
	public CSERules(ISIGESInstance siges) {
		this.siges = siges;
	}

	/** The rule group over a student-records instance. */
	public static CSERules getInstance(ISIGESInstance siges) throws MissingContextException {
		if (siges == null)
			throw new MissingContextException("CSERules needs a student-records instance");
		return new CSERules(siges);
	}

	/**
	 * The current school year: the one whose dates contain today, else the latest (highest code);
	 * success with null when there is no school year. Fails when the years cannot be read.
	 */
	public RuleResult<TableLectivo> getAnoLectivoActual() {
		try {
			List<TableLectivo> anos = siges.getCSE().getTableLectivoDataSet().query().sortBy("codeLectivo", SortMode.DESCENDING).asList();

			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			Date hoje = calendar.getTime();

			for (TableLectivo ano : anos)
				if (ano.getDateInicio() != null && !ano.getDateInicio().after(hoje) && (ano.getDateFim() == null || !ano.getDateFim().before(hoje)))
					return new RuleResult<TableLectivo>(true, ano);

			return new RuleResult<TableLectivo>(true, anos.isEmpty() ? null : anos.get(0));
		} catch (DataSetException e) {
			return new RuleResult<TableLectivo>(false).setException(e);
		}
	}

	/**
	 * The course degrees (all of them, by code); the caller filters the active ones and sorts.
	 */
	public RuleResult<Query<TableGrausCurso>> getGrausCurso() {
		return new RuleResult<Query<TableGrausCurso>>(true, siges.getCSE().getTableGrausCursoDataSet().query().sortBy("codeGrau"));
	}
}
