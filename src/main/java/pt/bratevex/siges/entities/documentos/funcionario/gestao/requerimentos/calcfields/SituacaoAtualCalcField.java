/*
 * Shows a petition's current situation description and sorts the column by that same description,
 * following the petition's situation foreign key.
 */
package pt.bratevex.siges.entities.documentos.funcionario.gestao.requerimentos.calcfields;

import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.siges.model.data.documentos.Requerimento;

/**
 * Situação atual do requerimento: a descrição da sua situação.
 */
public class SituacaoAtualCalcField extends AbstractCalcField {

	@Override
	public String getOrderByField() {
		// Sorting uses the same description that getValue displays, so the order matches the text
		// the user sees.
		return Requerimento.FK().tableRequerimentoSit().DESCSITUACAO();
	}

	@Override
	public String getValue(Object record, String calcFieldID) {
		Requerimento requerimento = (Requerimento) record;

		// A petition with no situation gives an empty cell rather than failing.
		if (requerimento.getTableRequerimentoSit() == null)
			return null;
		return requerimento.getTableRequerimentoSit().getDescSituacao();
	}
}
