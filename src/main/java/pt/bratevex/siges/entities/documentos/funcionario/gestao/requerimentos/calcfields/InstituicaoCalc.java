/*
 * Resolves the institution shown for a petition in a grid column. The petition type's own
 * institution is used first. Otherwise the student or employee named by the petition's profile
 * code is looked up. The cell shows the short description, or the full one when the short one is
 * null.
 */
package pt.bratevex.siges.entities.documentos.funcionario.gestao.requerimentos.calcfields;

import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.siges.model.ISIGESInstance;
import pt.bratevex.siges.model.data.cse.Alunos;
import pt.bratevex.siges.model.data.csp.Funcionarios;
import pt.bratevex.siges.model.data.documentos.Requerimento;
import pt.bratevex.siges.model.data.siges.TableInstituic;
import pt.bratevex.utils.common.StringUtils;

/**
 * Instituição do requerimento: a do tipo de requerimento ou, quando este não tem, a do curso do aluno
 * (perfil "A") ou a do docente (perfil "D"). Mostra a descrição abreviada ou, na falta desta, a completa.
 */
public class InstituicaoCalc extends AbstractCalcField {

	protected ISIGESInstance siges;

	public InstituicaoCalc(ISIGESInstance siges) {
		this.siges = siges;
	}

	@Override
	public String getOrderByField() {
		// The value is derived per row, so no database field is offered for sorting.
		return null;
	}

	@Override
	public String getValue(Object record, String calcFieldID) {
		Requerimento requerimento = (Requerimento) record;
		TableInstituic instituicao = requerimento.getTableRequerimento().getTableInstituic();

		try {
			// Profile "A" reads the profile code as the student's idAluno and takes the
			// institution of that student's course. A profile other than "A" or "D" with no type
			// institution leaves the cell null.
			if (instituicao == null && "A".equals(requerimento.getPerfil())) {
				Query<Alunos> query = this.siges.getCSE().getAlunosDataSet().query();
				query.addFilter(new Filter("idAluno", FilterType.EQUALS, requerimento.getCodePerfil().toString()));
				// When no student matches, singleValue yields nothing usable, the null check below
				// keeps instituicao null and the cell is empty.
				Alunos aluno = query.singleValue();
				if (aluno != null)
					instituicao = aluno.getCursos().getTableInstituic();
			} else if (instituicao == null && "D".equals(requerimento.getPerfil())) {
				Query<Funcionarios> query = this.siges.getCSP().getFuncionariosDataSet().query();
				query.addFilter(new Filter("idFuncionario", FilterType.EQUALS, requerimento.getCodePerfil().toString()));
				Funcionarios funcionario = query.singleValue();
				if (funcionario != null)
					instituicao = funcionario.getTableInstituic();
			}
		} catch (DataSetException e) {
			// A failed lookup is only printed, so the cell falls through to null.
			e.printStackTrace();
		}

		if (instituicao == null)
			return null;
		// nvl prefers the short description, so when the short description is null the full
		// description is shown.
		return StringUtils.nvl(instituicao.getDescInstAbr(), instituicao.getDescInstituic());
	}
}
