/*
 * Implements the stage where a user picks one requirement for the requirement shopping cart.
 * getRequerimentos builds a grid of requirements priced from the cart's financial conditions. It
 * branches on the active profile, querying as a student or as a staff member. The description
 * column is replaced by SeleccaoRequerimentoCalc, which puts a radio button on each row. Its click
 * handler sends codeRequerimento and valorRequerimento, and addRequerimento stores both in the
 * cart and saves the cart in the session. The cart returned by getShoppingCart is the shared
 * state: the stored code later decides which radio is checked.
 */
package pt.bratevex.siges.entities.documentos.aluno.pedidorequerimentos;

import org.hibernate.HibernateException;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.exception.InternalFrameworkException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.TooManyContextParamsException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.siges.SIGESException;
import pt.bratevex.siges.entities.documentos.aluno.ShoppingCartPedidoConcluidoException;
import pt.bratevex.siges.entities.documentos.aluno.pedidorequerimentos.objects.SeleccaoRequerimentoCalc;
import pt.bratevex.siges.model.data.cse.Alunos;
import pt.bratevex.siges.model.data.csp.Funcionarios;
import pt.bratevex.siges.model.rules.cxa.CondicoesFinanceiras;
import pt.bratevex.siges.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name = "Seleção do requerimento", service = "PedidoRequerimentosService")
@View(target = "documentosnet/aluno/requerimentos/pedidoRequerimentoEscolha.jsp")
@Callback
public class PedidoRequerimentoEscolha extends AbstractPedidoRequerimentos {

    /**
     * Code of the chosen requirement, received with each addRequerimento request; the radio button
     * script sends it under this exact key.
     */
    @Parameter
    protected Long codeRequerimento;
    /**
     * Value kept as text; the radio script sends "0" when the grid value is blank and otherwise
     * uses dots as the decimal separator.
     */
    @Parameter
    protected String valorRequerimento;

    /**
     * Returns true once the cart holds the new code and value and has been saved; the setter
     * returns the cart, so saving after it persists the updated state. A DataSetException is
     * printed and gives false, while every other declared exception propagates to the caller.
     */
    @OnAJAX("addRequerimento")
    public Boolean addRequerimento(IDIFContext context)
            throws HibernateException, IdentityManagerException,
                    InternalFrameworkException, MissingContextException,
                    NetpaUserPreferencesException,
                    TooManyContextParamsException, RuleGroupException,
                    SIGESException, ShoppingCartPedidoConcluidoException, ConfigurationException {

        try {
            getShoppingCart().setCodeRequerimento(codeRequerimento, valorRequerimento).saveCartInSession(context);
            return true;
        } catch (DataSetException e) {
            e.printStackTrace();
        }
        return false;
    }

    @OnAJAX("getRequerimentos")
    public IJSONResponse getRequerimentos(IDIFContext context)
            throws HibernateException, TooManyContextParamsException,
                    MissingContextException, IdentityManagerException,
                    NetpaUserPreferencesException, InternalFrameworkException,
                    RuleGroupException, SIGESException, DataSetException, ConfigurationException {

        JSONResponseDataSetGrid<GenericBeanAttributes> response;

        // Price table, exemption percentage and exemption value all come from these conditions and
        // feed both query branches.
        CondicoesFinanceiras condicoesFinanceiras = getShoppingCart()
                .getCondicoesFinanceirasUser();
        // Only these four result columns are exposed in the JSON grid.
        String[] fields = { "CD_REQUERIMENTO", "DS_REQUERIMENTO",
                "VALOR_TOTAL", "VALOR_TOTAL_DESC" };
        // Only profile "A" takes the student branch; any other value, including null, goes to the
        // staff branch.
        if ("A".equals(getShoppingCart().getPerfilActivo())) {
            Alunos aluno = getShoppingCart().getAluno();
            // The student query passes the student's id, person id, institution code, course code
            // and student code.
            response = new JSONResponseDataSetGrid<GenericBeanAttributes>(
                    getDocumentosRules()
                            .getRequerimentosComValor(
                                    condicoesFinanceiras.getTabelaPreco(),
                                    condicoesFinanceiras
                                            .getPercentagemIsencao(),
                                    condicoesFinanceiras.getValorIsencao(),
                                    "A", aluno.getIdAluno(),
                                    aluno.getIndividuo().getIdIndividuo(),
                                    aluno.getCursos().getTableInstituic()
                                            .getCodeInstituic(), aluno
                                            .getCursos().getCodeCurso(),
                                    aluno.getId().getCodeAluno())
                            .getResult(), fields);
        } else {
            // Staff query passes "D" and the staff member's ids, with null for institution, course
            // and student code, which only apply to students.
            Funcionarios docente = getShoppingCart().getDocente();
            response = new JSONResponseDataSetGrid<GenericBeanAttributes>(
                    getDocumentosRules()
                            .getRequerimentosComValor(
                                    condicoesFinanceiras.getTabelaPreco(),
                                    condicoesFinanceiras
                                            .getPercentagemIsencao(),
                                    condicoesFinanceiras.getValorIsencao(),
                                    "D", docente.getIdFuncionario(),
                                    docente.getIndividuo().getIdIndividuo(),
                                    null, null, null).getResult(), fields);
        }

        // The description cell is rendered by the calc field, which also receives the cart's
        // current code so that row's radio is shown checked.
        response.addCalculatedField(
                "DS_REQUERIMENTO",
                new SeleccaoRequerimentoCalc(context, getSiges(),
                        getShoppingCart().getCodeRequerimento()));
        // Rows are listed in ascending order of description unless the grid asks for another sort.
        response.addDefaultSort(new Sort(SortMode.ASCENDING, "DS_REQUERIMENTO"));
        return response;
    }
}
