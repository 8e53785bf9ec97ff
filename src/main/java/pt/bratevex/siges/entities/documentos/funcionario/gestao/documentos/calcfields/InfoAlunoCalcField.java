/*
 * Supplies the student identity shown for a document request row. The student is taken from the
 * request itself, then from its Histalun, and failing both, only the requester's individual id is
 * used. The current-account number and the requester's name are then added, and the column sorts
 * by that name.
 */
package pt.bratevex.siges.entities.documentos.funcionario.gestao.documentos.calcfields;

import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.siges.entities.calcfields.AbstractInfoAlunoCalcField;
import pt.bratevex.siges.entities.calcfields.AlunoIdentifier;
import pt.bratevex.siges.model.data.documentos.RequisicaoDocumentos;

public class InfoAlunoCalcField extends AbstractInfoAlunoCalcField
{

	public InfoAlunoCalcField(IDIFSession session)
	{
		super(session);
	}

	@Override
	public AlunoIdentifier getAlunoData(Object record)
	{
		RequisicaoDocumentos requisicao = (RequisicaoDocumentos) record;
		AlunoIdentifier identifier = null;

		// The request's own student takes precedence over the one reached through Histalun.
		if (requisicao.getAlunos() != null)
		{
			identifier = new AlunoIdentifier(requisicao.getAlunos());
		}
		else if (requisicao.getHistalun() != null && requisicao.getHistalun().getAlunos() != null)
		{
			identifier = new AlunoIdentifier(requisicao.getHistalun().getAlunos());
		}
		else
		{
			// With no student at all, the identifier carries only the requester's individual id,
			// and its first two arguments are null.
			identifier = new AlunoIdentifier(null, null, requisicao.getPedidoRequisicoes().getIndividuo().getIdIndividuo());

		}

		// The account number is set only when the request has a current account.
		if (requisicao.getPedidoRequisicoes().getContascorrentes() != null)
		{
			identifier.setNumberContaCorrente(requisicao.getPedidoRequisicoes().getContascorrentes().getNumberConta());
		}

		// The name always comes from the requester's individual, whichever branch built the
		// identifier.
		identifier.setNome(requisicao.getPedidoRequisicoes().getIndividuo().getNome());

		return identifier;
	}

	@Override
	public String getOrderByField()
	{
		return RequisicaoDocumentos.FK().pedidoRequisicoes().individuo().NOME();
	}

}
