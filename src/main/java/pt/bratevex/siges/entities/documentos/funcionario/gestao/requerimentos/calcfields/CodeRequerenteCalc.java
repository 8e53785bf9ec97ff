/*
 * Finds the code of whoever filed a request. When the profile is "A" it returns the student code,
 * and for any other profile the staff code. It uses the linked current account when there is one.
 * Otherwise it queries the student or staff dataset by the request's profile code.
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

public class CodeRequerenteCalc extends AbstractCalcField {

    protected ISIGESInstance siges;

    public CodeRequerenteCalc(ISIGESInstance siges) {
        this.siges = siges;
    }

    @Override
    public String getOrderByField() {
        return null;
    }

    @Override
    public String getValue(Object record, String calcFieldID) {
        Requerimento requerimento = (Requerimento) record;
        String result = null;
        
        // getPerfil must not be null, since equals is called on it; any value other than "A" takes
        // the staff branch.
        if ( requerimento.getPerfil().equals("A") ) {
            if ( requerimento.getContascorrentes() != null ) {
                // The current account already links to the student, so no query is needed.
                result = requerimento.getContascorrentes().getAlunos().getId().getCodeAluno().toString();
            } else {
                Query<Alunos> query = this.siges.getCSE().getAlunosDataSet().query();
                try {
                    // The profile code is matched against idAluno, and singleValue expects at most
                    // one matching student.
                    query.addFilter(new Filter("idAluno", FilterType.EQUALS, requerimento.getCodePerfil().toString()));
                    Alunos aluno = query.singleValue();
                    result = aluno.getId().getCodeAluno().toString();
                } catch (DataSetException e) {
                    // A failed query is printed and the cell value stays null.
                    e.printStackTrace();
                }
            }
        }  else {
            if ( requerimento.getContascorrentes() != null ) {
                result = requerimento.getContascorrentes().getFuncionarios().getCodeFuncionario().toString();
            } else {
                Query<Funcionarios> query = this.siges.getCSP().getFuncionariosDataSet().query();
                try {
                    // The profile code is matched against idFuncionario for non-student requests.
                    query.addFilter(new Filter("idFuncionario", FilterType.EQUALS, requerimento.getCodePerfil().toString()));
                    Funcionarios funcionario = query.singleValue();
                    result = funcionario.getCodeFuncionario().toString();
                } catch (DataSetException e) {
                    // As in the student branch, a query error leaves the result null.
                    e.printStackTrace();
                }
            }
        }
        
        return result;
    }

}
