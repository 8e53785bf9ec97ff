/*
 * Provides the grid column through which a student picks documents for a request. The constructor
 * records the codes of documents already in the given data set, and getValue marks those rows as
 * checked. Each checkbox is enabled only while the shopping cart's request is not concluded and
 * the document is not disabled. Clicking calls the toogleDocument script that getContributions
 * places in the page head, which passes the code to the page's add or remove function.
 */
package pt.bratevex.siges.entities.documentos.aluno.pedidodocumentos.objects;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.hibernate.HibernateException;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.exception.InternalFrameworkException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.ListDataSet;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.presentation.views.jsp.interfaces.IDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.objects.contributions.JavaScriptDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.objects.contributions.ScriptletScope;
import pt.bratevex.dif.presentation.views.jsp.taglibs.interfaces.IDIF2TagExecutionContext;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.TooManyContextParamsException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.siges.SIGESException;
import pt.bratevex.siges.model.ISIGESInstance;
import pt.bratevex.siges.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * Renders each document with a selection checkbox, its summary and charge information.
 */
public class SeleccaoDocumentoCalc extends AbstractCalcField {
	IDIFContext context;
	ISIGESInstance siges;
	/**
	 * Codes of documents already chosen, read once at construction; nothing in this class updates
	 * the list afterwards.
	 */
	private List<Long> listaSelectedDocuments;
	private Map<String, String> stageMessages;

	public SeleccaoDocumentoCalc(IDIFContext context, ISIGESInstance siges,
			ListDataSet<GenericBeanAttributes> documentosDataSet,
			Map<String, String> stageMessages) throws NumberFormatException, DataSetException {
		this.context = context;
		this.siges = siges;
		listaSelectedDocuments = new ArrayList<Long>();

		// Each row's identifier is read through the data set's own ID field name and parsed as a
		// Long; a non-numeric value throws NumberFormatException from the constructor.
		for (GenericBeanAttributes documento : documentosDataSet.query()
				.asList()) {
			listaSelectedDocuments.add(Long.valueOf(documento
					.getAttributeAsString(documentosDataSet.getIDFieldName())));
		}

		this.stageMessages = stageMessages;
	}

	@Override
	public List<IDocumentContribution> getContributions(
			IDIF2TagExecutionContext tag, String calcFieldID)
			throws ConfigurationException {
		// Adds a head script to the framework's contributions. It defines toogleDocument, which
		// calls addDocumentfunc when the box becomes checked and removeDocumentfunc when it is
		// unchecked, passing the code as codeDocumento.
		List<IDocumentContribution> list = super.getContributions(tag,
				calcFieldID);

		StringBuffer buffer = new StringBuffer();
		
		buffer.append("function toogleDocument(sender, varCodeDocument) {\n");
		buffer.append("    if (sender.checked) addDocumentfunc({codeDocumento: varCodeDocument});\n");
		buffer.append("    else                removeDocumentfunc({codeDocumento: varCodeDocument});\n");
		buffer.append("}");

		JavaScriptDocumentContribution contrib = new JavaScriptDocumentContribution(
				"toogleDoc");
		contrib.setScope(ScriptletScope.HEAD);
		contrib.addJavaScriptSnippet(buffer.toString());
		contrib.setOrder(1000);
		list.add(contrib);

		return list;
	}

	@Override
	public String getOrderByField() {
		return null;
	}

	/**
	 * Delegates to ShoppingCartPedidos.getInstance on every call; getValue calls it once for each
	 * rendered row.
	 */
	public ShoppingCartPedidos getShoppingCart() throws HibernateException,
			IdentityManagerException, InternalFrameworkException,
			MissingContextException, NetpaUserPreferencesException,
			TooManyContextParamsException, DataSetException, RuleGroupException, SIGESException, ConfigurationException {
		return ShoppingCartPedidos.getInstance(context, siges);
	}

