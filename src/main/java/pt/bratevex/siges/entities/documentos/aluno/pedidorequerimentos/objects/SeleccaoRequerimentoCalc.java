/*
 * Renders the requirement grid's description cell with a radio button in front, letting the user
 * pick one requirement. The page gets a toggleRequerimento script in its head. When a radio
 * becomes checked, that script calls addRequerimentofunc with the row's code and value. For each
 * row, getValue asks the cart whether the order is concluded, which disables the radio, and checks
 * the radio whose code equals the code given at construction.
 */
package pt.bratevex.siges.entities.documentos.aluno.pedidorequerimentos.objects;

import java.util.List;

import org.hibernate.HibernateException;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.exception.InternalFrameworkException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.DataSetException;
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
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

public class SeleccaoRequerimentoCalc extends AbstractCalcField {

    /**
     * Never null after construction, so getValue can call toString on it.
     */
    Long                codeRequerimentoSel;
    IDIFContext context;
    ISIGESInstance siges;

    public SeleccaoRequerimentoCalc(IDIFContext context, ISIGESInstance siges, Long codeRequerimento)
            throws NumberFormatException, DataSetException {
        this.context = context;
        this.siges = siges;

        // -1 matches no requirement, so nothing is pre-selected
        if (codeRequerimento == null) {
            codeRequerimentoSel = -1L;
        } else {
            codeRequerimentoSel = codeRequerimento;
        }
    }

    @Override
    public List<IDocumentContribution> getContributions(IDIF2TagExecutionContext tag, String calcFieldID)
            throws ConfigurationException {

        // Keeps the superclass contributions and appends the script to that list.
        List<IDocumentContribution> contributions = super.getContributions(tag, calcFieldID);
        StringBuffer buffer = new StringBuffer();
        // Acts only when the sender is checked; all radios share the name checkReqto, so the
        // browser keeps at most one checked.
        buffer.append("function toggleRequerimento(sender, varCodeDocument, varValor)\n");
        buffer.append("{\n");
        buffer.append(
                "    if (sender.checked) addRequerimentofunc({codeRequerimento: varCodeDocument, valorRequerimento: varValor});\n");
        buffer.append("}");

        JavaScriptDocumentContribution contrib = new JavaScriptDocumentContribution("toogleDoc");
        // HEAD scope places the function in the page head.
        contrib.setScope(ScriptletScope.HEAD);
        contrib.addJavaScriptSnippet(buffer.toString());
        contrib.setOrder(1000);
        contributions.add(contrib);

        return contributions;
    }

    @Override
    public String getOrderByField() {
        return null;
    }

    /**
     * Fetches the cart from the context and instance on every call, including once per rendered
     * row.
     */
    public ShoppingCartRequerimento getShoppingCart() throws HibernateException, IdentityManagerException,
    InternalFrameworkException, MissingContextException, NetpaUserPreferencesException,
    TooManyContextParamsException, DataSetException, RuleGroupException, SIGESException, ConfigurationException {
        return ShoppingCartRequerimento.getInstance(context, siges);
    }

    @Override
    public String getValue(Object record, String calcFieldID) {
        GenericBeanAttributes requerimento = (GenericBeanAttributes) record;
        StringBuffer buffer = new StringBuffer();
        // Compares string forms. Code 12 against a CD_REQUERIMENTO of "12" gives true, and the -1
        // default matches no row.
        boolean selected = codeRequerimentoSel.toString().equals(requerimento.getAttributeAsString("CD_REQUERIMENTO"));
        String action = "";

        try {

            String valor = "";
            // A blank value becomes "0", and a comma becomes a dot ("12,50" becomes "12.50"), so
            // the value is a valid number literal inside the onclick call.
            if (StringUtils.isBlank(requerimento.getAttributeAsString("VALOR_TOTAL")))
            {
                valor = "0";
            }
            else
            {
                valor = requerimento.getAttributeAsString("VALOR_TOTAL").replace(",", ".");
            }

            // A concluded order renders the radio disabled with no onclick, so the selection
            // cannot change; the checked state is still shown.
            action = "<input class=\"valignmiddle\" name=\"checkReqto\" type=\"radio\"" + (getShoppingCart().isPedidoConcluido()
                ? " disabled=\"disabled\""
                : " onclick=\"toggleRequerimento(this, " + requerimento.getAttributeAsString("CD_REQUERIMENTO") +", " + valor +")\"")
                + (selected ? " checked=\"true\"" : "") + "/> ";
        }
        catch(Exception e)
        {
            // Any failure, including one from fetching the cart, leaves the action empty, so the
            // row shows only its description.
            e.printStackTrace();
        }

        buffer.append(action + requerimento.getAttributeAsString("DS_REQUERIMENTO"));
        // Same rule as the description: RESUMO is added only when non-null and not equal to
        // DS_REQUERIMENTO ignoring case.
        if (requerimento.getAttributeAsString("RESUMO") != null
                && !requerimento.getAttributeAsString("RESUMO")
                .equalsIgnoreCase(requerimento.getAttributeAsString("DS_REQUERIMENTO")))
            buffer.append("<br/><div class=\"font85 padding10\">"
                    + requerimento.getAttributeAsString("RESUMO")
                    + "</div>");
        return buffer.toString();
    }
}
