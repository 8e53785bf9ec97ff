/*
 * Drives the last wizard stage, which confirms a submitted request. It serves the cart's proof
 * document for download and lists the payment references created for the cart's request. The
 * references are loaded once per stage instance, on first access, and then reused.
 */
package pt.bratevex.siges.entities.documentos.aluno.pedidodocumentos;

import java.util.List;

import org.hibernate.HibernateException;

import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.presentation.OnDocument;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.exception.InternalFrameworkException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.model.sql.SQLDataSet;
import pt.bratevex.dif.presentation.documents.IDocumentResponse;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.TooManyContextParamsException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.siges.SIGESException;
import pt.bratevex.siges.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name = "Comprovativo", service = "PedidoDocumentosService")
@View(target = "documentosnet/aluno/documentos/pedidoComprovativo.jsp")
public class PedidoDocumentosComprovativo extends AbstractPedidoDocumentos {
	/**
	 * A null value means the references have not been loaded yet; an empty list means they were
	 * loaded and none exist.
	 */
	private List<GenericBeanAttributes> listaDeReferencias = null;

	@OnDocument("comprovativo")
	public IDocumentResponse getComprovativo() throws HibernateException, IdentityManagerException,
														InternalFrameworkException, MissingContextException,
														NetpaUserPreferencesException, TooManyContextParamsException, DataSetException, RuleGroupException, SIGESException, ConfigurationException {
		return getShoppingCart().getComprovativo();
	}


	/**
	 * Calling this loads the references when they are not yet cached.
	 */
	public boolean getHasReferencias() throws Exception {
		return !getReferencias().isEmpty();
	}


	/**
	 * Looks up the references by the id of the request held in the shopping cart, then queries the
	 * dataset returned by the rule and keeps the resulting rows.
	 */
	public List<GenericBeanAttributes> getReferencias() throws Exception {
		if (listaDeReferencias == null) {
			Long idPedido = getShoppingCart().getRequisicao().getIdPedido();

			SQLDataSet dataSet = getDocumentosRules().getReferenciasMBPedido(idPedido).getResult();
			listaDeReferencias = dataSet.query().asList();
		}

		return listaDeReferencias;
	}
}