	@Override
	public String getValue(Object record, String calcFieldID) {
		String action;
		GenericBeanAttributes documento = (GenericBeanAttributes) record;

		StringBuffer buffer = new StringBuffer();

		// Selection is matched by CD_DOCUMENTO, which must parse as a Long or getValue throws
		// NumberFormatException.
		boolean selected = listaSelectedDocuments.contains(Long
				.valueOf(documento.getAttributeAsString("CD_DOCUMENTO")));

		// Checkbox (selected / unselected)
		action = "";
		// ESTADO_DOC equal to DISABLED, in any letter case, blocks clicking and also triggers the
		// explanation block further down.
		boolean disabled = ("DISABLED"
				.equalsIgnoreCase(documento.getAttributeAsString("ESTADO_DOC")));
		// Both id and name are checkDoc followed by the code, for example checkDoc42 for code 42.
		// If reading the cart throws, the exception is printed and action stays empty, so the row
		// shows the title with no checkbox.
		try {
			action = "<input class=\"valignmiddle\" id=\"checkDoc"
					+ documento.getAttributeAsString("CD_DOCUMENTO")
					+ "\" name=\"checkDoc"
					+ documento.getAttributeAsString("CD_DOCUMENTO")
					+ "\" type=\"checkbox\""
					+ ((!getShoppingCart().isPedidoConcluido() && !disabled) ? 
							" onclick=\"toogleDocument(this, "+ documento.getAttributeAsString("CD_DOCUMENTO") + ")\""
							: " disabled=\"disabled\"")
					+ ((selected) ? " checked=\"true\"" : "")
					+ "/> ";

		} catch (Exception e) {
			e.printStackTrace();
		}

		buffer.append(action + documento.getAttributeAsString("TITULO"));

		// The summary is shown only when it is present and differs from the title ignoring case,
		// so a summary that repeats the title is not shown twice.
		if ((documento.getAttributeAsString("RESUMO") != null)
				&& (!documento
						.getAttributeAsString("RESUMO")
						.equalsIgnoreCase(
								documento.getAttributeAsString("TITULO")))) {
			buffer.append("<br/><div class=\"font85 padding10 wrap\">"
					+ documento.getAttributeAsString("RESUMO") + "</div>");
		}

		/* Mostrar info de taxas propinas do emolumento aprovado */
		if (StringUtils.isNotBlank(documento.getAttributeAsString("CD_EMOLUMENTO"))) {
			// When an emolument code is set, charge types U and E both show VALOR_UNID_VAR in
			// euros after the same opening text. U ends with cobrancaUCAprovada2 and E with
			// cobrancaUCAprovada3; any other type shows nothing.
			if (documento.getAttributeAsString("TIPO_COBRANCA") != null && "U".equals(documento.getAttributeAsString("TIPO_COBRANCA")))
				buffer.append("<div class=\"font85 padding10\">" 
					+ stageMessages.get("cobrancaUCAprovada1") + documento.getAttributeAsString("VALOR_UNID_VAR") + " Eur "
					+ stageMessages.get("cobrancaUCAprovada2")
					+ "</div>");
			if (documento.getAttributeAsString("TIPO_COBRANCA") != null && "E".equals(documento.getAttributeAsString("TIPO_COBRANCA")))
				buffer.append("<div class=\"font85 padding10\">" 
										+ stageMessages.get("cobrancaUCAprovada1") + documento.getAttributeAsString("VALOR_UNID_VAR") + " Eur "
										+ stageMessages.get("cobrancaUCAprovada3")
										+ "</div>");

		}

		// The gray block may stay empty when neither reason applies. The student-type message
		// needs DOC_TEM_TIPOS_ALUNO set to S and DISPONIVEL_TIPO_ALUNO set to N. The
		// prior-validation text is inserted as given.
		if (disabled) {
			buffer.append("<div class=\"font85 gray padding10\">");
			if ("S".equalsIgnoreCase(documento.getAttributeAsString("DOC_TEM_TIPOS_ALUNO")) && "N".equalsIgnoreCase(documento.getAttributeAsString("DISPONIVEL_TIPO_ALUNO")))
				buffer.append("<p>"+stageMessages.get("documentoIndisponivelDevidoTipoAluno")+"</p>");
			if (StringUtils.isNotBlank(documento.getAttributeAsString("VALIDACAO_PEDIDO_DOC_PREVIA")))
				buffer.append("<p>" + documento.getAttributeAsString("VALIDACAO_PEDIDO_DOC_PREVIA") + "</p>");
			buffer.append("</div>");
		}
		
			
		return buffer.toString();
	}
}
